package com.android.cuncaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.ui.KnowActivity;
import com.android.cuncaoxin.ui.LoginActivity;
import com.android.cuncaoxin.ui.MainActivity;
import com.android.cuncaoxin.ui.SettingActivity;
import com.android.cuncaoxin.ui.StudentActivity;
import com.android.cuncaoxin.ui.TeacherActivity;
import com.android.cuncaoxin.volley.GetInfoTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class LoginMainTest extends ServerTest {

	private static LoginActivity logIn(String tel, String password) {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.username_edit)).setText(tel);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	@Test
	public void loginOpensMainWithTheTeacherAndSavesTheAccount() {
		LoginActivity login = logIn("13800000001", "123456789");
		waitFor(login::isFinishing);
		Intent main = next(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("1", main.getStringExtra("teacher_id"));
		SharedPreferences saved = login.getSharedPreferences(LoginActivity.SETTING_INFOS, Context.MODE_PRIVATE);
		assertEquals("13800000001", saved.getString(LoginActivity.NAME, ""));
		assertEquals("123456789", saved.getString(LoginActivity.PASSWORD, ""));
	}

	@Test
	public void wrongPasswordToastsAndStartsNothing() {
		LoginActivity login = logIn("13800000001", "wrong");
		waitForToast("用户名或者密码错误");
		assertNull(next(login));
		assertEquals("", login.getSharedPreferences(LoginActivity.SETTING_INFOS, Context.MODE_PRIVATE)
				.getString(LoginActivity.NAME, ""));
	}

	@Test
	public void mainHasFourTabsForTheTeacherSwitchedByTheRadioButtons() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("teacher_id", "1")).setup().get();
		TabHost host = main.getTabHost();
		String[] tags = { "student_tab", "teacher_tab", "knowledge_tab", "setting_tab" };
		Class<?>[] screens = { StudentActivity.class, TeacherActivity.class, KnowActivity.class, SettingActivity.class };
		for (int i = 0; i < tags.length; i++) {
			Intent tab = shadowOf(shadowOf(host).getSpecByTag(tags[i])).getContentAsIntent();
			assertEquals(screens[i].getName(), tab.getComponent().getClassName());
			assertEquals("1", tab.getStringExtra("teacher_id"));
		}
		((RadioButton) main.findViewById(R.id.radiobtn_3)).setChecked(true);
		assertEquals("knowledge_tab", host.getCurrentTabTag());
		((RadioButton) main.findViewById(R.id.radiobtn_2)).setChecked(true);
		assertEquals("teacher_tab", host.getCurrentTabTag());
	}

	@Test
	public void debugFetchPostsStudentFourAndLogsTheReply() {
		post("set/addStu.php", "teacher_id", "1", "id", "4", "name", "小红", "age", "3", "sex", "女",
				"birthday", "2021-01-01", "MomTel", "", "FathTel", "", "GMomTel", "", "GFatTel", "");
		new GetInfoTask().execute();
		waitFor(() -> ShadowLog.getLogsForTag("Tester").size() > 0);
		String logged = ShadowLog.getLogsForTag("Tester").get(0).msg;
		assertTrue(logged, logged.startsWith("result = {") && logged.contains("小红"));
	}
}
