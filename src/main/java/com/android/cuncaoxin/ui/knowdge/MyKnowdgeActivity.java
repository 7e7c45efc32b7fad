/*
 * Shows one teacher's personal knowledge entries and lets that teacher add new ones. onCreate sets
 * the layout and calls initUI, which reads teacher_id from the launching intent and configures the
 * views. It then posts one request for the entries; the response fills listInfo, and initListView
 * binds that list to the pull-to-refresh view, whose rows open KnowledgeDetail. The add button
 * opens an edit dialog configured through DialogUtil's static settings, and the dialog's positive
 * button posts the new title and content. On success the activity relaunches itself and finishes,
 * so the list is reloaded from the server.
 */
package com.android.cuncaoxin.ui.knowdge;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.adapter.KnowdgeAdapter;
import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.base.ParentActivity;
import com.android.cuncaoxin.bean.KnowdgeBean;
import com.android.cuncaoxin.util.DialogUtil;
import com.android.cuncaoxin.util.ToastUtil;
import com.android.cuncaoxin.volley.JsonRequestPost;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xuncaoxin.widget.EditDialogFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyKnowdgeActivity extends ParentActivity implements
		PullToRefreshBase.OnRefreshListener2 ,ISimpleDialogListener{
	
	Button btn_back,btn_add;
	TextView tv_title,tv_no_records,tv_loading;
	PullToRefreshListView lv_select;
	
	/**
	 * Shared with the adapter: initListView passes this same list to KnowdgeAdapter, so the beans
	 * appended by the load callback are the rows the list displays.
	 */
	List<KnowdgeBean> listInfo = new ArrayList<KnowdgeBean>();
	int Total_Cnt = 0;
	String teacher_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_knowdge);
		initData();
		initUI();
		loadQuestionBySR();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			exit();
			break;
		case R.id.btn_add:
			showAddQuestionDialog();
			break;
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initUI() {
		// teacher_id comes from the launching intent's extras. A launch without extras makes
		// getExtras() return null, and this line throws. The field must be set before an add
		// request is built, because addQuestionByStringRequest sends it.
		teacher_id = getIntent().getExtras().getString("teacher_id");
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_add = (Button)findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的知识库");
		tv_no_records = (TextView) findViewById(R.id.tv_no_records);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		lv_select = (PullToRefreshListView) findViewById(R.id.lv_select);
		lv_select.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		lv_select.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中…");
		lv_select.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多…");
		lv_select.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载…");
		lv_select.setOnRefreshListener(this);

		// tv_loading stays visible as the empty view until the adapter has rows. Pulling is then
		// switched off, so gestures never reach onPullUpToRefresh.
		lv_select.setEmptyView(findViewById(R.id.tv_loading));
		lv_select.setPullToRefreshEnabled(false);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// 加载跟多数据
		loadMoreData();
	}
	
	private void loadMoreData() {
		
	}
	
	private void gotoKnowledgeDetail(String content,String title){
		Intent i = new Intent(this,KnowledgeDetail.class);
		i.putExtra("title", title);
		i.putExtra("content", content);
		this.startActivity(i);
	}
	
	private void showAddQuestionDialog(){
		DialogUtil.setDialogType(DialogUtil.AddQuestion);
		DialogUtil.setTitle("添加试题");
		EditDialogFragment.show(this);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only the add-question dialog is handled. Title and content are read from DialogUtil's
		// static state before clear() is called. An empty title or answer shows a toast instead of
		// sending the request.
		if(requestCode==DialogUtil.AddQuestion){
			String title=DialogUtil.getEditStr();
			String content=DialogUtil.getEditTwo();
			DialogUtil dialogUtil = new DialogUtil();
			dialogUtil.clear();
			if(title.equals("")||content.equals("")){
				ToastUtil.show(context, "题目或答案不能为空");
			}else{
				addQuestionByStringRequest(title, content);
			}
		}
		
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
		
	}
	
	private void addQuestionByStringRequest(String title,String content){
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", title);
		params.put("content", content);
		params.put("teacher_id", teacher_id);
		// acl is sent as "1" when adding here, while the public list query sends "0".
		params.put("acl", "1");

		JsonRequestPost jsonRequestPost = new JsonRequestPost("http://203.0.113.10/Knowledge/addToPersonKnowledge.php",
				params, new Response.Listener<JSONObject>() {
			
					@Override
					public void onResponse(JSONObject obj) {
						// isSuccess starts false, and getString("msg") runs before getBoolean. A
						// reply missing either msg or isSuccess therefore throws before isSuccess
						// is set, and it is reported as a failed insert.
						boolean isSuccess = false;
						try {
							obj.getString("msg");
							isSuccess = obj.getBoolean("isSuccess");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(false==isSuccess){
							Toast.makeText(MyKnowdgeActivity.this, "插入失败", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(MyKnowdgeActivity.this, "插入成功", Toast.LENGTH_LONG).show();
							// On success this screen restarts with the same teacher_id and the
							// current instance finishes, so the new entry appears through a fresh
							// load rather than an edit of listInfo.
							Intent i = new Intent(MyKnowdgeActivity.this,MyKnowdgeActivity.class);
							i.putExtra("teacher_id",teacher_id);
							MyKnowdgeActivity.this.startActivity(i);
							MyKnowdgeActivity.this.finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// when error
						Log.i("TAG", "getStudentInfoByJR------error = " + error.getMessage());
						ToastUtil.show(context, "error--" + error.getMessage());
					}
				});
		MyApplication.getInstance().getRequestQueue().add(jsonRequestPost);
		Log.i("Dev", "getStudentInfoByJR exit...");
	}
	
	private void loadQuestionBySR() {
		// Reads teacher_id from the intent into a local that shadows the field set in initUI; the
		// two values are the same.
		String teacher_id = this.getIntent().getExtras()
				.getString("teacher_id");
		Map<String, String> params = new HashMap<String, String>();
		// Only page 1 is requested, holding at most 100 entries, so entries past the hundredth are
		// never fetched.
		params.put("pageNow", "1");
		params.put("pageSize", "100");
		params.put("teacher_id", teacher_id);

		JsonRequestPost jsonRequestPost = new JsonRequestPost("http://203.0.113.10/Knowledge/getPersonKnowledge.php",
				params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject obj) {
						String msg = null;
						// Unlike the add request, isSuccess starts true here. If msg is missing,
						// the exception skips reading isSuccess, and the reply is still parsed as
						// a list.
						boolean isSuccess = true;
						try {
							msg=obj.getString("msg");
							isSuccess = obj.getBoolean("isSuccess");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(false==isSuccess){
							tv_no_records.setVisibility(View.VISIBLE);
							lv_select.setVisibility(View.GONE);
							Toast.makeText(MyKnowdgeActivity.this, msg+isSuccess, Toast.LENGTH_LONG).show();
						}else{
							try {
								// Rows are read from obj.row. If content is missing, the row keeps
								// its title with empty content; if title is missing, both stay
								// empty. Either way the row is still added. If obj or row is
								// missing, the outer catch ends parsing, and initListView runs
								// with whatever rows were added.
								JSONArray jArr = obj.getJSONObject("obj").getJSONArray("row");
								for (int i = 0; i < jArr.length(); i++) {
									String title = "";
									String content = "";
									JSONObject jObj = jArr.getJSONObject(i);
									try {
										title = jObj.getString("title");
										content = jObj.getString("content");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									KnowdgeBean bean = new KnowdgeBean();
									bean.setTitle(title);
									bean.setContent(content);
									listInfo.add(bean);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							initListView();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(context, "error--" + error.getMessage());
					}
				});
		MyApplication.getInstance().getRequestQueue().add(jsonRequestPost);
	}
	
	private void initListView() {
		// With no rows, the list is hidden and the no-records text is shown in its place.
		if (listInfo.size() == 0) {
			tv_no_records.setVisibility(View.VISIBLE);
			lv_select.setVisibility(View.GONE);
			return;
		}
		
		// The adapter is built only once, over listInfo itself, so a later call does not replace
		// it.
		if (adapter == null) {
			adapter = new KnowdgeAdapter(context, listInfo);
			lv_select.setAdapter(adapter);
		}

		if (lv_select != null) {
			// Clears the pull-to-refresh view's refreshing state after data is bound.
			lv_select.onRefreshComplete();
		}

		lv_select.setOnItemClickListener(new OnListItemClickListener());
	}
	
	/**
	 * 列表点击监听
	 * 
	 */
	private class OnListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position counts the header row that the pull-to-refresh list places above the data,
			// so position 1 maps to listInfo index 0.
			gotoKnowledgeDetail(listInfo.get(position-1).getContent(),listInfo.get(position-1).getTitle());
		}
	}
	
	KnowdgeAdapter adapter;
}
