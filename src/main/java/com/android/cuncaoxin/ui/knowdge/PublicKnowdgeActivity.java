/*
 * Loads the shared knowledge entries and shows them in a list whose rows open KnowledgeDetail.
 * onCreate sets the layout, and initUI wires the back button and configures the pull-to-refresh
 * list. loadQuestionBySR then posts a single query. The response is parsed into listInfo and bound
 * by initListView; the no-records text is shown instead when the reply reports failure or holds no
 * rows.
 */
package com.android.cuncaoxin.ui.knowdge;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.adapter.KnowdgeAdapter;
import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.base.ParentActivity;
import com.android.cuncaoxin.bean.KnowdgeBean;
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

public class PublicKnowdgeActivity extends ParentActivity implements
		PullToRefreshBase.OnRefreshListener2 {
	
	Button btn_back;
	TextView tv_title,tv_no_records,tv_loading;
	PullToRefreshListView lv_select;
	
	/**
	 * Filled only by the load callback and handed as-is to KnowdgeAdapter, so it holds exactly the
	 * displayed rows, in server order.
	 */
	List<KnowdgeBean> listInfo = new ArrayList<KnowdgeBean>();
	int Total_Cnt = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_knowdge);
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
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initUI() {
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("公共知识库");
		tv_no_records = (TextView) findViewById(R.id.tv_no_records);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		lv_select = (PullToRefreshListView) findViewById(R.id.lv_select);
		lv_select.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		lv_select.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中…");
		lv_select.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多…");
		lv_select.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载…");
		lv_select.setOnRefreshListener(this);

		// The loading text serves as the empty view until rows arrive. Pulling is disabled, so the
		// pull-up handler is not reached by gestures.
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
	
	private void loadQuestionBySR() {
		Map<String, String> params = new HashMap<String, String>();
		// The query sends only acl "0": no teacher id and no paging values.
		params.put("acl", "0");

		JsonRequestPost jsonRequestPost = new JsonRequestPost("http://203.0.113.10/Knowledge/getPublicKnowledge.php",
				params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject obj) {
						Log.i("TAG", "getStudentInfoByJR------response = " + obj.toString());
						// isSuccess starts false, so a reply without that key takes the no-records
						// branch.
						boolean isSuccess = false;
						try {
							isSuccess = obj.getBoolean("isSuccess");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(false==isSuccess){
							tv_no_records.setVisibility(View.VISIBLE);
							lv_select.setVisibility(View.GONE);
						}else{
							try {
								// A row missing content keeps its title with empty content; a row
								// missing title keeps both empty. Such rows are still added. A
								// missing obj or row ends parsing, and whatever rows were read are
								// bound.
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
						Log.i("TAG", "getStudentInfoByJR------error = " + error.getMessage());
						ToastUtil.show(context, "error--" + error.getMessage());
					}
				});
		MyApplication.getInstance().getRequestQueue().add(jsonRequestPost);
		Log.i("Dev", "getStudentInfoByJR exit...");
	}
	
	private void initListView() {
		// Zero parsed rows hides the list and shows the no-records text.
		if (listInfo.size() == 0) {
			tv_no_records.setVisibility(View.VISIBLE);
			lv_select.setVisibility(View.GONE);
			return;
		}
		
		// The adapter is created once, wrapping listInfo directly.
		if (adapter == null) {
			adapter = new KnowdgeAdapter(context, listInfo);
			lv_select.setAdapter(adapter);
		}

		if (lv_select != null) {
			lv_select.onRefreshComplete();
		}

		lv_select.setOnItemClickListener(new OnListItemClickListener());
	}
	
	private void gotoKnowledgeDetail(String content,String title){
		Intent i = new Intent(this,KnowledgeDetail.class);
		i.putExtra("title", title);
		i.putExtra("content", content);
		this.startActivity(i);
	}
	
	/**
	 * 列表点击监听
	 * 
	 */
	private class OnListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			listInfo.get(position-1).getId();
			// position includes the pull-to-refresh list's header row, so it is reduced by one
			// before indexing listInfo; position 1 opens the first entry.
			gotoKnowledgeDetail(listInfo.get(position-1).getContent(),listInfo.get(position-1).getTitle());
		}
	}
	
		KnowdgeAdapter adapter;

}
