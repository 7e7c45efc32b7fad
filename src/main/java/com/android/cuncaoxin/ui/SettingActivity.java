/*
 * A teacher's settings screen: it takes teacher_id from the launching intent, sends every row
 * click to one handler, and on start posts a request whose answer fills the notice text and its
 * date. Some rows open other activities and pass teacher_id on. Others set DialogUtil's shared
 * static type and title, then show EditDialogFragment. The dialog's positive button returns to
 * onPositiveButtonClicked, which reads the typed input from DialogUtil and posts an add-teacher or
 * set-notice request on the application-wide Volley queue. Results are reported with toasts or log
 * lines.
 */
package com.android.cuncaoxin.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.base.ParentActivity;
import com.android.cuncaoxin.ui.setting.AddStudentActivity;
import com.android.cuncaoxin.ui.setting.ContactUsActivity;
import com.android.cuncaoxin.ui.setting.MyAccountActivity;
import com.android.cuncaoxin.util.DialogUtil;
import com.android.cuncaoxin.util.ToastUtil;
import com.android.cuncaoxin.volley.JsonRequestPost;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xuncaoxin.widget.EditDialogFragment;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends ParentActivity implements ISimpleDialogListener {
	
	private static final String TAG = "YanZi_SettingActivity";
	
	RelativeLayout layout_account;//账户和安全
	RelativeLayout layout_notice;//公告
	RelativeLayout layout_add_student;//添加学生
	RelativeLayout layout_add_teacher;//添加老师
	RelativeLayout layout_contact;//联系我们
	RelativeLayout layout_about;//关于我们
	TextView notice;
	TextView noticeTime;
	
	/**
	 * Read from the intent extra in initUI and sent with every request and every child activity;
	 * it stays null if the extra is absent.
	 */
	String teacher_id;
	/**
	 * Filled from the add-teacher dialog just before addTeacherByString reads it.
	 */
	String phone;
	String noticeContent;
	String noticetime;
	

	/**
	 * initUI must run before getNotice: getNotice sends teacher_id, which initUI sets, and its
	 * response writes into the notice views that initUI looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initUI();
		getNotice();
	}
	
	/**
	 * Dispatches on the clicked view's id; an id not listed here does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_account: // 我的账户
			goToAccountActivity();
			break;
		case R.id.layout_notice: // 公告
			showModifyNoticeDialog();
			break;
		case R.id.layout_add_student: // 添加学生
			goToAddStuActivity();
			break;
		case R.id.layout_add_teacher: // 添加老师
			showAddTeacherDialog();
			break;
		case R.id.layout_contact: // 联系我们
			goToContactUsActivity();
			break;
		case R.id.layout_about: // 关于我们
			showAboutUsDialog();
			break;

		}
	}
	
	/**
	 * The findViewById calls only work because onCreate calls setContentView first.
	 */
	@Override
	protected void initUI() {
		teacher_id = getIntent().getStringExtra("teacher_id");
		layout_account = (RelativeLayout) findViewById(R.id.layout_account);
		layout_notice = (RelativeLayout) findViewById(R.id.layout_notice);
		layout_add_student = (RelativeLayout) findViewById(R.id.layout_add_student);
		layout_add_teacher = (RelativeLayout) findViewById(R.id.layout_add_teacher);
		layout_contact = (RelativeLayout) findViewById(R.id.layout_contact);
		layout_about = (RelativeLayout) findViewById(R.id.layout_about);
		notice = (TextView)findViewById(R.id.notice);
	
		noticeTime = (TextView)findViewById(R.id.notice_update_time);
		
		layout_account.setOnClickListener(this);
		layout_notice.setOnClickListener(this);
		layout_add_student.setOnClickListener(this);
		layout_add_teacher.setOnClickListener(this);
		layout_contact.setOnClickListener(this);
		layout_about.setOnClickListener(this);
	}
	
	
	/**
	 * The type is set before the dialog is shown. The positive-button callback compares its
	 * request code against these same DialogUtil constants to pick the branch.
	 */
	private void showAddTeacherDialog(){
		DialogUtil.setDialogType(DialogUtil.AddTeacher);
		DialogUtil.mTitle = "添加老师";
		EditDialogFragment.show(this);
	}
	private void showModifyNoticeDialog(){
		DialogUtil.setDialogType(DialogUtil.Notice);
		DialogUtil.mTitle = "修改公告";
		EditDialogFragment.show(this);
	}
	private void showAboutUsDialog(){
		SimpleDialogFragment.createBuilder(context, getSupportFragmentManager())
		.setTitle("关于我们")
		.setMessage("示例科技,方便幼儿园管理和家长同步关心孩子,伴您的孩子健康快乐成长。")
		.setPositiveButtonText("确定")
		.show();
	}
	
	private void goToAddStuActivity() {
		Intent intent = new Intent(SettingActivity.this, AddStudentActivity.class);
		intent.putExtra("teacher_id", teacher_id);
		startActivity(intent);
	}
	private void goToAccountActivity() {
		Intent intent = new Intent(SettingActivity.this, MyAccountActivity.class);
		intent.putExtra("teacher_id", teacher_id);
		startActivity(intent);
	}

	private void goToContactUsActivity() {
		Intent intent = new Intent(SettingActivity.this, ContactUsActivity.class);
		intent.putExtra("teacher_id", teacher_id);
		startActivity(intent);
	}
	
	/**
	 * Input is taken from DialogUtil before clear() is called. The notice branch updates the
	 * screen before the server answers: it shows the new text and today's date as year-month-day
	 * joined by hyphens. That display stays even if the later request fails.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == DialogUtil.AddTeacher) {// 添加老师
			phone = DialogUtil.getEditTwo();
			DialogUtil dialog = new DialogUtil();
			dialog.clear();
			Log.e("phone", phone);
			addTeacherByString();
		} else if (requestCode == DialogUtil.Notice) {// 修改公告
			String content = DialogUtil.getEditStr();
			DialogUtil dialog = new DialogUtil();
			dialog.clear();
			notice.setText(content);
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			noticeTime.setText(sdf.format(new Date()));
			setNoticeBySR(content);
		} 
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		// cancel options
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}

	
	/**
	 * Posts teacher_id and teacher_tel. The boolean isSuccess in the reply picks the success or
	 * failure toast, and its value is appended to the text. If the key is missing, the
	 * JSONException is only printed and no toast appears. Network errors are only logged.
	 */
	private void addTeacherByString(){
		String Basic_Url = "http://203.0.113.10/set/addTeacher.php";
		Log.i("YanZi", "getStuBriefInfo enter...");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("teacher_id",teacher_id);
		params.put("teacher_tel",phone);

		JsonRequestPost request = new JsonRequestPost (
				Basic_Url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean isSuccess = response.getBoolean("isSuccess");
							if(isSuccess == true){
								Toast.makeText(SettingActivity.this,
										"添加老师成功"+isSuccess, Toast.LENGTH_LONG).show();
							}else
								Toast.makeText(SettingActivity.this,
										"添加老师失败"+isSuccess, Toast.LENGTH_LONG).show();
								
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "getStuBriefInfo-------onErrorResponse = "
								+ error.getMessage());

					}
				});
		MyApplication.getInstance().getRequestQueue().add(request);
	}
	
	//修改公告
	private void setNoticeBySR(final String content){
		String Basic_Url = "http://203.0.113.10/set/setNotice.php";
		Map<String, String> params = new HashMap<String, String>();
		params.put("teacher_id",teacher_id);
		params.put("content",content);

		JsonRequestPost request = new JsonRequestPost(
				Basic_Url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						boolean isSuccess = false;
						try {
							response.getString("msg");
							isSuccess = response.getBoolean("isSuccess");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (isSuccess) {
							Toast.makeText(SettingActivity.this, "修改公告成功", Toast.LENGTH_SHORT)
									.show();	
						} else {
							Toast.makeText(SettingActivity.this, "修改公告失败",
									Toast.LENGTH_LONG).show();
						}
						
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("TAG", "getStudentInfoByJR------error = "
								+ error.getMessage());
						ToastUtil.show(context, "error--" + error.getMessage());

					}
				});
		MyApplication.getInstance().getRequestQueue().add(request);
		Log.i("YanZi", "getStudentInfoByJR exit...");
	
	}
	
	/**
	 * Expects obj.row[0] to hold content and workdate. A missing level or an empty row array
	 * throws JSONException, which is printed, and the two views keep their layout text.
	 */
	public void getNotice() {
		String url = "http://203.0.113.10/set/getNoticeT.php";

		Map<String, String> params = new HashMap<String, String>();
		params.put("teacher_id", teacher_id);

		JsonRequestPost request = new JsonRequestPost(url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					
						try {
							JSONObject row = response.getJSONObject("obj").getJSONArray("row").getJSONObject(0);
							notice.setText(row.getString("content"));
							noticeTime.setText(row.getString("workdate"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						ToastUtil.show(context,
								"error--" + error.getMessage());
					}

				});
		MyApplication.getInstance().getRequestQueue().add(request);

	}
}
