/*
 * Shows a student's sign-in summary: the class count passed in as the "sum" extra, plus recent
 * sign-in rows fetched from the server for that student. Init reads the extras and binds the views
 * before SetContent posts the request, because the request sends stu_id and its callback writes
 * into the view arrays Init fills. The sign button hands stu_id and teacher_id on to SignActivity
 * and closes this screen.
 */
package com.android.cuncaoxin.ui.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.volley.JsonRequestPost;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends Activity {
	// 班级人数
	String sum;
	// 返回按钮
	Button btn_back;
	// 签到按钮
	Button signButton;
	// 标题
	TextView tv_title;
	// 签到人数中间的人数
	TextView sign_number;
	// 签到日期
	TextView sign_date;
	// 签到人名字
	TextView sign_name;
	// 学生ID
	String stu_id;

	String teacher_id;
	// 日期
	String date = "";
	/**
	 * Parallel three-slot arrays: slot i of each holds the row container, the date text and the
	 * signer name for the i-th entry of the server's res array.
	 */
	RelativeLayout[] signdate = new RelativeLayout[3];
	TextView[] datetext = new TextView[3];
	TextView[] signame = new TextView[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_total_sign);
		Init();
		SetContent();
	}

	private void Init() {
		sum = getIntent().getStringExtra("sum");
		stu_id = getIntent().getExtras().getString("stu_id");
		teacher_id = getIntent().getExtras().getString("teacher_id");
		signdate[0] = (RelativeLayout) findViewById(R.id.sign_date_number1);
		signdate[1] = (RelativeLayout) findViewById(R.id.sign_date_number2);
		signdate[2] = (RelativeLayout) findViewById(R.id.sign_date_number3);
		datetext[0] = (TextView) findViewById(R.id.sign_date);
		datetext[1] = (TextView) findViewById(R.id.sign_date1);
		datetext[2] = (TextView) findViewById(R.id.sign_date2);
		signame[0] = (TextView) findViewById(R.id.sign_name);
		signame[1] = (TextView) findViewById(R.id.sign_name1);
		signame[2] = (TextView) findViewById(R.id.sign_name2);
		signButton = (Button) findViewById(R.id.sign_in_sign);
		// Finishing right after starting SignActivity removes this summary from the back stack, so
		// Back from SignActivity does not land here again.
		signButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SignInActivity.this,
						SignActivity.class);
				intent.putExtra("stu_id", stu_id);
				intent.putExtra("teacher_id", teacher_id);
				startActivity(intent);
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("签到");
		sign_number = (TextView) findViewById(R.id.sign_number);
		// Shows the sum extra as passed by the launching screen, with no parsing or formatting.
		sign_number.setText(sum);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void SetContent() {
		String url = "http://203.0.113.7/student/GetSignNumber.php";
		Map<String, String> params = new HashMap<String, String>();

		params.put("stu_id", stu_id);
		JsonRequestPost request = new JsonRequestPost(url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						JSONArray row;
						try {
							row = response.getJSONArray("res");
							// Each entry i fills slot i and makes its row visible; slots with no
							// entry keep the visibility the layout gives them. Walking down from
							// the last index gives the same result as walking up, but a
							// JSONException stops the loop part way, e.g. a bad entry 0 in a
							// two-entry array leaves row 1 filled and row 0 untouched.
							for (int i = row.length() - 1; i >= 0; i--) {
								JSONObject item = row.getJSONObject(i);
								signdate[i].setVisibility(View.VISIBLE);
								datetext[i].setText(item.getString("workdate"));
								signame[i].setText(item.getString("signame"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.i("TAG",
								"getStudentInfoByJR------error = "
										+ error.getMessage());
					}
				});
		MyApplication.getInstance().getRequestQueue().add(request);
		Log.i("Brisa", "getStudentInfoByJR exit...");
	}
}
