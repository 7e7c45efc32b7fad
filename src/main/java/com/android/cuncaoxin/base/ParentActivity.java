package com.android.cuncaoxin.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * The screen every activity but the tab host extends: screens override initData/initUI and
 * handle their clicks in onClick.
 */
public class ParentActivity extends FragmentActivity implements View.OnClickListener {

	protected Context context = this;

	private ProgressDialog progressDialog;

	protected void initData() {
	}

	protected void initUI() {
	}

	@Override
	public void onClick(View v) {
	}

	/** Closes this screen. */
	protected void exit() {
		finish();
	}

	/** Shows tips in a progress dialog until destroyDialog() closes it. */
	public void showProgressDialog(String tips) {
		destroyDialog();
		progressDialog = ProgressDialog.show(this, null, tips);
	}

	public void destroyDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
