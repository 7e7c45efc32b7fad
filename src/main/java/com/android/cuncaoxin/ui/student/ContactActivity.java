package com.android.cuncaoxin.ui.student;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.base.ParentActivity;
import com.android.cuncaoxin.util.ToastUtil;
import com.android.cuncaoxin.volley.JsonRequestPost;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** The four parents' phones of a student, each with a button that calls it. */
public class ContactActivity extends ParentActivity {

	private static final int[] PHONE_VIEWS = { R.id.tv_phone_mother, R.id.tv_phone_father,
			R.id.tv_phone_grand_mother, R.id.tv_phone_grand_father };
	private static final int[] DIAL_BUTTONS = { R.id.btn_dial_mother, R.id.btn_dial_father,
			R.id.btn_dial_grand_mother, R.id.btn_dial_grand_father };
	private static final String[] PHONE_KEYS = { "momTel", "fathTel", "gmomTel", "gfathTel" };

	String stu_id;
	String teacher_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		initData();
		initUI();
		loadPhones();
	}

	@Override
	protected void initData() {
		stu_id = getIntent().getStringExtra("stu_id");
		teacher_id = getIntent().getStringExtra("teacher_id");
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.tv_title)).setText("联系家长");
		findViewById(R.id.btn_back).setOnClickListener(this);
		for (int id : DIAL_BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			exit();
			return;
		}
		for (int i = 0; i < DIAL_BUTTONS.length; i++) {
			if (v.getId() == DIAL_BUTTONS[i]) {
				String tel = ((TextView) findViewById(PHONE_VIEWS[i])).getText().toString();
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + tel)));
			}
		}
	}

	private void loadPhones() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("stu_id", stu_id);
		JsonRequestPost request = new JsonRequestPost(
				"http://203.0.113.7/student/getOneStuSimpleInfo.php", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						for (int i = 0; i < PHONE_KEYS.length; i++) {
							((TextView) findViewById(PHONE_VIEWS[i])).setText(response.optString(PHONE_KEYS[i]));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(context, "error--" + error.getMessage());
					}
				});
		MyApplication.getInstance().getRequestQueue().add(request);
	}
}
