/*
 * Lists the students of the teacher whose teacher_id comes in the intent extras. onCreate posts
 * one request for page 1 with up to 50 rows. Each returned row becomes a StuBean appended to
 * listInfo, which BriefStuAdapter displays. Tapping a row copies that student's values into fields
 * and opens StudentFunctionActivity. When the user comes back, onRestart requests that student's
 * sign-in state and sum again and patches the same row in place.
 */
package com.android.cuncaoxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.adapter.BriefStuAdapter;
import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.base.ParentActivity;
import com.android.cuncaoxin.bean.StuBean;
import com.android.cuncaoxin.ui.student.StudentFunctionActivity;
import com.android.cuncaoxin.util.ToastUtil;
import com.android.cuncaoxin.volley.JsonRequestPost;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentActivity extends ParentActivity implements PullToRefreshBase.OnRefreshListener2 {

	private static final String TAG = "YanZi_StudentActivity";
	PullToRefreshListView lv_select;

	BriefStuAdapter adapter;

	/**
	 * initListView hands this same list to the adapter, so setX calls on its beans followed by
	 * notifyDataSetChanged show up on screen.
	 */
	List<StuBean> listInfo = new ArrayList<StuBean>();
	boolean success;
	/**
	 * Taken from obj.total in the list response.
	 */
	int Total_Cnt = 0;
	Handler mHandler2;
	TextView tv_no_records;
	TextView tv_loading;
	List<String> list_all_stu_id = new ArrayList<String>();
	String teacher_id;
	
	/**
	 * List-view position of the last tapped row; the matching listInfo index is position1-1, e.g.
	 * position 3 reads listInfo.get(2).
	 */
	int position1 = 0;
	/**
	 * id, stu_photo, student_name and sum hold the last tapped student's values; IsSign and
	 * getSignSum send id after the user returns.
	 */
	String id = " ";
	String stu_photo = "";
	String student_name = "";
	String sum = "";
	

	/**
	 * initUI must come before getStudentInfoByJR because the response handler changes
	 * tv_no_records and lv_select.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student);
		initData();
		initUI();
		getStudentInfoByJR();
	}

	@Override
	protected void initData() {
		super.initData();
	}

	/**
	 * Pull-up mode and its labels are configured, but the final setPullToRefreshEnabled(false)
	 * turns pulling off, so the refresh callbacks only matter if pulling is turned back on. Until
	 * the adapter has rows, tv_loading is shown as the empty view.
	 */
	@Override
	protected void initUI() {

		tv_no_records = (TextView) findViewById(R.id.tv_no_records);
		tv_loading = (TextView) findViewById(R.id.tv_loading);

		lv_select = (PullToRefreshListView) findViewById(R.id.lv_select);
		lv_select.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		lv_select.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"加载中…");
		lv_select.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多…");
		lv_select.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开加载…");

		lv_select.setOnRefreshListener(this);
		lv_select.setEmptyView(findViewById(R.id.tv_loading));
		lv_select.setPullToRefreshEnabled(false);
		

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getStudentInfoByJR();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		getStudentInfoByJR();
	}

	/**
	 * teacher_id is read from the extras on each call. If there are no extras, b is null and
	 * getString throws. The request always asks for page "1" and row "50".
	 */
	private void getStudentInfoByJR() {
		Bundle b = this.getIntent().getExtras();  
		teacher_id = b.getString("teacher_id");
		
		
		String Basic_Url = "http://203.0.113.10/student/getStuSimpleInfo_1.php";
		Log.i("YanZi", "getStudentInfoByJR enter...");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("row", "50");
		params.put("teacher_id", teacher_id);

		JsonRequestPost request = new JsonRequestPost(
				Basic_Url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, "getStudentInfoByJR------response = "
								+ response.toString());
		
						boolean isSuccess = false;
						try {
							isSuccess = response.getBoolean("isSuccess");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A missing isSuccess leaves the flag false, so it is treated the same as
						// an explicit failure: the no-records text is shown and the list is
						// hidden.
						if (!isSuccess) {
							tv_no_records.setVisibility(View.VISIBLE);
							lv_select.setVisibility(View.GONE);
						} else {						
							try {
									JSONObject obj = response.getJSONObject("obj");
									Total_Cnt=obj.getInt("total");	
									
									JSONArray Json_rows = obj.getJSONArray("rows");
								
									for( int i = 0; i < Json_rows.length(); i++){
										
								
									    String name = "";
										String id = "";
										String sum = "0";	
										String signname = "";
										String path = "";
									
	// Each row is parsed in its own try, so a missing field stops only that row. The bean is still
	// added with the values read so far and defaults for the rest. For example, a row without
	// "other" keeps its name, id and path, with sum "0" and signname "".
	JSONObject data = Json_rows.getJSONObject(i);
	
	try {
		name= data.getString("name");
		id = data.getString("stu_id");
		// For a 32-character value, substring(12, 32) keeps the final 20. A value shorter than 20
		// gives the bare upload directory with no file name.
		String photoHalfUrl = data.getString("baby_photo");
		// the last 20 characters are the uploaded file name
		if(photoHalfUrl.length()>=20)
		path = "http://203.0.113.10//file_upload//"
				+ photoHalfUrl.substring(photoHalfUrl.length()-20, photoHalfUrl.length());
		else
			path = "http://203.0.113.10//file_upload//";
		JSONObject other = data.getJSONObject("other");
		sum =  other.getString("sum");
		JSONObject info =  other.getJSONObject("info");
		signname = info.getString("signame");
	
		
	}catch (JSONException e){
		e.printStackTrace();}
	StuBean bean = new StuBean();
	bean.setName(name);
	bean.setSigname(signname);
	bean.setId(id);
	bean.setSum(sum);
	bean.setPhoto(path);
	listInfo.add(bean);
	
	
		}
									
								
	
							} catch (JSONException e) {
							
								// Reached when obj, total or rows is missing or wrong. The toast
								// shows teacher_id, and initListView still runs with whatever rows
								// were added before the failure.
								Toast.makeText(StudentActivity.this,
										"error"+e.getMessage()+teacher_id, Toast.LENGTH_SHORT).show();
							}
							
							
							initListView();
							

						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(context,
								"error--" + error.getMessage()+teacher_id);

					}
				});
		MyApplication.getInstance().getRequestQueue().add(request);
		Log.i("YanZi", "getStudentInfoByJR exit...");
	
	}



	/**
	 * If no rows were parsed, the no-records text is shown. The adapter is built only once and
	 * holds listInfo by reference. Later calls reuse it, end the refresh indicator and attach a
	 * fresh click listener.
	 */
	private void initListView() {
		if (listInfo.size() == 0) {
			tv_no_records.setVisibility(View.VISIBLE);
			lv_select.setVisibility(View.GONE);
		} else {

			if (adapter == null) {
				adapter = new BriefStuAdapter(context, listInfo);
				lv_select.setAdapter(adapter);
			}
			if (lv_select != null)
				lv_select.onRefreshComplete();

			lv_select.setOnItemClickListener(new OnListItemClickListener());
		}
	}

	/**
	 * All tapped-student fields are reset, then filled from listInfo at position-1, and that same
	 * position is kept in position1 for onRestart.
	 */
	private class OnListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(
				AdapterView<?> arg0,
				View view,
				int position,
				long arg3) {
			
			id="";
			stu_photo="";
			student_name="";
			sum="";
			position1 = 0;
			
			
			sum = listInfo.get(position-1).getSum();
			id = listInfo.get(position-1).getId();
			position1 = position;
			stu_photo = listInfo.get(position-1).getPhoto();
			student_name = listInfo.get(position-1).getName();
			goToStuFunctionActivity(id, stu_photo, student_name,sum);
		}

	}

	/**
	 * overridePendingTransition must follow startActivity to apply the custom enter and exit
	 * animations to this transition.
	 */
	private void goToStuFunctionActivity(String stu_id, String stu_photo,
			String student_name,String sum) {
		Intent intent = new Intent(StudentActivity.this,
				StudentFunctionActivity.class);
		
		intent.putExtra("stu_id", stu_id);
		intent.putExtra("stu_photo", stu_photo);
		intent.putExtra("stu_name", student_name);
		intent.putExtra("sum", sum);
		intent.putExtra("teacher_id", teacher_id);
		
		startActivity(intent);
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

	/**
	 * Both requests send the id saved at the tap and write into row position1-1. They run
	 * independently, so either can finish first.
	 */
	@Override
	protected void onRestart() {
		// position1 stays 0 until a student is tapped: only then is there a row to refresh
		if (position1 > 0) {
			getSignSum();
			IsSign();
		}
		
		super.onRestart();
	}

	/**
	 * Posts stu_id. If isSign is true, the row's signname is replaced by the reply's signame and
	 * the adapter is refreshed. False leaves the row unchanged, and a JSON error is only printed.
	 */
	public void IsSign() {

		String Basic_Url = "http://203.0.113.10/Parent/getTodayStudentIsSign.php";
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("stu_id",id);

		JsonRequestPost request = new JsonRequestPost(
				Basic_Url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						boolean isSuccess = false;
						try {
							isSuccess = response.getBoolean("isSign");
							if(isSuccess){
								
								listInfo.get(position1-1).setSigname(response.getString("signame"));
								Log.e("signname",listInfo.get(position1-1).getSigname());
								adapter.notifyDataSetChanged();
							}
							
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
	/**
	 * On isSuccess, other.sum replaces the tapped row's sum and the adapter is refreshed. Network
	 * errors are ignored without any message.
	 */
	public void getSignSum() {
		String Basic_Url = "http://203.0.113.10/student/getstudailyworkinfo.php";
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("stu_id",id);
		JsonRequestPost request = new JsonRequestPost(
				Basic_Url, params,
				new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						boolean isSuccess = false;
						
						try {
							isSuccess = response.getBoolean("isSuccess");
							if(isSuccess){
								
								JSONObject data = response.getJSONObject("other");
								listInfo.get(position1-1).setSum(data.getString("sum"));
								adapter.notifyDataSetChanged();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
		MyApplication.getInstance().getRequestQueue().add(request);
		
	}
}
