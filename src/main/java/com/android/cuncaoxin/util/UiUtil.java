package com.android.cuncaoxin.util;

import android.content.res.Resources;

public class UiUtil {

	/** dp to px by the display's density. */
	public static int dip2px(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
