/*
 * Edits one student's profile: on creation it loads the student's current details from the server
 * into the form, and the commit button posts the edited fields back. initUI must run first because
 * it reads stu_id from the intent, which getStudentInfoByJR sends and whose response callback
 * fills the views initUI bound. The birthday field is set through DatePickerFragment, which writes
 * the chosen date straight into this activity's birthday view. A confirmed save closes the screen,
 * while a failed one leaves the form open for another try.
 */
package com.android.cuncaoxin.ui.student;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.base.ParentActivity;
import com.android.cuncaoxin.bean.StuBean;
import com.android.cuncaoxin.util.ToastUtil;
import com.android.cuncaoxin.volley.JsonRequestPost;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentEditActivity extends ParentActivity {
	// 修改提交
	Button commit;
	// 返回按钮
	Button btn_back;
	// 标题
	TextView tv_title;
	// 姓名
	EditText name;
	// 年龄
	EditText age;
	// 性别列表
	Spinner sex;
	// 出生年月日
	TextView birthday;
	// 学号
	EditText stu_no;
	// 母亲电话
	EditText motherTel;
	// 父亲电话
	EditText fatherTel;
	// 祖母电话
	EditText grandMTel;
	// 祖父电话
	EditText grandFTel;
	// 姓名
	String Sname;
	// 年龄
	String Sage;
	// 性别
	String Ssex;
	// 出生年月日
	String Sbirthday;
	// 母亲电话
	String SmotherTel;
	// 父亲电话
	String SfatherTel;
	// 祖母电话
	String sgrandMTel;
	// 祖父电话
	String sgrandFTel;
	// 学生ID
	String stu_id;
	// 教师id
	String teacher_id;

	List<StuBean> listInfo = new ArrayList<StuBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_edit);
		initUI();
		getStudentInfoByJR();
	}

	@Override
	protected void initUI() {
		teacher_id = getIntent().getStringExtra("teacher_id");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("编辑资料 ");
		commit = (Button) findViewById(R.id.commit);
		name = (EditText) findViewById(R.id.et_name);
		age = (EditText) findViewById(R.id.et_age);
		motherTel = (EditText) findViewById(R.id.et_phone_mother);
		fatherTel = (EditText) findViewById(R.id.et_phone_father);
		grandMTel = (EditText) findViewById(R.id.et_phone_grand_mother);
		grandFTel = (EditText) findViewById(R.id.et_phone_grand_father);
		birthday = (TextView) findViewById(R.id.et_birthday);
		birthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDatePickerDialog();
			}
		});
		// 性别
		sex = (Spinner) findViewById(R.id.spinner_sex);
		// 学生id
		stu_no = (EditText) findViewById(R.id.et_stu_no);
		stu_id = getIntent().getExtras().getString("stu_id");
		btn_back = (Button) findViewById(R.id.btn_back);

		// 返回点击事件
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The form values are copied into the S-prefixed fields and posted as a form map;
				// the keys sent here (id, MomTel, FathTel, GMomTel, GFatTel) differ from the ones
				// the load response uses (stu_id, momTel, fathTel, gmomTel, gfathTel), so a change
				// to a key belongs only to the side that uses it.
				new Thread() {
					public void run() {
						Sname = name.getText().toString();
						Sage = age.getText().toString();
						Sbirthday = birthday.getText().toString();
						Ssex = sex.getSelectedItem().toString();
						SmotherTel = motherTel.getText().toString();
						SfatherTel = fatherTel.getText().toString();
						sgrandMTel = grandMTel.getText().toString();
						sgrandFTel = grandFTel.getText().toString();
						String stuno = stu_no.getText().toString();
						String url = "http://203.0.113.7/student/setStuDetailInfo.php";

						Map<String, String> params = new HashMap<String, String>();

						// The id sent is the text of the student-number field rather than the
						// stu_id extra; that field was filled from the stu_id value the load
						// response returned.
						params.put("id", stuno);
						params.put("name", Sname);
						params.put("age", Sage);
						params.put("sex", Ssex);
						params.put("birthday", Sbirthday);
						params.put("MomTel", SmotherTel);
						params.put("FathTel", SfatherTel);
						params.put("GMomTel", sgrandMTel);
						params.put("GFatTel", sgrandFTel);

						JsonRequestPost request = new JsonRequestPost(url,
								params, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										// isSuccess starts false, so a response without a readable
										// isSuccess key counts as a failure and shows the failure
										// toast. Because isSuccess is assigned before msg is read,
										// a missing msg key still leaves a parsed true in place.
										boolean isSuccess = false;
										try {
											isSuccess = response
													.getBoolean("isSuccess");
											response.getString("msg");
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
										if (isSuccess == false) {
											Toast.makeText(
													StudentEditActivity.this,
													"编辑失败", Toast.LENGTH_SHORT)
													.show();
										} else if (isSuccess) {
											Toast.makeText(
													StudentEditActivity.this,
													"编辑成功", Toast.LENGTH_LONG)
													.show();
											// Only a save the server confirms closes the editor
											// and returns to the screen that opened it.
											finish();
										}
									}
								}, new Response.ErrorListener() {
									public void onErrorResponse(VolleyError error) {
										Log.i("TAG",
												"getStudentInfoByJR------error = "
														+ error.getMessage());
										ToastUtil.show(context, "error--"
												+ error.getMessage());
									}
								});
						MyApplication.getInstance().getRequestQueue()
								.add(request);
						Log.i("Brisa", "getStudentInfoByJR exit...");
					}

				}.start();
			}
		});
	}

	private void getStudentInfoByJR() {
		Log.i("Brisa", "getStudentInfoByJR enter...");
		String url = "http://203.0.113.7/student/getOneStuSimpleInfo.php";
		Map<String, String> params = new HashMap<String, String>();
		params.put("stu_id", stu_id);
		JsonRequestPost request = new JsonRequestPost(url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("TAG",
								"getStudentInfoByJR------response = "
										+ response.toString());
						// Here isSuccess starts true, the opposite of the commit handler: a
						// response lacking the key falls through to the else branch, where the
						// first missing field throws and the views after it stay unfilled.
						boolean isSuccess = true;
						try {
							isSuccess = response.getBoolean("isSuccess");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (isSuccess == false) {
							Toast.makeText(StudentEditActivity.this,
									"获取学生信息失败！", Toast.LENGTH_LONG).show();
						} else {
							try {
								name.setText(response.getString("name"));
								stu_no.setText(response.getString("stu_id"));
								// Index 0 is chosen for 男 and index 1 for every other value,
								// including an empty string, so the spinner's entries must keep
								// that order.
								if (response.getString("sex").equals("男"))
									sex.setSelection(0);
								else
									sex.setSelection(1);
								birthday.setText(response.getString("birthday"));
								age.setText(response.getString("age"));
								motherTel.setText(response.getString("momTel"));
								fatherTel
										.setText(response.getString("fathTel"));
								grandMTel.setText(response
										.getString("gmomTel"));
								grandFTel.setText(response
										.getString("gfathTel"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.i("TAG",
								"getStudentInfoByJR------error = "
										+ error.getMessage());
						ToastUtil.show(context,
								"error--" + error.getMessage() + teacher_id);
					}
				});
		MyApplication.getInstance().getRequestQueue().add(request);
		Log.i("Brisa", "getStudentInfoByJR exit...");
	}

	/**
	 * Static, as the fragment manager requires of a fragment; onDateSet writes into the hosting
	 * activity's birthday view.
	 */
	@SuppressLint("NewApi")
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		/**
		 * The picker opens on today's date, not on the birthday already shown in the field.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		/**
		 * DatePicker months are zero-based, hence month + 1: picking 5 March 2010 arrives as
		 * (2010, 2, 5) and writes 2010-3-5, with no zero padding. The cast requires the fragment
		 * to be shown from StudentEditActivity, as showDatePickerDialog does.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Log.e("date", year + " " + month + " " + day);
			((StudentEditActivity) getActivity()).birthday.setText(year + "-" + (month + 1) + "-" + day);
		}
	}

	@SuppressLint("NewApi")
	public void showDatePickerDialog() {
		// Shown through the framework fragment manager under the tag datePicker, matching
		// DatePickerFragment's android.app.DialogFragment base.
		DatePickerFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}
}
