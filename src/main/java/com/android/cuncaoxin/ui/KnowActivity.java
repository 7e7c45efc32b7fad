/*
 * Shows a teacher's two knowledge counts and opens the personal and public knowledge list screens.
 * onCreate loads the layout, then initUI binds the views, attaches click handlers and reads
 * teacher_id from the launching Intent. Only after that does getNumber post the id to the server,
 * so the request carries it. Both click handlers pass the same teacher_id to the next activity.
 * The reply arrives in a Volley callback, which fills the two count TextViews when isSuccess is
 * true and shows a toast otherwise.
 */
package com.android.cuncaoxin.ui;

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
import com.android.cuncaoxin.ui.knowdge.MyKnowdgeActivity;
import com.android.cuncaoxin.ui.knowdge.PublicKnowdgeActivity;
import com.android.cuncaoxin.util.ToastUtil;
import com.android.cuncaoxin.volley.JsonRequestPost;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowActivity extends ParentActivity {

	RelativeLayout layout_my_knowdge;
	RelativeLayout layout_public_knowdge;
	TextView myknowledgenumber;
	TextView publicknownumber;
	/**
	 * Read from the starting Intent in initUI. It is null when the extra is absent, and that null
	 * is then sent and forwarded unchanged.
	 */
	String teacher_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_know);
		initData();
		initUI();
		getNumber();
	}

	@Override
	protected void initData() {
		super.initData();

	}

	@Override
	protected void initUI() {
		myknowledgenumber=(TextView) findViewById(R.id.count);
		publicknownumber=(TextView) findViewById(R.id.count2);
		layout_my_knowdge = (RelativeLayout) findViewById(R.id.layout_my_knowdge);
		layout_my_knowdge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(KnowActivity.this,
						MyKnowdgeActivity.class);
				intent.putExtra("teacher_id", teacher_id);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_out,R.anim.activity_in);
			}
		});
		layout_public_knowdge = (RelativeLayout) findViewById(R.id.layout_public_knowdge);
		layout_public_knowdge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(KnowActivity.this,
						PublicKnowdgeActivity.class);
				intent.putExtra("teacher_id", teacher_id);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_out,R.anim.activity_in);
			}
		});
		// This is assigned after the listeners are set, but they read the field only when clicked,
		// so they see this value.
		teacher_id=getIntent().getStringExtra("teacher_id");
	}
	/**
	 * Posts teacher_id as a form parameter and returns at once. The counts arrive later through
	 * the response listener.
	 */
	private void getNumber() {
		String url="http://203.0.113.10/Knowledge/getTeacherKnowledgeCount.php";

		Map<String, String> params = new HashMap<String, String>();
		params.put("teacher_id", teacher_id);
		JsonRequestPost jsonRequestPost = new JsonRequestPost(url, params, new
				Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("TAG", "getStudentInfoByJR------response = " + response
								.toString());
						// A missing or non-boolean isSuccess leaves this false, so a malformed
						// reply shows the same network-error toast as a failed one.
						boolean isSuccess = false;
						try {
							isSuccess = response.getBoolean("isSuccess");

						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (!isSuccess) {
							Toast.makeText(KnowActivity.this,"网络错误", Toast.LENGTH_SHORT).show();
						} else {
							try {

								// Publics fills count2 and Person fills count. If Publics is
								// missing, the exception skips both updates and both counters keep
								// their old text.
								publicknownumber.setText(response.getString("Publics"));
								myknowledgenumber.setText(response.getString("Person"));
								response.getJSONObject("obj");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("TAG", "getStudentInfoByJR------error = " + error
						.getMessage());
				// Request-level failures show the Volley message instead of the network-error
				// toast.
				ToastUtil.show(context, "error--" + error.getMessage());
			}
		});
		// The request is queued on the application-wide queue, which performs it asynchronously.
		MyApplication.getInstance().getRequestQueue().add
				(jsonRequestPost);
		Log.i("YanZi", "getStudentInfoByJR exit...");
	}

}
