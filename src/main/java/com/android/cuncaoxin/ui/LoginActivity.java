/*
 * Logs a teacher in against the server and opens the main tab screen with the returned teacher id.
 * onCreate wires the views through showDengluDialog before filling them from the name and password
 * saved in SharedPreferences, since the fields must exist first. A tap on the login button reads
 * both fields on a new thread, posts them with type 0, and handles the reply in a Volley callback.
 * On success the entered name and password are saved back, MainActivity is started with
 * teacher_id, and this activity finishes. On failure a toast is shown.
 */
package com.android.cuncaoxin.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.base.ParentActivity;
import com.android.cuncaoxin.util.ToastUtil;
import com.android.cuncaoxin.volley.JsonRequestPost;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ParentActivity {
	public EditText usernametext;
	public EditText passwordtext;
	public Button bt_denglu;
	public Handler myHandler = null;
	public String user_Name = null;
	String result = null;
	public String user_Password = null;
	/**
	 * Filled from the first entry of the teacher_id array in a login reply and passed on to
	 * MainActivity.
	 */
	public String teacher_id;
	boolean istrue;

	public static final int USERAUTHENTICATION_OK = 1000;
	public static final int USERAUTHENTICATION_ERROR = 1001;
	public static final String NAME = "NAME";
	public static final String PASSWORD = "PASSWORD";
	/**
	 * Name of the private preferences file that holds the NAME and PASSWORD entries.
	 */
	public static final String SETTING_INFOS = "SETTING_Infos";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.denglu);
		showDengluDialog();
		SharedPreferences settings = getSharedPreferences(SETTING_INFOS,
				MODE_PRIVATE);
		// Both values are empty strings when nothing has been saved, so the fields start blank on
		// first launch.
		String name = settings.getString(NAME, "");
		String password = settings.getString(PASSWORD, "");
		// 填入保存的账号和密码
		usernametext.setText(name);
		passwordtext.setText(password);
	}

	private void showDengluDialog() {
		usernametext = (EditText) findViewById(R.id.username_edit);
		passwordtext = (EditText) findViewById(R.id.password_edit);
		bt_denglu = (Button) findViewById(R.id.login);
		bt_denglu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {

						user_Name = usernametext.getText().toString();
						user_Password = passwordtext.getText().toString();
						String userlogin = "http://203.0.113.10/login/login.php";

						Map<String,String> params = new HashMap<String,String>();
						params.put("tel", user_Name);
						params.put("pswd", user_Password);
						// The login kind sent to login.php, which is always 0 here.
						params.put("type","0" );
						JsonRequestPost jsonRequestPost = new JsonRequestPost(
								userlogin, params,
								new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										String isSuccess = null;
										JSONObject tea;
										// All fields are read in one try block, in order. A
										// missing msg key aborts before isSuccess is read, so the
										// login counts as failed. A missing or empty teacher_id
										// array after isSuccess leaves isSuccess set while
										// teacher_id keeps its earlier value, which is null on a
										// first attempt.
										try {
											response.getString("msg");
											isSuccess = response.getString("isSuccess");
											JSONArray teacher = response
													.getJSONArray("teacher_id");
											tea=teacher.getJSONObject(0);
											teacher_id=tea.getString("id");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// Any value other than null or the exact string false
										// counts as success, for example true.
										if (isSuccess == null || isSuccess.equals("false")) {
											Toast.makeText(LoginActivity.this,
													"用户名或者密码错误",Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(LoginActivity.this,
													"登录成功", Toast.LENGTH_LONG).show();
											// 保存密码
											SharedPreferences settings = getSharedPreferences(
													SETTING_INFOS, MODE_PRIVATE);
											// Saves the current field contents, not user_Name and
											// user_Password, so the text in the fields when the
											// reply arrives is what gets stored. commit writes
											// synchronously.
											settings.edit()
													.putString(
															NAME,
															usernametext
																	.getText()
																	.toString())
													.putString(
															PASSWORD,
															passwordtext
																	.getText()
																	.toString())
													.commit();
											Intent intent = new Intent(
													LoginActivity.this,
													MainActivity.class);
											// teacher_id may still be null if the reply lacked it.
											// MainActivity reads this extra to build its tabs.
											intent.putExtra("teacher_id", teacher_id);
											startActivity(intent);
											overridePendingTransition(R.anim.activity_out,R.anim.activity_in);
											// Finishing removes the login screen, so Back from the
											// main screen does not come back here.
											LoginActivity.this.finish();
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError error) {
										Log.i("TAG",
												"getStudentInfoByJR------error = "
														+ error.getMessage());
										// context is a field from the ParentActivity hierarchy,
										// since this class does not declare it.
										ToastUtil.show(context,
												"error--" + error.getMessage());
									}
								});
						MyApplication.getInstance().getRequestQueue()
								.add(jsonRequestPost);
						Log.i("YanZi", "getStudentInfoByJR exit...");
					}

				}.start();
			}
		});

	}

}
