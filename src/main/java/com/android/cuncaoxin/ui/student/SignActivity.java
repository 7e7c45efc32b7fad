/*
 * Records who signed a student in: one of four fixed relatives chosen by checkbox, or a free-typed
 * name. The OK button sends the student id, teacher id and chosen label in a POST. Tapping the
 * edit view sets DialogUtil's static type and title and shows EditDialogFragment. The positive
 * button callback then copies the entered text into other, which is the label sent when the
 * "other" box is checked.
 */
package com.android.cuncaoxin.ui.student;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.base.ParentActivity;
import com.android.cuncaoxin.util.DialogUtil;
import com.android.cuncaoxin.util.ToastUtil;
import com.android.cuncaoxin.volley.JsonRequestPost;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xuncaoxin.widget.EditDialogFragment;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends ParentActivity implements ISimpleDialogListener{
	
	Button btn_back;
	Button btn_ok;
    TextView edit;
	TextView other;
	CheckBox cb_father,cb_mother,cb_grand_father,cb_grand_mother,cb_other;
	TextView tv_title;
	String checkResult,stu_id,teacher_id;
	String stu_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		initUI();
	}

	@Override
	protected void initUI() {
		// Both ids come from the starting intent's extras, which must be present.
		stu_id = getIntent().getExtras().getString("stu_id");
		teacher_id = getIntent().getExtras().getString("teacher_id");
		btn_back = (Button)findViewById(R.id.btn_back);
		 btn_back.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                SignActivity.this.exit();
             }
             });
		 other =(TextView)findViewById(R.id.other);
		 // The view with id cb_other is the tappable text that opens the name dialog; the checkbox
		 // field cb_other is bound to cb_grand_other instead.
		 edit =(TextView)findViewById(R.id.cb_other);
		 edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showNameDialog();
			}
		});

		btn_ok = (Button)findViewById(R.id.btn_ok);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("签到");
		cb_father = (CheckBox)findViewById(R.id.cb_father);
		cb_mother = (CheckBox)findViewById(R.id.cb_mother);
		cb_grand_father = (CheckBox)findViewById(R.id.cb_grand_father);
		cb_grand_mother = (CheckBox)findViewById(R.id.cb_grand_mother);
		cb_other = (CheckBox)findViewById(R.id.cb_grand_other);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				new Thread(){
                    @Override
                    public void run(){
                        // The first checked box in this fixed order wins: with father and mother
                        // both checked, only the father's label is sent. If nothing is checked, an
                        // empty string is sent.
                        if (cb_father.isChecked()) checkResult = "爸爸";
						else if(cb_mother.isChecked()) checkResult = "妈妈";
						else if(cb_grand_father.isChecked()) checkResult = "爷爷";
						else if(cb_grand_mother.isChecked()) checkResult = "奶奶";
						else if(cb_other.isChecked()) checkResult = other.getText().toString();
						else checkResult = "";
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("stu_id", stu_id);
                        params.put("teacher_id", teacher_id);
                        params.put("jiazhang", checkResult);

						JsonRequestPost request = new JsonRequestPost("http://203.0.113.10/student/setTodaySignIn.php", params,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        boolean isSuccess = false;
                                        try {
                                            response.getString("msg");
                                            // Reads the key isSucess as spelled here. A reply
                                            // without that key throws, leaving isSuccess false, so
                                            // the failure toast shows.
                                            isSuccess = response.getBoolean("isSucess");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (isSuccess == false) {
                                            Toast.makeText(SignActivity.this, "签到失败", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(SignActivity.this, "签到成功", Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.i("TAG", "getStudentInfoByJR------error = " + error.getMessage());
                                ToastUtil.show(context, "error--" + error.getMessage());
                            }
                        });
                        // The request is queued asynchronously; the reply listeners run later, and
                        // success closes the screen.
                        MyApplication.getInstance().getRequestQueue().add(request);
                        Log.i("Kelo", "getStudentInfoByJR exit...");
                    }
                }.start();
			}
			
		});
		
		
	}
	/**
	 * DialogUtil is configured before the fragment is shown, and SetName is the same code
	 * onPositiveButtonClicked checks.
	 */
	private void showNameDialog() {
        DialogUtil.setDialogType(DialogUtil.SetName);
        DialogUtil.setTitle("名字");
        EditDialogFragment.show(this);
    }
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		 // Only the name dialog's confirmation is handled; other request codes are ignored.
		 if (requestCode == DialogUtil.SetName) {
		        other.setText(DialogUtil.getEditStr());
		        // clear is called only after the entered text has been copied into other, so that
		        // order must be kept.
		        DialogUtil dialogUtil = new DialogUtil();
		        dialogUtil.clear();
		    }
	}
	/**
	 * Cancel and neutral do nothing, so other keeps any name set earlier.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}

}
