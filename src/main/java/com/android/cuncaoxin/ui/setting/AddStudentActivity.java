/*
 * Collects a new student's details from a form, checks the required fields in order, and posts
 * them with the teacher id to the server through the app-wide request queue. The birthday comes
 * from a date-picker dialog fragment that writes straight back into this activity's birthday view.
 * A successful reply opens MainActivity with the same teacher id and closes this screen. A failed
 * reply or a network error only shows a toast, so the form stays filled for another try. initUI
 * must run after setContentView, since every view lookup depends on the inflated layout.
 */
package com.android.cuncaoxin.ui.setting;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.base.ParentActivity;
import com.android.cuncaoxin.ui.MainActivity;
import com.android.cuncaoxin.volley.JsonRequestPost;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddStudentActivity extends ParentActivity {
	
	private static final String TAG = "YanZi_AddStudentActivity";
	 Button btn_back;
	 Button commit;
	 TextView tv_title;
	EditText  etname, etstuno, etage, fatherTel, motherTel, grandFatherTel, grandMotherTel;
	TextView etBirthday;
	Spinner sex;
	 
	
	/**
	 * Taken from the launching intent; it is sent with the new student and passed on to
	 * MainActivity, so a missing extra leaves it null in both places.
	 */
	String teacher_id;
	/**
	 * Gender text sent to the server: spinner position 0 maps to the first value, and any other
	 * position maps to the second.
	 */
	String sexString = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_student);
		
		initUI();
	}

	@Override
	protected void initUI() {
		
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});
		
		teacher_id = getIntent().getStringExtra("teacher_id");
		sex = (Spinner)findViewById(R.id.spinner_sex);
		// Only the spinner's initial selection is read here; the value is read again when commit
		// is pressed, so a later change in the spinner still reaches the request.
		int sexnum = sex.getSelectedItemPosition();
		if (sexnum == 0) 
			sexString = "男";
		else 
			sexString = "女";
		etstuno = (EditText)findViewById(R.id.et_stu_no);
		btn_back = (Button)findViewById(R.id.btn_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("添加学生");
		etname = (EditText)findViewById(R.id.et_name);
		etage = (EditText)findViewById(R.id.et_age);
		motherTel = (EditText)findViewById(R.id.et_phone_mother);
		fatherTel = (EditText)findViewById(R.id.et_phone_father);
		grandMotherTel = (EditText)findViewById(R.id.et_phone_grand_mother);
		grandFatherTel = (EditText)findViewById(R.id.et_phone_grand_father);
		etBirthday = (TextView)findViewById(R.id.et_birthday);
		etBirthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showDatePickerDialog();
			}
		});
		commit = (Button)findViewById(R.id.btn_auto);
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order: student number, birthday, name, age. The first one
				// that fails shows its toast and nothing is sent. A field counts as filled when it
				// is non-empty and not exactly one space, so two spaces pass. The four phone
				// fields are never checked and are sent even when empty.
				if (!etstuno.getText().toString().equals(" ")&&(etstuno.getText().toString().length() > 0)) {
					// The birthday view keeps its prompt text until onDateSet replaces it, so
					// matching that text means no date has been picked yet.
					if (etBirthday.getText().toString().equals("选择学生生日")) {
						Toast.makeText(AddStudentActivity.this, "请选择学生生日", Toast.LENGTH_SHORT).show();
					}
					else {
						if (!etname.getText().toString().equals(" ")&&(etname.getText().toString().length() > 0)) {
							if (!etage.getText().toString().equals(" ")&&(etage.getText().toString().length() > 0)) {
								// read the gender currently chosen in the spinner
								sexString = sex.getSelectedItemPosition() == 0 ? "男" : "女";
								// The parameter map and request are built on a new thread and then
								// handed to the shared queue, which sends them; the thread ends as
								// soon as the request is queued.
								new Thread() {
										
											 public void run() {
														 	// Field values are read when the thread runs, not at
														 	// the moment of the click.
														 	Map<String, String> params=new HashMap<String, String>();
														 	params.put("teacher_id", teacher_id);
														 	params.put("name", etname.getText().toString());
														 	params.put("age", etage.getText().toString());	
														 	params.put("id", etstuno.getText().toString());
														 	params.put("sex", sexString);
														 	params.put("birthday", etBirthday.getText().toString());
														 	params.put("MomTel", motherTel.getText().toString());
														 	params.put("FathTel", fatherTel.getText().toString());
														 	params.put("GMomTel", grandMotherTel.getText().toString());
														 	params.put("GFatTel", grandFatherTel.getText().toString());
															// The keys must match what the server script reads;
															// the student number goes out under id.
															JsonRequestPost request = new JsonRequestPost("http://203.0.113.10/set/addStu.php", params,
																new Response.Listener<JSONObject>() {

																	@Override
																	public void onResponse(
																			JSONObject response) {
																		// If isSuccess is missing or not a boolean, the
																		// exception is printed and the flag stays false, so
																		// the reply is treated as a failure.
																		boolean isSuccess = false;
																		try {
																			isSuccess = response.getBoolean("isSuccess");
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																		// back to MainActivity only once the server has added the student
																		if (!isSuccess) {
																			Toast.makeText(AddStudentActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
																			return;
																		}
																		// The teacher id is forwarded so MainActivity opens
																		// for the same teacher; finish() removes this form
																		// from the back stack.
																		Intent intent = new Intent(AddStudentActivity.this, MainActivity.class);
																		intent.putExtra("teacher_id", teacher_id);
																		startActivity(intent);
																		finish();
																	}
														 	
									        					}, new Response.ErrorListener() {
									        						@Override
									        						public void onErrorResponse(VolleyError error) {
									        							// Network or parse failures only log and show a
									        							// toast; the activity stays open with its inputs.
									        							Log.i(TAG, "addStudentByString-------onErrorResponse = " + error.getMessage());
									        							Toast.makeText(AddStudentActivity.this, "error--" + error.getMessage(), Toast.LENGTH_SHORT).show();
									        						}
									        					}
															);
											
									        				// 将请求加入全局队列中
									        				MyApplication.getInstance().getRequestQueue().add(request);
														
												}}.start();
									}
									else Toast.makeText(AddStudentActivity.this, "请输入学生年龄", Toast.LENGTH_SHORT).show();
							}
						else Toast.makeText(AddStudentActivity.this, "请输入学生姓名", Toast.LENGTH_SHORT).show();
						}
				}
				else Toast.makeText(AddStudentActivity.this, "请输入孩子学号", Toast.LENGTH_SHORT).show();

			}

		});
	}
	    public void showDatePickerDialog(){
	        DatePickerFragment datePicker = new DatePickerFragment();
	        datePicker.show(getFragmentManager(),"datePicker");
	    }

	    @SuppressLint("NewApi")
		public static class DatePickerFragment extends DialogFragment
	    implements DatePickerDialog.OnDateSetListener
	    {
	        @Override
	        public Dialog onCreateDialog(Bundle savedInstanceState){
	            // The dialog starts on the current date, read fresh each time the dialog is
	            // created.
	            final 	Calendar c = Calendar.getInstance();
	            int year = c.get(Calendar.YEAR);
	            int month = c.get(Calendar.MONTH);
	            int day = c.get(Calendar.DAY_OF_MONTH);
	            return new DatePickerDialog(getActivity(), this, year, month, day);
	        }
	        
	        @Override
	        public void onDateSet(DatePicker view, int year, int month, int day) {
	        	// DatePicker months count from 0, so one is added before display; for example,
	        	// month 8 is shown as 9. Day and month get no zero padding. The cast means this
	        	// fragment works only when it is hosted by AddStudentActivity.
	        	Log.e("date", year+" "+month+" "+day);
	        	((AddStudentActivity) getActivity()).etBirthday.setText(year+"-" +(month+1) +"-" +day +"");
	        }	

	    }

}
