package com.android.cuncaoxin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.bean.KnowdgeBean;

import java.util.List;

/** Knowledge items: title and content. */
public class KnowdgeAdapter extends BeanAdapter<KnowdgeBean> {

	public KnowdgeAdapter(Context context, List<KnowdgeBean> list) {
		super(context, list, R.layout.item_knowdge);
	}

	@Override
	protected void bind(View v, KnowdgeBean item) {
		((TextView) v.findViewById(R.id.tv_title)).setText(item.getTitle());
		((TextView) v.findViewById(R.id.tv_content)).setText(item.getContent());
	}
}
