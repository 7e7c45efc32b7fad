/*
 * Drives the settings, account, password and add-student screens under Robolectric against the
 * test server inherited from ServerTest. It checks both what each screen shows and what it posts.
 * Each test starts a screen with a teacher_id extra and acts on its views or dialogs. It then
 * drains the main looper or polls with waitFor and waitForToast, because the screens answer
 * through network calls and posted UI work. Server state is checked by reading the last form a
 * page received, or by posting to the same pages the app uses.
 */
package com.android.cuncaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.ui.MainActivity;
import com.android.cuncaoxin.ui.SettingActivity;
import com.android.cuncaoxin.ui.setting.AddStudentActivity;
import com.android.cuncaoxin.ui.setting.ChangePwdActivity;
import com.android.cuncaoxin.ui.setting.ContactUsActivity;
import com.android.cuncaoxin.ui.setting.MyAccountActivity;

import java.net.ServerSocket;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SettingScreensTest extends ServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This toast is expected for both local refusals in the password tests. The screen uses one
	 * message whether the new passwords differ or are too short: a nine-character password passes
	 * and an eight-character one is refused. The test therefore counts toasts instead of telling
	 * the two cases apart by their text.
	 */
	private static final String SHORT = "两次输入密码不一致或密码长度小于9位，请重试";

	/**
	 * Writes straight into a view by id without going through any dialog; the TextView cast also
	 * covers EditText fields.
	 */
	private static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and returns the dialog it shows. */
	private static AlertDialog click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling before reading the latest dialog lets the click's posted work run, so the dialog
		// it opens has been shown by then.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types into the edit dialog's two fields and presses 确定. */
	private static void type(AlertDialog d, String one, String two) {
		((EditText) d.findViewById(R.id.dialog_exittext)).setText(one);
		((EditText) d.findViewById(R.id.dialog_exittext_tow)).setText(two);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the positive button lets the dialog's listener finish updating the screen
		// before the caller reads its views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Logs in with the fixed test account through the same page the app uses and returns the
	 * reply's isSuccess flag. Password tests use it to prove which password the server now
	 * accepts.
	 */
	private static boolean login(String pswd) throws Exception {
		return new JSONObject(post("login/login.php", "tel", "13800000001", "pswd", pswd, "type", "0"))
				.getBoolean("isSuccess");
	}

	@Test
	public void noticeEditIsShownDatedTodayStoredAndLoaded() {
		SettingActivity s = start(SettingActivity.class, "teacher_id", "1");
		// The notice needs only the first field, so the second is left empty.
		type(click(s, R.id.layout_notice), "明天春游", "");
		String today = today();
		// The notice and today's date are on screen before the success toast arrives, so they come
		// from the edit itself and not from a reload.
		assertEquals("明天春游", text(s, R.id.notice));
		assertEquals(today, text(s, R.id.notice_update_time));
		waitForToast("修改公告成功");
		// A fresh SettingActivity must load the notice and its date from the server, which shows
		// the edit was stored and not only displayed.
		SettingActivity again = start(SettingActivity.class, "teacher_id", "1");
		waitFor(() -> text(again, R.id.notice).equals("明天春游"));
		assertEquals(today, text(again, R.id.notice_update_time));
	}

	@Test
	public void addTeacherAddsThePhoneAsATeacher() {
		SettingActivity s = start(SettingActivity.class, "teacher_id", "1");
		AlertDialog d = click(s, R.id.layout_add_teacher);
		// Unlike the single-value edits, the add-teacher dialog shows its second field, which
		// carries the phone number.
		assertEquals(View.VISIBLE, d.findViewById(R.id.dialog_exittext_tow).getVisibility());
		type(d, "赵老师", "13800000009");
		waitForToast("添加老师成功true");
		// The added phone must then appear in teacher 1's list of added teachers on the server.
		assertTrue(post("Teacher/getAllMyAddTeachers.php", "page", "1", "row", "20", "teacher_id", "1")
				.contains("13800000009"));
	}

	@Test
	public void rowsShowAboutAndOpenAccountAddStudentAndContactUs() {
		SettingActivity s = start(SettingActivity.class, "teacher_id", "1");
		// About opens a plain dialog with a title and message; the other three rows start
		// activities, and each must pass teacher_id on.
		AlertDialog about = click(s, R.id.layout_about);
		assertEquals("关于我们", shadowOf(about).getTitle().toString());
		assertTrue(shadowOf(about).getMessage().toString().contains("伴您的孩子健康快乐成长"));
		s.findViewById(R.id.layout_account).performClick();
		assertOpens(next(s), MyAccountActivity.class, "teacher_id", "1");
		s.findViewById(R.id.layout_add_student).performClick();
		assertOpens(next(s), AddStudentActivity.class, "teacher_id", "1");
		s.findViewById(R.id.layout_contact).performClick();
		assertOpens(next(s), ContactUsActivity.class, "teacher_id", "1");
	}

	@Test
	public void contactUsShowsTitleBarAndLabels() {
		SettingActivity s = start(SettingActivity.class, "teacher_id", "1");
		s.findViewById(R.id.layout_contact).performClick();
		// Building ContactUsActivity from the intent SettingActivity produced gives it exactly the
		// extras a real launch would.
		ContactUsActivity c = Robolectric.buildActivity(ContactUsActivity.class, next(s)).setup().get();
		assertEquals("联系我们", text(c, R.id.tv_title));
		assertEquals("客服电话 电子邮箱 网站 帮助", text(c, R.id.tv_kefu) + " " + text(c, R.id.tv_email) + " "
				+ text(c, R.id.tv_website) + " " + text(c, R.id.tv_help));
		c.findViewById(R.id.btn_back).performClick();
		assertTrue(c.isFinishing());
	}

	@Test
	public void myAccountLoadsEditsAndSavesTheTeacher() {
		MyAccountActivity a = start(MyAccountActivity.class, "teacher_id", "1");
		// The account screen fills itself from the server, so the test waits for the loaded name
		// before reading anything else.
		waitFor(() -> text(a, R.id.tv_name).equals("王老师"));
		Spinner sex = a.findViewById(R.id.spinner_sex), city = a.findViewById(R.id.spinner_city);
		// The loaded fields are joined into one string so a single assertion shows all of them on
		// failure.
		assertEquals("阳光幼儿园 爱孩子 女 上海", text(a, R.id.tv_kindergarten) + " " + text(a, R.id.tv_signature)
				+ " " + sex.getSelectedItem() + " " + city.getSelectedItem());
		type(click(a, R.id.layout_name), "王丽", "");
		type(click(a, R.id.layout_kindergarten), "彩虹幼儿园", "");
		type(click(a, R.id.layout_signature), "快乐成长", "");
		// Spinner index 0 is posted as the first sex value and index 4 as 杭州, as the expected form
		// shows.
		sex.setSelection(0);
		city.setSelection(4);
		a.findViewById(R.id.btn_right_top).performClick();
		waitForToast("成功修改成功");
		// photo is posted empty because no picture was chosen in this test.
		assertEquals(Map.of("teacher_id", "1", "sex", "男", "city", "杭州", "signature", "快乐成长", "photo", "",
				"kindergarten", "彩虹幼儿园", "name", "王丽"), server.lastForm("set/updateTeacherInfo.php"));
	}

	@Test
	public void myAccountSelectsTheTeachersOwnCity() {
		String[] cities = { "杭州", "西安", "深圳", "新疆", "上海" };
		// Each round changes only the city on the server and reopens the screen, whose spinner
		// must select that city. This covers all five names, not only the default seen in the load
		// test.
		for (int i = 0; i < cities.length; i++) {
			post("set/updateTeacherInfo.php", "teacher_id", "1", "city", cities[i]);
			MyAccountActivity a = start(MyAccountActivity.class, "teacher_id", "1");
			// Any non-empty name is enough to know the load finished, since the name is not
			// changed here.
			waitFor(() -> text(a, R.id.tv_name).length() > 0);
			assertEquals(cities[i], ((Spinner) a.findViewById(R.id.spinner_city)).getSelectedItem());
		}
	}

	@Test
	public void myAccountLoadsAPhotoPathShorterThanAFileName() {
		post("set/updateTeacherInfo.php", "teacher_id", "1", "photo", "/upload/photo19.png");
		MyAccountActivity a = start(MyAccountActivity.class, "teacher_id", "1");
		waitFor(() -> text(a, R.id.tv_name).equals("王老师"));
		// The extra idle runs whatever work loading this photo value queued; the test asserts only
		// that the screen has not finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
	}

	@Test
	public void galleryAndCameraPhotosAreShownUploadedSavedAndLoaded() throws Exception {
		// The gallery result is a 60 by 40 picture, so its width later tells it apart from the 80
		// by 40 camera shot.
		Intent data = galleryPick(tmp.getRoot(), 60, 40);
		MyAccountActivity a = start(MyAccountActivity.class, "teacher_id", "1");
		waitFor(() -> text(a, R.id.tv_name).length() > 0);
		// Item 1 of the photo dialog is the gallery and must fire ACTION_PICK; item 0, used later,
		// is the camera.
		shadowOf(click(a, R.id.layout_photo)).clickOnItem(1);
		Intent pick = next(a);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ImageView photo = a.findViewById(R.id.iv_photo);
		Drawable before = photo.getDrawable();
		// Returning the picked image must swap the ImageView drawable at once, before any upload
		// finishes.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
		assertNotSame(before, photo.getDrawable());
		// The uploaded path is read from the photopath log tag: entry 0 is the gallery upload, and
		// entry 1 later holds the camera one.
		waitFor(() -> !ShadowLog.getLogsForTag("photopath").isEmpty());
		String stored = ShadowLog.getLogsForTag("photopath").get(0).msg;
		assertTrue(stored, stored.startsWith("/upload/file_upload/"));
		a.findViewById(R.id.btn_right_top).performClick();
		waitForToast("成功修改成功");
		// Saving must post the server path from the upload, not the local file.
		assertEquals(stored, server.lastForm("set/updateTeacherInfo.php").get("photo"));
		shadowOf(click(a, R.id.layout_photo)).clickOnItem(0);
		Drawable gallery = photo.getDrawable();
		cameraShot(a, 80, 40);
		assertNotSame(gallery, photo.getDrawable());
		// The camera shot triggers a second upload, whose path must differ from the gallery one.
		waitFor(() -> ShadowLog.getLogsForTag("photopath").size() == 2);
		String shot = ShadowLog.getLogsForTag("photopath").get(1).msg;
		assertTrue(shot, shot.startsWith("/upload/file_upload/") && !shot.equals(stored));
		a.findViewById(R.id.btn_right_top).performClick();
		// This polls the posted form directly, because this save shows the same success toast text
		// as the first one.
		waitFor(() -> shot.equals(server.lastForm("set/updateTeacherInfo.php").get("photo")));
		ImageView loaded = start(MyAccountActivity.class, "teacher_id", "1").findViewById(R.id.iv_photo);
		// Width 80 proves the reopened screen loaded the camera shot saved last, not the 60-wide
		// gallery picture.
		waitFor(() -> ((BitmapDrawable) loaded.getDrawable()).getBitmap().getWidth() == 80);
	}

	@Test
	public void changePwdOpensAndExitClosesMain() {
		MyAccountActivity a = start(MyAccountActivity.class, "teacher_id", "1");
		a.findViewById(R.id.layout_changepwd).performClick();
		assertOpens(next(a), ChangePwdActivity.class, "teacher_id", "1");
		// Exit must start MainActivity with CLEAR_TOP and no extras at all, and must finish the
		// account screen.
		a.findViewById(R.id.btn_exit).performClick();
		Intent exit = next(a);
		assertOpens(exit, MainActivity.class, "teacher_id", null);
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertNull(exit.getExtras());
		assertTrue(a.isFinishing());
		// A running main screen stays open after a normal start but finishes when handed the exit
		// intent through newIntent. newIntent is how a CLEAR_TOP intent reaches an existing
		// instance.
		ActivityController<MainActivity> main = Robolectric
				.buildActivity(MainActivity.class, new Intent().putExtra("teacher_id", "1")).setup();
		assertFalse(main.get().isFinishing());
		main.newIntent(exit);
		assertTrue(main.get().isFinishing());
	}

	/**
	 * Fills the three fields and presses commit without waiting. Callers wait for the toast
	 * themselves, and a locally refused change posts nothing.
	 */
	private static ChangePwdActivity changePwd(String old, String first, String second) {
		ChangePwdActivity c = start(ChangePwdActivity.class, "teacher_id", "1");
		set(c, R.id.oldpwd, old);
		set(c, R.id.newpwd, first);
		set(c, R.id.newpwd_again, second);
		c.findViewById(R.id.commit1).performClick();
		return c;
	}

	@Test
	public void changePwdTakesTheNewPasswordForTheNextLogin() throws Exception {
		ChangePwdActivity c = changePwd("123456789", "abcdefghi", "abcdefghi");
		waitForToast("成功");
		assertTrue(c.isFinishing());
		// Logging in with both passwords shows the server swapped them: the new one succeeds and
		// the old one fails.
		assertTrue(login("abcdefghi"));
		assertFalse(login("123456789"));
	}

	@Test
	public void changePwdRefusesDifferingOrShortPasswordsAndAWrongOldOne() throws Exception {
		// First the new passwords differ in one letter; then they match but have only eight
		// characters. Each attempt is refused locally with one toast and no request.
		changePwd("123456789", "abcdefghi", "abcdefghj");
		changePwd("123456789", "abcdefgh", "abcdefgh");
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(SHORT, ShadowToast.getTextOfLatestToast());
		// A null last form means the change-password page received no post at all.
		assertNull(server.lastForm("set/changepwd.php"));
		// A wrong old password does reach the server, which refuses it, and the original password
		// must still log in afterwards.
		changePwd("987654321", "abcdefghi", "abcdefghi");
		waitForToast("失败原密码错误");
		assertTrue(login("123456789"));
		// Binding port 0 takes a free port, and closing the socket at the end of the try leaves
		// nothing listening there. Pointing the server property at that port makes the next
		// request fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("cuncaoxin.server", "http://127.0.0.1:" + closed.getLocalPort());
		}
		ChangePwdActivity c = changePwd("123456789", "abcdefghi", "abcdefghi");
		// String.valueOf keeps the poll from failing while no toast exists yet, because the latest
		// toast text can be null.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("error--"));
		// A failed request must leave the password screen open.
		assertFalse(c.isFinishing());
	}

	@Test
	public void addStudentPostsTheFormAndReturnsToMain() {
		AddStudentActivity a = start(AddStudentActivity.class, "teacher_id", "1");
		set(a, R.id.et_stu_no, "1002");
		set(a, R.id.et_name, "小红");
		set(a, R.id.et_age, "5");
		set(a, R.id.et_phone_mother, "13900000011");
		set(a, R.id.et_phone_father, "13900000012");
		set(a, R.id.et_phone_grand_mother, "13900000013");
		set(a, R.id.et_phone_grand_father, "13900000014");
		((Spinner) a.findViewById(R.id.spinner_sex)).setSelection(1);
		// Tapping the birthday field opens a DatePickerDialog, read back as the latest dialog
		// after idling.
		a.findViewById(R.id.et_birthday).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so (2021, 2, 9) is shown as 2021-3-9, and the field
		// has no leading zeros.
		picker.updateDate(2021, 2, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2021-3-9", text(a, R.id.et_birthday));
		// btn_auto submits the form; on success the screen opens MainActivity with teacher_id and
		// finishes.
		a.findViewById(R.id.btn_auto).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertOpens(next(a), MainActivity.class, "teacher_id", "1");
		assertTrue(a.isFinishing());
		// The posted keys differ from the view ids: id carries the student number and MomTel the
		// mother's phone. Spinner index 1 is sent as 女.
		assertEquals(Map.of("teacher_id", "1", "id", "1002", "name", "小红", "age", "5", "sex", "女", "birthday",
				"2021-3-9", "MomTel", "13900000011", "FathTel", "13900000012", "GMomTel", "13900000013", "GFatTel",
				"13900000014"), server.lastForm("set/addStu.php"));
		// The new student must also appear in teacher 1's student list on the server.
		assertTrue(post("student/getStuSimpleInfo_1.php", "page", "1", "row", "20", "teacher_id", "1").contains("小红"));
	}

	@Test
	public void addStudentChecksNumberBirthdayNameAgeInOrder() {
		AddStudentActivity a = start(AddStudentActivity.class, "teacher_id", "1");
		set(a, R.id.et_stu_no, " ");
		// A single space in the number field counts as missing, so the first press already stops
		// at the number check.
		String[] toasts = { "请输入孩子学号", "请选择学生生日", "请输入学生姓名", "请输入学生年龄" };
		int[] fields = { R.id.et_stu_no, R.id.et_birthday, R.id.et_name, R.id.et_age };
		// Each press must show the prompt for the first empty field, checked in the order number,
		// birthday, name, age. Filling that field with "2" moves the next press on to the
		// following check, so the birthday is set as text and needs no picker.
		for (int i = 0; i < toasts.length; i++) {
			a.findViewById(R.id.btn_auto).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			set(a, fields[i], "2");
		}
		// After the loop all four fields hold "2", but no press followed the last fill, so nothing
		// may have been posted or started.
		assertFalse(a.isFinishing());
		assertNull(next(a));
		assertNull(server.lastForm("set/addStu.php"));
		set(a, R.id.et_stu_no, "1001");
		// With number 1001 the press passes every local check, and the server's refusal must leave
		// the screen open with nothing started.
		a.findViewById(R.id.btn_auto).performClick();
		waitForToast("添加失败");
		assertFalse(a.isFinishing());
		assertNull(next(a));
	}
}
