/*
 * Shows five rating bars and a free-text field for one student, then posts the five scores and the
 * text. Each bar's change listener copies its progress into a fixed index of score. Commit builds
 * the form on a background thread and queues a Volley POST. A successful reply closes the screen;
 * a failed one shows a toast and leaves it open.
 */
package com.android.cuncaoxin.ui.student;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends ParentActivity {
	
	Button btn_back;
	TextView tv_title;
    Button btn_commit;
	RatingBar rbtn_study,rbtn_mood,rbtn_eat,rbtn_sleep,rbtn_live;
	/**
	 * Index order: 0 study, 1 mood, 2 eat, 3 sleep, 4 live. An untouched bar leaves its entry at
	 * 0.
	 */
	int[] score = new int[5];
    EditText otherwords;
    String otherWords;
	String stu_id,teacher_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initUI();
	}

	/**
	 * Receives clicks for the back button, which registers the activity itself as its listener in
	 * initUI.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){ 
        case R.id.btn_back: 
             exit();
             break;
		}
	}

	@Override
	protected void initUI() {
		// Both ids come from the starting intent's extras, which must be present.
		stu_id = getIntent().getExtras().getString("stu_id");
		teacher_id = getIntent().getExtras().getString("teacher_id");
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("点评");
		rbtn_study = (RatingBar)findViewById(R.id.rbtn_study);
		rbtn_mood = (RatingBar)findViewById(R.id.rbtn_mood);
		rbtn_eat = (RatingBar)findViewById(R.id.rbtn_eat);
		rbtn_sleep = (RatingBar)findViewById(R.id.rbtn_sleep);
		rbtn_live = (RatingBar)findViewById(R.id.rbtn_live);
		otherwords = (EditText)findViewById(R.id.et_other_words);


		// With max 100, getProgress reports 0 to 100 instead of star counts. If a bar shows five
		// stars, a rating of 3 reads as progress 60.
		rbtn_study.setMax(100);
		rbtn_eat.setMax(100);
		rbtn_live.setMax(100);
		rbtn_mood.setMax(100);
		rbtn_sleep.setMax(100);

		rbtn_study.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Stores the integer progress rather than the float rating, so the server receives
				// the 0 to 100 scale.
				CommentActivity.this.score[0] = ratingBar.getProgress();
			}
		});
		rbtn_mood.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				CommentActivity.this.score[1] = ratingBar.getProgress();
			}
		});
		rbtn_eat.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				CommentActivity.this.score[2] = ratingBar.getProgress();
			}
		});
		rbtn_sleep.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			    CommentActivity.this.score[3] = ratingBar.getProgress();
			}
		});
		rbtn_live.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			    CommentActivity.this.score[4] = ratingBar.getProgress();
			}
		});

		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(){
                    @Override
                    public void run() {
                        // The text is read when commit is pressed, not as it is typed.
                        otherWords = otherwords.getText().toString();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("stu_id", stu_id);
                        // The form keys are sent exactly as spelled; each score goes as its
                        // decimal string, for example "60".
                        params.put("study", String.valueOf(score[0]));
						params.put("mood", String.valueOf(score[1]));
						 params.put("eatting", String.valueOf(score[2]));
						 params.put("sleeping", String.valueOf(score[3]));
						 params.put("commucation", String.valueOf(score[4]));
						params.put("detail", otherWords);

						JsonRequestPost request = new JsonRequestPost("http://203.0.113.10/student/setTodayComment.php", params,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // Starts false, so a missing isSuccess key or a parse
                                        // error counts as a failure.
                                        boolean isSuccess = false;
                                        try {
                                            response.getString("msg");
                                            isSuccess = response.getBoolean("isSuccess");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // On failure the screen stays open with its ratings
                                        // intact, so commit can be pressed again.
                                        if (isSuccess == false) {
                                            Toast.makeText(CommentActivity.this, "评分失败", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(CommentActivity.this, "评分成功", Toast.LENGTH_LONG).show();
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
                        // add only queues the request, so the log line below runs before any reply
                        // arrives.
                        MyApplication.getInstance().getRequestQueue().add(request);
                        Log.i("Kelo", "getStudentInfoByJR exit...");
                    }
                }.start();
                }
            });

	}

}
