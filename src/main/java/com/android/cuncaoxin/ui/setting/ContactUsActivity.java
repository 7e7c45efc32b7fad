package com.android.cuncaoxin.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.base.ParentActivity;

/** The company's contact screen: the labels stand in its layout. */
public class ContactUsActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		initUI();
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.tv_title)).setText("联系我们");
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			exit();
		}
	}
}
