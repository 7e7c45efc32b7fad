/*
 * Shows and edits a teacher's account profile. Startup reads the teacher id from the launching
 * intent, wires the views and posts a profile request through the application's Volley queue; the
 * reply fills the text fields and spinners from the first returned row. Name, kindergarten and
 * signature are edited through static DialogUtil state and EditDialogFragment, and the typed text
 * comes back in onPositiveButtonClicked. A camera or gallery picture is previewed and uploaded on
 * a worker thread that stores the server's answer in photopath. Saving waits for that upload
 * thread, then posts every field in one request.
 */
package com.android.cuncaoxin.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.base.ParentActivity;
import com.android.cuncaoxin.ui.MainActivity;
import com.android.cuncaoxin.util.DialogUtil;
import com.android.cuncaoxin.util.GetPicUtil;
import com.android.cuncaoxin.util.HttpUtil;
import com.android.cuncaoxin.util.ToastUtil;
import com.android.cuncaoxin.volley.JsonRequestPost;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xuncaoxin.widget.CircleImageView;
import com.android.xuncaoxin.widget.EditDialogFragment;

import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends ParentActivity implements IListDialogListener, ISimpleDialogListener {
    /**
     * Text views edited through the shared dialog; their current text is what the save request
     * sends.
     */
    TextView kindergarten, name, signature;
    RelativeLayout layout_kindergarten, layout_photo, layout_signature, layout_name, layout_changepwd;
    Button btn_back, btn_save, exit;
    TextView tv_title;
    CircleImageView iv_photo;
    /**
     * Hands the stored photo path from the profile reply to the code that loads the avatar; it is
     * assigned after the fetch has started.
     */
    Handler mHandler;
    /**
     * The picture file chosen last, which the upload thread sends.
     */
    File pic;
    /**
     * The most recent upload thread; the save thread joins it so the photo value is final before
     * it is sent.
     */
    Thread upload;

    Spinner sexSpinner, citySpinner;

    /**
     * Written by three paths: the handler, the upload thread and the save thread's read. The value
     * sent is the newest upload answer, or else the trimmed stored path, or null if neither has
     * run.
     */
    String photopath;

    /**
     * Receives the path returned by the preview update; the shown code never reads it again.
     */
    String image_path_1 = "";
    /**
     * Path of the picture to upload; camera capture sets it when it starts, and gallery selection
     * sets it only when the result arrives.
     */
    String tempPicPath = "";
    /**
     * Comes from the launching intent's "teacher_id" extra, is sent with both server requests, and
     * is passed on to ChangePwdActivity.
     */
    String teacher_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        initUI();
        getTeacherInfoByJR();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The bundle key must match the one used when the profile reply posts the message.
                photopath = msg.getData().getString("photoaddress");
                // Paths shorter than 20 characters are ignored and the avatar keeps its default.
                // Longer ones keep only their last 20 characters; a 35-character path drops its
                // first 15. The result is appended to the upload directory URL and loaded into the
                // round image.
                if (photopath.length() >= 20) {
                    photopath = photopath.substring(photopath.length() - 20, photopath.length());
                    HttpUtil.setPicture("http://203.0.113.10//file_upload//" + photopath, iv_photo);

                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from every view that registered this activity as its listener; the save
        // and exit buttons have their own anonymous listeners instead.
        switch (v.getId()) {
            case R.id.layout_photo:
                showPictureSelectDialog();
                break;
            case R.id.layout_name:
                showNameDialog();
                break;
            case R.id.layout_kindergarten:
                showKindergartenDialog();
                break;
            case R.id.layout_signature:
                showSignatureDialog();
                break;
            case R.id.layout_changepwd:
                changePwd();
                break;
            case R.id.btn_back:
                exit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initUI() {
        // Read first, because the fetch started right after initUI depends on it.
        teacher_id = getIntent().getStringExtra("teacher_id");
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的帐号");

        btn_save = (Button) findViewById(R.id.btn_right_top);
        btn_save.setVisibility(View.VISIBLE);
        btn_save.setText("保存");
        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                sendMessageToServer();
            }
        });
        exit=(Button)findViewById(R.id.btn_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(MyAccountActivity.this, MainActivity.class);
                //退出时清空任务并返回主界面
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        sexSpinner = (Spinner) findViewById(R.id.spinner_sex);
        citySpinner = (Spinner) findViewById(R.id.spinner_city);

        signature = (TextView) findViewById(R.id.tv_signature);
        name = (TextView) findViewById(R.id.tv_name);
        kindergarten = (TextView) findViewById(R.id.tv_kindergarten);
        layout_photo = (RelativeLayout) findViewById(R.id.layout_photo);
        layout_kindergarten = (RelativeLayout) findViewById(R.id.layout_kindergarten);
        layout_name = (RelativeLayout) findViewById(R.id.layout_name);
        layout_signature = (RelativeLayout) findViewById(R.id.layout_signature);
        layout_changepwd = (RelativeLayout) findViewById(R.id.layout_changepwd);

        layout_changepwd.setOnClickListener(this);
        layout_photo.setOnClickListener(this);
        layout_kindergarten.setOnClickListener(this);
        layout_signature.setOnClickListener(this);
        layout_name.setOnClickListener(this);

        iv_photo = (CircleImageView) findViewById(R.id.iv_photo);
    }

    /**
     * All three edit dialogs work the same way. They write a type and a title into static
     * DialogUtil state before showing EditDialogFragment, so only one edit can be open at a time.
     */
    private void showSignatureDialog() {
        DialogUtil.setDialogType(DialogUtil.Signature);
        DialogUtil.setTitle("个性签名");
        EditDialogFragment.show(this);
    }

    private void showKindergartenDialog() {
        DialogUtil.setDialogType(DialogUtil.Kindergarten);
        DialogUtil.setTitle("幼儿园名字");
        EditDialogFragment.show(this);
    }

    private void showNameDialog() {
        DialogUtil.setDialogType(DialogUtil.SetName);
        DialogUtil.setTitle("名字");
        EditDialogFragment.show(this);
    }


    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if (requestCode == DialogUtil.Signature) {
            signature.setText(DialogUtil.getEditStr());
            DialogUtil dialogUtil = new DialogUtil();
            dialogUtil.clear();
        } else if (requestCode == DialogUtil.Kindergarten) {
            kindergarten.setText(DialogUtil.getEditStr());
            DialogUtil dialogUtil = new DialogUtil();
            dialogUtil.clear();
        } else if (requestCode == DialogUtil.SetName) {
            name.setText(DialogUtil.getEditStr());
            DialogUtil dialogUtil = new DialogUtil();
            dialogUtil.clear();
        }
    }

    /**
     * Cancelling a dialog leaves the field unchanged.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Item positions matter: onListItemSelected treats index 0 as camera and index 1 as gallery.
     */
    private void showPictureSelectDialog() {
        ListDialogFragment
                .createBuilder(context, getSupportFragmentManager())
                .setTitle("添加图片").setCancelButtonText("取消")
                .setItems(new String[]{"照相机", "图库"}).show();
    }

    @Override
    public void onListItemSelected(String value, int number) {
        switch (number) {
            case 0:// camera
                // The camera path is known before capture, so it is stored now and used again when
                // the result comes back.
                tempPicPath = GetPicUtil.getInstance(this)
                        .startCaptureFromCamera();
                break;
            case 1:// gallery
                GetPicUtil.getInstance(this).startCaptureFromGallery();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request code 0: camera capture (tempPicPath was set when it started), 1: gallery selection
        if ((requestCode == 0 || requestCode == 1)
                && resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                tempPicPath = GetPicUtil.getInstance(this).resolvePathAfterGallerySelect(data);
            }
            // Previews the picture in the avatar view before the upload begins, so the user sees
            // it at once.
            image_path_1 = GetPicUtil.getInstance(this).updateViewAfterCapture(iv_photo, tempPicPath);
            pic = new File(tempPicPath);
            // 以下是进行上传到服务器操作
            upload = new Thread() {
                @Override
                public void run() {
                    photopath = HttpUtil.uploadFile("http://203.0.113.10/student/getpic.php", pic);
                    Log.e("photopath", photopath);
                }
            };
            upload.start();

        }
    }

    /**
     * Uses a background thread because joining the upload thread can block for as long as the
     * transfer takes.
     */
    public void sendMessageToServer() {
        new Thread() {
            @Override
            public void run() {
                Log.i("AccountSync", "addStudentByString enter...");
                try {
                    // the photo path comes from the upload: wait until it has answered
                    if (upload != null) upload.join();
                } catch (InterruptedException e) {
                    // An interrupt while waiting abandons the save without sending anything.
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("teacher_id", teacher_id);
                // getSelectedItem is called on the spinners directly, so each one must have an
                // item selected.
                params.put("sex", sexSpinner.getSelectedItem().toString());
                params.put("city", citySpinner.getSelectedItem().toString());
                params.put("signature", signature.getText().toString());
                // Null if no upload ran and the profile reply never delivered a path of 20
                // characters or more.
                params.put("photo", photopath);
                params.put("kindergarten", kindergarten.getText().toString());
                params.put("name", name.getText().toString());


                String url1 = "http://203.0.113.10/set/updateTeacherInfo.php";
                JsonRequestPost request = new JsonRequestPost(url1,
                        params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // If either key is missing, the exception is only logged. success
                                // then stays false and a failure toast appears. If msg was missing
                                // too, the toast text ends in "null".
                                String msg = null;
                                boolean success = false;
                                try {
                                    msg = response.getString("msg");
                                    success = response.getBoolean("isSuccess");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (success)
                                    Toast.makeText(MyAccountActivity.this, "成功" + msg, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(MyAccountActivity.this, "失败" + msg, Toast.LENGTH_SHORT).show();

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors are only logged; the user gets no toast.
                        Log.e("cuowu", "addStudentByString-------onErrorResponse = " + error.getMessage());
                    }
                });

                MyApplication.getInstance().getRequestQueue().add(request);
                Log.i("AccountSync", "addStudentByString exit...");
            }
        }.start();
    }
    private void getTeacherInfoByJR() {
        new Thread() {
            @Override
            public void run() {
                // The lookup sends only the teacher id, and the reply is expected as obj.row with
                // at least one row.
                Map<String, String> params = new HashMap<String, String>();
                params.put("teacher_id", teacher_id);
                JsonRequestPost request = new JsonRequestPost(
                        "http://203.0.113.10/set/getTeacherInfo.php", params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                boolean isSuccess = false;
                                try {
                                    isSuccess = response.getBoolean("isSuccess");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (isSuccess) {
                                    try {
                                        JSONArray jsonArray = response.getJSONObject("obj")
                                                .getJSONArray("row");
                                        // Only the first row is used. An empty array or a missing
                                        // key throws, and the broad catch below turns that into a
                                        // stack trace; fields set before the failure keep their
                                        // new text.
                                        JSONObject teacherInfo = jsonArray
                                                .getJSONObject(0);
                                        kindergarten.setText(teacherInfo.getString("school"));
                                        signature.setText(teacherInfo.getString("signature"));
                                        name.setText(teacherInfo.getString("name"));

                                        // The first sex literal selects item 0, and any other
                                        // value selects item 1. The order depends on the spinner's
                                        // entries in the layout.
                                        if (teacherInfo.getString("sex").equals("男")) {
                                            sexSpinner.setSelection(0);
                                        } else {
                                            sexSpinner.setSelection(1);
                                        }
                                        String city = teacherInfo.getString("city");

                                        // Each known city name maps to a fixed spinner position
                                        // from 0 to 4. A name not listed leaves the current
                                        // selection unchanged.
                                        switch (city) {
                                            case "上海":
                                                citySpinner.setSelection(0);
                                                break;
                                            case "新疆":
                                                citySpinner.setSelection(1);
                                                break;
                                            case "深圳":
                                                citySpinner.setSelection(2);
                                                break;
                                            case "西安":
                                                citySpinner.setSelection(3);
                                                break;
                                            case "杭州":
                                                citySpinner.setSelection(4);
                                                break;
                                        }
                                        // The toast appears only when the stored photo is exactly
                                        // one space. Every other value, an empty one included, is
                                        // sent to the handler, which drops anything shorter than
                                        // 20 characters.
                                        if (teacherInfo
                                                .getString("photo").equals(" ")
                                                && teacherInfo
                                                .getString("photo").length() > 0) {
                                            Toast.makeText(MyAccountActivity.this, "未上传头像", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The path goes through mHandler instead of loading
                                            // the image here.
                                            Message message = new Message();
                                            Bundle data = new Bundle();
                                            data.putString("photoaddress", teacherInfo
                                                    .getString("photo"));
                                            message.setData(data);
                                            mHandler.sendMessage(message);
                                            Log.e("photoaddress", teacherInfo
                                                    .getString("photo"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike save errors, fetch errors are shown to the user together with
                        // Volley's message.
                        ToastUtil.show(context, "error--" + error.getMessage());
                    }
                });

                // This thread only builds and queues the request; the listeners above run when the
                // queue delivers the reply.
                MyApplication.getInstance().getRequestQueue().add(request);
            }
        }.start();
    }

    /**
     * Password changes happen in a separate screen, which receives the same teacher id.
     */
    public void changePwd() {
        Intent intent = new Intent(this, ChangePwdActivity.class);
        intent.putExtra("teacher_id", teacher_id);
        startActivity(intent);
    }
}
