/*
 * Hosts four tabs (student, teacher, knowledge and settings), each an activity started with the
 * teacher_id this screen received. Four radio buttons drive the tabs: checking one switches the
 * TabHost to the tab with the matching tag. onCreate sets the layout, then initData gets the
 * TabHost and adds the tabs, then initUI binds the buttons, so the tabs exist before any button
 * can select one. A new Intent that arrives with FLAG_ACTIVITY_CLEAR_TOP finishes this activity.
 */
package com.android.cuncaoxin.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.android.cuncaoshuo.R;

public class MainActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	private TabHost mHost;
	/**
	 * Tags that tie each radio button to its tab. They must equal the tags used when the tabs are
	 * added in setupIntent.
	 */
	private String TAB1 = "student_tab";
	private String TAB2 = "teacher_tab";
	private String TAB3 = "knowledge_tab";
	private String TAB4 = "setting_tab";
	RadioButton radiobtn_1;
	RadioButton radiobtn_2;
	RadioButton radiobtn_3;
	RadioButton radiobtn_4;
	String teacher_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initData();
		initUI();

	}

	private void initData() {
		mHost = getTabHost();
		setupIntent();

	}

	private void initUI() {
		radiobtn_1 = (RadioButton) findViewById(R.id.radiobtn_1);
		radiobtn_2 = (RadioButton) findViewById(R.id.radiobtn_2);
		radiobtn_3 = (RadioButton) findViewById(R.id.radiobtn_3);
		radiobtn_4 = (RadioButton) findViewById(R.id.radiobtn_4);

		radiobtn_1.setOnCheckedChangeListener(this);
		radiobtn_2.setOnCheckedChangeListener(this);
		radiobtn_3.setOnCheckedChangeListener(this);
		radiobtn_4.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The listener also fires when a button is unchecked. Only the newly checked button acts,
		// so each switch happens once.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radiobtn_1:
				mHost.setCurrentTabByTag(TAB1);
				break;
			case R.id.radiobtn_2:
				mHost.setCurrentTabByTag(TAB2);
				break;
			case R.id.radiobtn_3:
				mHost.setCurrentTabByTag(TAB3);
				break;
			case R.id.radiobtn_4:
				mHost.setCurrentTabByTag(TAB4);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Builds one tab with a label from a string resource, an icon from a drawable resource, and an
	 * Intent that the TabHost launches as the tab's content.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	// 把要放进标签页的Activity加载进来
	private void setupIntent() {
		mHost = this.getTabHost();
		// getExtras returns null when the Intent carries no extras, so this screen must be started
		// with a teacher_id extra, as LoginActivity does.
		teacher_id = getIntent().getExtras().getString("teacher_id");

		Intent stuIntent = new Intent(getApplicationContext(),
				StudentActivity.class);
		stuIntent.putExtra("teacher_id", teacher_id);
		Intent TeaIntent = new Intent(getApplicationContext(),
				TeacherActivity.class);
		TeaIntent.putExtra("teacher_id", teacher_id);
		Intent SetIntent = new Intent(getApplicationContext(),
				SettingActivity.class);
		SetIntent.putExtra("teacher_id", teacher_id);
		Intent KnoIntent = new Intent(getApplicationContext(),
				KnowActivity.class);
		KnoIntent.putExtra("teacher_id", teacher_id);

		// Each tab's Intent carries teacher_id and FLAG_ACTIVITY_CLEAR_TOP. The first tab added
		// becomes the one shown at start.
		mHost.addTab(buildTabSpec(
				TAB1,
				R.string.student,
				R.drawable.tab_student_item_bg_selector,
				new Intent(getApplicationContext(), StudentActivity.class).putExtra("teacher_id",
						teacher_id).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		mHost.addTab(buildTabSpec(
				TAB2,
				R.string.teacher,
				R.drawable.tab_teacher_item_bg_selector,
				new Intent(getApplicationContext(), TeacherActivity.class).putExtra("teacher_id",
						teacher_id).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		mHost.addTab(buildTabSpec(
				TAB3,
				R.string.knowledge,
				R.drawable.tab_know_item_bg_selector,
				new Intent(getApplicationContext(), KnowActivity.class).putExtra("teacher_id",
						teacher_id).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		mHost.addTab(buildTabSpec(
				TAB4,
				R.string.setting,
				R.drawable.tab_setting_item_bg_selector,
				new Intent(getApplicationContext(), SettingActivity.class).putExtra("teacher_id",
						teacher_id).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP)));

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The flag is tested by masking: a nonzero result means the bit is set. For example, flags
		// of FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_NEW_TASK mask down to
		// FLAG_ACTIVITY_CLEAR_TOP, so the activity finishes.
		boolean clearTop = (Intent.FLAG_ACTIVITY_CLEAR_TOP & intent.getFlags()) != 0;
		if (clearTop) {
			finish();
		}
	}

}
