/*
 * Lets a teacher change the password. The two new-password fields must match and be at least nine
 * characters long. Then the old and new passwords are posted with the teacher id to the server
 * through the app-wide request queue. The reply's isSuccess flag picks a success or failure toast,
 * and the screen closes either way; only a network error keeps it open.
 */
package com.android.cuncaoxin.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.volley.JsonRequestPost;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends Activity {
	
	Button btn_back;
	Button btn_commit;
	TextView tv_title;
	EditText firstPwd;
	EditText secondPwd;
	EditText passwd;
	String teacher_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		init();
	}

	/**
	 * Must run after setContentView; it reads the teacher id from the launching intent and wires
	 * the back and commit buttons.
	 */
	public void init() {
		teacher_id = getIntent().getStringExtra("teacher_id");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_commit = (Button) findViewById(R.id.commit1);
		tv_title = (TextView) findViewById(R.id.tv_title);
		firstPwd = (EditText) findViewById(R.id.newpwd);
		secondPwd = (EditText) findViewById(R.id.newpwd_again);
		passwd = (EditText) findViewById(R.id.oldpwd);
		tv_title.setText("修改密码");
		
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// length() > 8 means nine or more characters. The old-password field is not
				// checked here, so an empty one is sent as it is.
				if (firstPwd.getText().toString().equals(secondPwd.getText().toString()) && firstPwd.getText().toString().length() > 8) {
					sendMessageToserver();
				} else {
					Toast.makeText(ChangePwdActivity.this,"两次输入密码不一致或密码长度小于9位，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	public void sendMessageToserver() {
		
		new Thread() {
			
     		 public void run() {
   		 		// Fields are read when the thread runs, not when the button was pressed; the new
   		 		// password goes under newpwd and the old one under password.
   		 		Map<String, String> params=new HashMap<String, String>();
		 		params.put("teacher_id", teacher_id);
		 		params.put("newpwd", firstPwd.getText().toString());
		 		params.put("password", passwd.getText().toString());
   				JsonRequestPost request = new JsonRequestPost("http://203.0.113.10/set/changepwd.php", params,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(
										JSONObject response) {
										// These defaults mean a reply without isSuccess counts as
										// a failure, and a missing msg shows as null in the toast.
										// msg is read first, so if it is absent the exception also
										// skips the isSuccess read.
										boolean success = false;
									String msg = null;
									   try {
										          msg = response.getString("msg");
										          success = response.getBoolean("isSuccess");
										          Log.e("response", String.valueOf(response));
										     } catch (JSONException e) {
										          e.printStackTrace();
										     }
										     // Both branches finish the activity, so the user sees
										     // only the toast and returns to the previous screen.
										     if (success) {
										          Toast.makeText(ChangePwdActivity.this, "成功", Toast.LENGTH_SHORT).show();
										          finish();
										     } else {
										          Toast.makeText(ChangePwdActivity.this, "失败" + msg, Toast.LENGTH_SHORT).show();
										          finish();
										     }
									
									}
						 	
	        					}, new Response.ErrorListener() {
	        						@Override
	        						public void onErrorResponse(VolleyError error) {
	        							// Unlike a server reply, a network error leaves the screen
	        							// open with the typed passwords still in place.
	        							Toast.makeText(ChangePwdActivity.this, "error--" + error.getMessage(), Toast.LENGTH_SHORT).show();
	        						}
	        					}
							);
			
	        				// 将请求加入全局队列中
	        				MyApplication.getInstance().getRequestQueue().add(request);
	        				Log.i("YanZi", "addStudentByString exit...");
						
				}}.start();
				
	}
}
