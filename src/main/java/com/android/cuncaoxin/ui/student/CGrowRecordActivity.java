/*
 * Collects up to nine photos, each with its own caption, plus a summary text for one student, then
 * uploads every photo file and posts the upload results, captions, summary and the student and
 * teacher ids as one form. The add-photo button opens a camera or gallery list dialog. The picked
 * image arrives in onActivityResult, which reveals the row at index slot and stores the file in
 * pic at that same index. Commit starts a background thread that fills result and desStrings from
 * pic and the caption fields, then calls InsertGrowRecord, which queues a Volley POST whose reply
 * closes the screen.
 */
package com.android.cuncaoxin.ui.student;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.base.ParentActivity;
import com.android.cuncaoxin.util.GetPicUtil;
import com.android.cuncaoxin.util.HttpUtil;
import com.android.cuncaoxin.util.ToastUtil;
import com.android.cuncaoxin.volley.JsonRequestPost;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CGrowRecordActivity extends ParentActivity implements IListDialogListener{

	/**
	 * The image, linearLayout and description arrays share one index, so slot i means the i-th
	 * photo view, its row and its caption field.
	 */
	public ImageView[] image = new ImageView[9];
	LinearLayout[] linearLayout = new LinearLayout[9];
	EditText[] description = new EditText[9];
	TextView tv_title;
	public Button btn_back;
	public Button btn_commit;
	EditText Diadescription;
	String image_path = null;
	Bitmap[] bitmap = new Bitmap[9];
    File[] pic=new File[9];
	String stu_id,teacher_id;
	/**
	 * Path returned when the camera is started and read back in onActivityResult for request 0; a
	 * gallery pick overwrites it with the resolved file path.
	 */
	String tempPicPath;
	boolean issuccess = false;
	public Button bt_addpic;
	/**
	 * Index of the row the next picked photo fills, kept between 0 and 8; the add button advances
	 * it and onActivityResult writes into it.
	 */
	int slot = 0;
	/**
	 * The upload loop overwrites every entry with the value HttpUtil.uploadFile returns for that
	 * slot, and that value is sent as photoN.
	 */
	String[] result = {"没有记录","没有记录","没有记录","没有记录","没有记录","没有记录","没有记录","没有记录","没有记录"};
    /**
     * Caption per slot; the commit loop and InsertGrowRecord only touch indices 0 to 8, because
     * both follow pic.length.
     */
    String[] desStrings ={"无记录","无记录","无记录","无记录","无记录","无记录","无记录","无记录","无记录","无记录"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_record);
        // getExtras() must not be null here, so the starting intent has to carry extras with
        // stu_id.
        stu_id = getIntent().getExtras().getString("stu_id");
		teacher_id = getIntent().getStringExtra("teacher_id");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("成长记录");

		Diadescription = (EditText) findViewById(R.id.summary_text);
		bt_addpic = (Button) findViewById(R.id.add_pic);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CGrowRecordActivity.this.finish(); 
	          }
	        });
		btn_commit = (Button) findViewById(R.id.czjl_ok);
		btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each uploadFile call returns its result before the loop moves on, so the nine
                // uploads run in order off the main thread and InsertGrowRecord only sees a fully
                // filled result array.
                new Thread(){
                    @Override
                    public void run(){
                        for(int i=0;i<pic.length;i++) {
                            result[i]=HttpUtil.uploadFile("http://203.0.113.10/student/getpic.php", pic[i]);
                            desStrings[i] = description[i].getText().toString();
                        }
                        InsertGrowRecord();
                    }
                }.start();
				// Runs as soon as the thread starts, without waiting for the uploads or the server
				// reply.
				CGrowRecordActivity.this.finish();
            }
        });

		image[0] = (ImageView) findViewById(R.id.image1);
		image[1] = (ImageView) findViewById(R.id.image2);
		image[2] = (ImageView) findViewById(R.id.image3);
		image[3] = (ImageView) findViewById(R.id.image4);
		image[4] = (ImageView) findViewById(R.id.image5);
		image[5] = (ImageView) findViewById(R.id.image6);
		image[6] = (ImageView) findViewById(R.id.image7);
		image[7] = (ImageView) findViewById(R.id.image8);
		image[8] = (ImageView) findViewById(R.id.image9);

        linearLayout[0] = (LinearLayout) findViewById(R.id.diyige_layout);
        linearLayout[1] = (LinearLayout) findViewById(R.id.dierge_layout);
        linearLayout[2] = (LinearLayout) findViewById(R.id.disange_layout);
        linearLayout[3] = (LinearLayout) findViewById(R.id.disige_layout);
        linearLayout[4] = (LinearLayout) findViewById(R.id.diwuge_layout);
        linearLayout[5] = (LinearLayout) findViewById(R.id.diliuge_layout);
        linearLayout[6] = (LinearLayout) findViewById(R.id.diqige_layout);
        linearLayout[7] = (LinearLayout) findViewById(R.id.dibage_layout);
        linearLayout[8] = (LinearLayout) findViewById(R.id.dijiuge_layout);

        description[0] = (EditText) findViewById(R.id.explain_editText1);
        description[1] = (EditText) findViewById(R.id.explain_editText2);
        description[2] = (EditText) findViewById(R.id.explain_editText3);
        description[3] = (EditText) findViewById(R.id.explain_editText4);
        description[4] = (EditText) findViewById(R.id.explain_editText5);
        description[5] = (EditText) findViewById(R.id.explian_editText6);
        description[6] = (EditText) findViewById(R.id.explian_editText7);
        description[7] = (EditText) findViewById(R.id.explain_editText8);
        description[8] = (EditText) findViewById(R.id.explain_editText9);
		bt_addpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog does not block, so the slot check below runs before any pick returns.
				// The first press keeps slot 0 because row 0 is still hidden; once that photo is
				// shown, the next press moves slot to 1.
				showPictureSelectDialog();
				// the ninth slot is the last: a further pick replaces its photo
				if (slot < 8 && image[slot].isShown()) {
					slot++;
				}
			}
		});
		
	}

	private void showPictureSelectDialog() {
		ListDialogFragment
				.createBuilder(context, getSupportFragmentManager())
				.setTitle("添加图片").setCancelButtonText("取消")
				.setItems(new String[] { "照相机", "图库" }).show();
	}

	@Override
	public void onListItemSelected(String value, int number) {
		// number is the item position in the dialog list: 0 is the camera, 1 is the gallery.
		switch (number) {
		case 0:

			tempPicPath = GetPicUtil.getInstance(this).startCaptureFromCamera();
			break;
		case 1:

			GetPicUtil.getInstance(this).startCaptureFromGallery();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The row is made visible before the result code is checked, so a cancelled pick also
        // reveals it, and the next add press then advances slot.
        linearLayout[slot].setVisibility(View.VISIBLE);
		super.onActivityResult(requestCode, resultCode, data);

		// request code 0: camera capture, 1: gallery selection
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			// For a camera shot, the path returned after drawing into the slot's view becomes that
			// slot's file.
			image_path = GetPicUtil.getInstance(this).updateViewAfterCapture(image[slot], tempPicPath);
			pic[slot]=new File(image_path);

		} else if (requestCode == 1
				&& resultCode == Activity.RESULT_OK) {
		    // For a gallery pick, the file path is resolved from the returned intent before the
		    // view is updated.
		    tempPicPath = GetPicUtil.getInstance(this).resolvePathAfterGallerySelect(data);
			GetPicUtil.getInstance(this).updateViewAfterCapture(image[slot], tempPicPath);
			pic[slot]=new File(tempPicPath);
		}
	}

	/**
	 * Builds keys photo0 to photo8 and photoDescription0 to photoDescription8 from the parallel
	 * arrays, plus the summary and both ids.
	 */
	private void InsertGrowRecord() {
		Map<String, String> params = new HashMap<String, String>();
		for(int i=0;i<pic.length;i++){
			params.put("photoDescription" + i, desStrings[i]);
			params.put("photo" + i, result[i]);
		}
		params.put("description", Diadescription.getText().toString());
		params.put("stu_id", stu_id);
		params.put("teacher_id", teacher_id);

		JsonRequestPost request = new JsonRequestPost("http://203.0.113.10/student/setGroupRemark.php", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Starts false, so a reply without isSuccess, or one that fails to parse,
						// is treated as a failure; both branches close the screen after the toast.
						boolean isSuccess = false;
						try {
							response.getString("msg");
							isSuccess = response.getBoolean("isSuccess");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (isSuccess == false) {
                            Toast.makeText(CGrowRecordActivity.this,"插入失败",Toast.LENGTH_SHORT).show();
							CGrowRecordActivity.this.finish();
						} else {
							Toast.makeText(CGrowRecordActivity.this,"插入成功",Toast.LENGTH_LONG).show();
							CGrowRecordActivity.this.finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or server errors only show a toast and leave the screen open.
						ToastUtil.show(context, "error--" + error.getMessage());
					}
				});
		MyApplication.getInstance().getRequestQueue().add(request);
	}
}
