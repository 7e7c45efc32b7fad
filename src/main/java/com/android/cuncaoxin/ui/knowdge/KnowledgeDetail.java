package com.android.cuncaoxin.ui.knowdge;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.base.ParentActivity;

/** One knowledge item: the title and content extras. */
public class KnowledgeDetail extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledng_detail);
		initUI();
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.tv_title)).setText("知识详情");
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_k)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.content)).setText(getIntent().getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			exit();
		}
	}
}
