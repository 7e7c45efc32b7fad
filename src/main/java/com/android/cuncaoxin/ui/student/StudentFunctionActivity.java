/*
 * Acts as a per-student hub: it shows the student's name, photo and today's date, then fetches the
 * latest parent reply and whether the student has signed in today. Five rows open the sign-in,
 * comment, growth-record, contact and edit screens, each handed stu_id and teacher_id; the sign-in
 * row also passes the class count. The delete row opens a confirmation dialog whose positive
 * button, through the ISimpleDialogListener callbacks, posts the deletion and on success returns
 * to MainActivity. onRestart repeats the sign-in check so the status is current after coming back
 * from another screen.
 */
package com.android.cuncaoxin.ui.student;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.base.ParentActivity;
import com.android.cuncaoxin.ui.MainActivity;
import com.android.cuncaoxin.util.HttpUtil;
import com.android.cuncaoxin.util.ToastUtil;
import com.android.cuncaoxin.volley.JsonRequestPost;
import com.android.cuncaoxin.volley.StringRequestPost;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xuncaoxin.widget.CircleImageView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentFunctionActivity extends ParentActivity implements
		ISimpleDialogListener {
	// 签到布局
	RelativeLayout layout_sign_in;
	// 备注布局
	RelativeLayout layout_comment;
	// 成长布局
	RelativeLayout layout_grow;
	// 联系方式布局
	RelativeLayout layout_contact;
	// 编辑布局
	RelativeLayout layout_edit;
	// 删除布局
	RelativeLayout layout_delete;
	// 返回按钮
	Button btn_back;
	// 标题
	TextView tv_title;
	// 显示签到人
	TextView sign_info;
	// 班级人数
	String sum;

	// 教师id
	String teacher_id;
	// 学生id
	String stu_id;
	// 名字
	TextView stu_name;
	// 学生姓名
	String nameString;
	// 日期控件
	TextView date;
	String ID = "";
	// 家长回复
	TextView familyreply;
	// 学生头像
	CircleImageView student_photo;
	// 头像
	String stu_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_function);
		initUI();
		getReply();
		IsSign();
	}

	@Override
	protected void initUI() {
		// These extras are read before any request is made because getReply and IsSign send stu_id
		// and teacher_id.
		sum = getIntent().getStringExtra("sum");
		nameString = getIntent().getStringExtra("stu_name");
		student_photo = (CircleImageView) findViewById(R.id.stu_photo);
		stu_photo = getIntent().getStringExtra("stu_photo");
		stu_name = (TextView) findViewById(R.id.stu_name);
		stu_name.setText(nameString + "的家长  回复：");
		HttpUtil.setPicture(stu_photo, student_photo);
		stu_id = getIntent().getStringExtra("stu_id");
		teacher_id = getIntent().getStringExtra("teacher_id");
		familyreply = (TextView) findViewById(R.id.response);
		sign_info = (TextView) findViewById(R.id.sign_info);
		btn_back = (Button) findViewById(R.id.btn_back);
		date = (TextView) findViewById(R.id.date);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("功能列表");
		layout_sign_in = (RelativeLayout) findViewById(R.id.layout_sign_in);
		// Passing this routes the five navigation rows to onClick below; the delete row gets its
		// own listener and so never reaches that switch.
		layout_sign_in.setOnClickListener(StudentFunctionActivity.this);
		layout_comment = (RelativeLayout) findViewById(R.id.layout_comment);
		layout_comment.setOnClickListener(StudentFunctionActivity.this);
		layout_grow = (RelativeLayout) findViewById(R.id.layout_grow);
		layout_grow.setOnClickListener(StudentFunctionActivity.this);
		layout_contact = (RelativeLayout) findViewById(R.id.layout_contact);
		layout_contact.setOnClickListener(StudentFunctionActivity.this);
		layout_edit = (RelativeLayout) findViewById(R.id.layout_edit);
		layout_edit.setOnClickListener(StudentFunctionActivity.this);
		layout_delete = (RelativeLayout) findViewById(R.id.layout_delete);
		layout_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 0 is the value onPositiveButtonClicked checks for, so the two must
				// stay equal.
				SimpleDialogFragment
						.createBuilder(context, getSupportFragmentManager())
						.setTitle("删除资料").setMessage("您确定要删除掉该学生的资料吗?")
						.setNegativeButtonText("取消").setPositiveButtonText("确定")
						.setRequestCode(0).show();
			}
		});
		// Today's date in the device's default time zone, zero padded, e.g. 2010-03-05.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		date.setText(sdf.format(new Date()));
	}

	@Override
	public void onClick(View v) {
		// Any id not listed falls to default and does nothing.
		switch (v.getId()) {
		// 联系方式
		case R.id.layout_contact:
			goToContactActivity();
			break;
		// 签到
		case R.id.layout_sign_in:
			goToSignActivity();
			break;
		// 点评
		case R.id.layout_comment:
			goToCommentActivity();
			break;
		// 成长记录
		case R.id.layout_grow:
			goToGrowRecordActivity();
			break;
		// 编辑资料
		case R.id.layout_edit:
			goToStuEditActivity();
			break;
		default:
			break;
		}

	}

	/**
	 * 前往签到Activity
	 */
	private void goToSignActivity() {

		// Only the sign-in screen also receives sum, which SignInActivity displays as the class
		// count.
		Intent intent = new Intent(this, SignInActivity.class);
		intent.putExtra("stu_id", stu_id);
		intent.putExtra("teacher_id", teacher_id);
		intent.putExtra("sum", sum);
		startActivity(intent);
	}

	/**
	 * 前往点评Activity
	 */
	private void goToCommentActivity() {
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("stu_id", stu_id);
		intent.putExtra("teacher_id", teacher_id);
		startActivity(intent);
	}

	/**
	 * 前往成长记录Activity
	 */
	private void goToGrowRecordActivity() {
		Intent intent = new Intent(this, CGrowRecordActivity.class);
		intent.putExtra("stu_id", stu_id);
		intent.putExtra("teacher_id", teacher_id);
		startActivity(intent);
	}

	/**
	 * 联系方式
	 */
	private void goToContactActivity() {
		Intent intent = new Intent(this, ContactActivity.class);
		intent.putExtra("stu_id", stu_id);
		intent.putExtra("teacher_id", teacher_id);
		startActivity(intent);
	}

	/**
	 * 编辑资料
	 */
	private void goToStuEditActivity() {
		Intent intent = new Intent(this, StudentEditActivity.class);
		intent.putExtra("stu_id", stu_id);
		intent.putExtra("teacher_id", teacher_id);
		startActivity(intent);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only request code 0, the delete confirmation, triggers the deletion; the negative and
		// neutral callbacks are empty, so cancelling changes nothing.
		if (requestCode == 0) {
			String url = "http://203.0.113.7/student/deleteStu.php";
			Map<String, String> params = new HashMap<String, String>();
			params.put("stu_id", stu_id);
			StringRequestPost request = new StringRequestPost(url, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i("Brisa",
									"DeleteStudentInfomation---response = "
											+ response);
							boolean isSuccess = false;
							// The outer catch covers a body that is not JSON, the inner one a
							// missing or non-boolean isSuccess; in either case isSuccess stays
							// false and the failure toast is shown.
							try {
								JSONObject object = new JSONObject(response);
								try {
									isSuccess = object.getBoolean("isSuccess");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Only a deletion the server confirms returns to MainActivity.
							if (!isSuccess) {
								ToastUtil.show(context, "删除失败");
								return;
							}
							ToastUtil.show(context, "资料已删除");
							// MainActivity is started with teacher_id and this hub finishes, since
							// the student it showed was reported deleted.
							Intent intent = new Intent(StudentFunctionActivity.this, MainActivity.class);
							intent.putExtra("teacher_id", teacher_id);
							startActivity(intent);
							finish();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i("Brisa",
									"DeleteStudentinfomation---error = "
											+ error.getMessage());
							ToastUtil.show(context, "error--" + error.getMessage());
						}
					});
			MyApplication.getInstance().getRequestQueue().add(request);
		}

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}

	/*** 获取服务器上的家长回复 ***/
	private void getReply() {
		new Thread() {
			public void run() {
				String url = "http://203.0.113.7/Teacher/getFamilyRespone.php";
				Map<String, String> params = new HashMap<String, String>();
				params.put("stu_id", stu_id);
				params.put("teacher_id", teacher_id);
				JsonRequestPost request = new JsonRequestPost(url, params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									// On success obj is read as an array whose first element holds
									// the reply text. A JSON null reads back from getString as the
									// text null and is shown as no reply, the same as isSuccess
									// false; an empty array throws at getString(0), and the caught
									// exception leaves the reply text as it was.
									if (response.getBoolean("isSuccess")) {
										JSONArray object = response
												.getJSONArray("obj");
										Log.e("length", String
												.valueOf(object.getString(0)
														.length()));
										if (object.getString(0)
												.equals("null")) {
											familyreply.setText("家长未回复");
										} else {
											familyreply.setText("家长回复:\n"
													+ object.getString(0));
										}
									} else {
										familyreply.setText("家长未回复");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							public void onErrorResponse(VolleyError error) {
								ToastUtil.show(context,
										"error--" + error.getMessage());
							}
						});
				MyApplication.getInstance().getRequestQueue().add(request);
				Log.i("Brisa", "getStudentInfoByJR exit...");
			}
		}.start();
	}

	/** 获取学生今天是否已签到 **/
	public void IsSign() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("stu_id", stu_id);
		String url = "http://203.0.113.7/Parent/getTodayStudentIsSign.php";
		JsonRequestPost request = new JsonRequestPost(url, params,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						try {
							// A true isSign disables the sign-in row and names who signed; nothing
							// in this class makes the row clickable again, so it stays disabled
							// while this activity lives.
							boolean isSuccess = response.getBoolean("isSign");
							if (isSuccess) {
								layout_sign_in.setClickable(false);
								sign_info.setText("签到人："
										+ response.getString("signame"));
							} else {
								sign_info.setText("点击进行签到");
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
						ToastUtil.show(context,
								"error--" + error.getMessage());
					}
				});
		MyApplication.getInstance().getRequestQueue().add(request);
		Log.i("Brisa", "getStudentInfoByJR exit...");
	}

	@Override
	protected void onRestart() {
		// Rechecking on restart refreshes the status when the user comes back, for example after
		// signing in through SignInActivity.
		IsSign();
		super.onRestart();
	}
}
