/*
 * Shows the teachers linked to the teacher_id passed in the launching Intent and offers actions on
 * each row. onCreate reads the id in initUI, then getTeacherInfoByJR posts a query through the
 * app's shared Volley queue. On success, each row is parsed by Gson into a TeacherBean, its photo
 * is rewritten to a server file path, and the bean is appended to listInfo, which initListView
 * binds to the list. Tapping a row opens a dialog that places a call or sends a colleague, partner
 * or delete request, each tagged with the same teacher_id.
 */
package com.android.cuncaoxin.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.adapter.TeacherAdapter;
import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.base.ParentActivity;
import com.android.cuncaoxin.bean.TeacherBean;
import com.android.cuncaoxin.util.ToastUtil;
import com.android.cuncaoxin.volley.JsonRequestPost;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.inmite.android.lib.dialogs.IListDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用途　：　查看学生老师的详细信息和扩展功能
 */
public class TeacherActivity extends ParentActivity implements PullToRefreshBase.OnRefreshListener2,IListDialogListener {
    private static final String TAG = "YanZi_TeacherActivity";
    /**
     * Pull-to-refresh list; initUI puts it in pull-up-only mode and then disables pulling, so
     * neither refresh callback fires unless pulling is turned back on.
     */
    PullToRefreshListView lv_select;
    TeacherAdapter adapter;
    TextView tv_no_records,tv_loading;
    /**
     * Shared by the loader, the adapter and the row dialog; the adapter is built on this same
     * list, so removals followed by notifyDataSetChanged show up on screen.
     */
    List<TeacherBean> listInfo = new ArrayList<TeacherBean>();
    int Total_Cnt = 0;
    /**
     * Null until initUI copies it from the Intent; every request below sends it, so initUI must
     * run before any of them.
     */
    String teacher_id;
    TeacherBean teacherbean =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher);
        // initUI must run before getTeacherInfoByJR, because the request reads teacher_id and the
        // response handler touches the views looked up there.
        initData();
        initUI();
        getTeacherInfoByJR();
    }

    /**
     * 初始化UI控件
     * */
    @Override
    protected void initUI() {
        teacher_id = getIntent().getStringExtra("teacher_id");
        tv_no_records = (TextView) findViewById(R.id.tv_no_records);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        lv_select = (PullToRefreshListView) findViewById(R.id.lv_select);
        // Only the pull-up label proxy (false, true) is customised below, matching this mode.
        lv_select.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        lv_select.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "加载中…");// 刷新时
        lv_select.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉加载更多…");// 上拉时显示的提示
        lv_select.getLoadingLayoutProxy(false, true).setReleaseLabel(
                "放开加载…");// 上拉达到一定距离时，显示的提示

        lv_select.setOnRefreshListener(this);
        // The loading text stays visible as the empty view until an adapter with rows is set.
        lv_select.setEmptyView(findViewById(R.id.tv_loading));
        lv_select.setPullToRefreshEnabled(false);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase refreshView) {
        // Both callbacks issue the same request; page is fixed at "1", so rows from a repeat call
        // are appended to listInfo.
        getTeacherInfoByJR();
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        getTeacherInfoByJR();
    }
    /**
     * Builds and enqueues the request on a new thread; the network call and the callbacks are then
     * handled by the Volley queue, not this thread.
     */
    public void getTeacherInfoByJR() {
        new Thread() {
            public void run() {
                Log.i("YanZi", "getTeacherInfoByJR enter...");
                Map<String, String> params = new HashMap<String, String>();
                // Always asks for the first page of 20 rows; no page counter is kept.
                params.put("page", "1");
                params.put("row", "20");
                params.put("teacher_id", teacher_id);
                JsonRequestPost request = new JsonRequestPost("http://203.0.113.10/Teacher/getAllMyAddTeachers.php",
                        params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "getTeacherInfoByJR------response = " + response.toString());
                        boolean isSuccess = false;
                        try {
                            // If the key is missing, the JSONException leaves isSuccess false, so
                            // the no-records view is shown.
                            isSuccess = response.getBoolean("isSuccess");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!isSuccess) {
                            tv_no_records.setVisibility(View.VISIBLE);
                            lv_select.setVisibility(View.GONE);
                        } else {
                            try {
                                // A JSONException partway through keeps the rows already added,
                                // and initListView still runs with them.
                                JSONObject object = response.getJSONObject("obj");
                                Total_Cnt = object.getInt("total");
                                JSONArray rows = object.getJSONArray("rows");
                                for (int i = 0; i < rows.length(); i++) {
                                    String photo = rows.getJSONObject(i).getString("photo");
                                    // 只取照片路径的最后20个字符作为文件名
                                    if(photo.length()>=20){
                                        photo = "http://203.0.113.10//file_upload//"+photo.substring(photo.length() - 20, photo.length());
                                    }else{
                                        photo = "http://203.0.113.10//file_upload//";
                                    }
                                    Gson gson = new Gson();
                                    // Gson fills the bean from the row's JSON field names; the
                                    // photo field is then overwritten with the rebuilt path.
                                    teacherbean = gson.fromJson(rows.getJSONObject(i).toString(), TeacherBean.class);
                                    teacherbean.setPhoto(photo);
                                    listInfo.add(teacherbean);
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
                        Log.i(TAG, "getTeacherInfoByJR------error = " + error.getMessage());
                        ToastUtil.show(context,
                                "error--" + error.getMessage());
                    }
                });
                // Volley delivers responses on the main thread by default, which is why the
                // listeners update views directly.
                MyApplication.getInstance().getRequestQueue().add(request);
            }

            ;
        }.start();
    }
    private void initListView() {

        // Also reached when the server reports success but returns no rows.
        if (listInfo.size() == 0) {
            tv_no_records.setVisibility(View.VISIBLE);
            lv_select.setVisibility(View.GONE);
        } else {
            // The adapter is created only on the first non-empty load; later loads only append to
            // listInfo.
            if (adapter == null) {
                adapter = new TeacherAdapter(context, listInfo);
                lv_select.setAdapter(adapter);
            }
            if (lv_select != null) {
                // Ends the pull-up loading indicator started by a refresh gesture.
                lv_select.onRefreshComplete();
            }
            lv_select.setOnItemClickListener(new OnListItemClickListener());
        }
    }
    private class OnListItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // 列表带有头部，位置需减一
            listInfo.get(position-1).getId();
            showTeacherFuctionDialog(position-1);
        }
    }
    private void showTeacherFuctionDialog(final int index){

        // The order of these labels fixes the which values 0–3 handled in the switch below.
        String []functions =new String[]{"打电话给他/她","转为我的同事","转为我的搭档","删除资料"};
        Dialog alertDialog = new AlertDialog.Builder(this).
                setTitle(listInfo.get(index).getName()).
                setItems(functions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which){
                            case 0:{
                                // ACTION_CALL dials immediately rather than opening the dialer, so
                                // the app needs the CALL_PHONE permission.
                                Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel://"+listInfo.get(index).getTel()));
                                startActivity(intent);
                                break;
                            }
                            case 1:TurnToMyColleague(listInfo.get(index).getId());break;
                            case 2:TurnToMyPartner(listInfo.get(index).getId());break;
                            case 3:
                                // The row is removed locally right after the request is queued,
                                // without waiting for the server; the toast later reports the
                                // server's own result.
                                deleteTeacher(listInfo.get(index).getId());
                                listInfo.remove(index);// 删除数组中的数据
                                adapter.notifyDataSetChanged();
                                break;
                            default:break;
                        }
                    }
                }).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).create();
        alertDialog.show();
    }
    /**
     * Sends the chosen row's id as teacher_id2 together with this screen's teacher_id; the reply
     * only produces a toast and does not change listInfo.
     */
    private void TurnToMyPartner(String teacher_id2) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("teacher_id2", teacher_id2);
        params.put("teacher_id",teacher_id);
        JsonRequestPost request = new JsonRequestPost("http://203.0.113.10/Teacher/addToMyPartner.php",
            params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i(TAG, "getTeacherInfoByJR------response = " + response.toString());
                    boolean isSuccess = false;
                    try {
                        // This endpoint's reply is read under the key "sucess", unlike the
                        // "isSuccess" key used by the list and delete replies; if the key is
                        // absent, the failure toast is shown.
                        isSuccess = response.getBoolean("sucess");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isSuccess) {
                        Toast.makeText(TeacherActivity.this,"转为我的搭档成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TeacherActivity.this,"转为我的搭档失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(TAG, "getTeacherInfoByJR------error = " + error.getMessage());
                    ToastUtil.show(context,
                            "error--" + error.getMessage());
                }
            });
        MyApplication.getInstance().getRequestQueue().add(request);
        Log.i("YanZi", "getTeacherInfoByJR exit...");
    }
    @Override
    public void onListItemSelected(String value, int number) {

    }

    /**
     * Same request shape as TurnToMyPartner, against the colleagues endpoint; network failures
     * show a fixed "网络错误" toast instead of the Volley message.
     */
    private void TurnToMyColleague(String teacher_id2) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("teacher_id2", teacher_id2);
        params.put("teacher_id", teacher_id);
        JsonRequestPost request = new JsonRequestPost("http://203.0.113.10/Teacher/addToMyColleagues.php",
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "getTeacherInfoByJR------response = " + response.toString());
                boolean isSuccess = false;
                try {
                    isSuccess = response.getBoolean("sucess");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isSuccess) {
                    Toast.makeText(TeacherActivity.this,"转为我的同事成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TeacherActivity.this,"转为我的同事失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(context,
                        "网络错误");

            }
        });
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 删除老师的接口实现
     */
    private void deleteTeacher(String teacher_id2) {
        Map<String, String> params = new HashMap<String, String>();
        // The id to delete is sent as del_teacher_id, while teacher_id identifies the current
        // teacher.
        params.put("del_teacher_id", teacher_id2);
        params.put("teacher_id",teacher_id);
        JsonRequestPost request = new JsonRequestPost("http://203.0.113.10/Teacher/deleteMyTeacher.php",
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean isSuccess = false;
                try {
                    isSuccess = response.getBoolean("isSuccess");
                    // The message is read and discarded; isSuccess is already set by then, so a
                    // missing msg still leaves a success reply reported as success.
                    response.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isSuccess) {
                    Toast.makeText(TeacherActivity.this,"删除成功",Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(TeacherActivity.this,"删除失败",Toast.LENGTH_LONG).show();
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
