/*
 * Exercises the student list and each per-student screen against the ServerTest server: functions,
 * sign-in history, signing, rating, growth record, contacts and editing. Tests seed or change
 * server data through post and start a screen with the extras its caller would send. They act
 * through small helpers that click and then drain the main looper. They check shown views, started
 * intents and the last form each server page received. Growth-record tests feed camera shots and
 * gallery picks from ServerTest, with temporary folders for the picked files.
 */
package com.android.cuncaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.ui.MainActivity;
import com.android.cuncaoxin.ui.StudentActivity;
import com.android.cuncaoxin.ui.student.CGrowRecordActivity;
import com.android.cuncaoxin.ui.student.CommentActivity;
import com.android.cuncaoxin.ui.student.ContactActivity;
import com.android.cuncaoxin.ui.student.SignActivity;
import com.android.cuncaoxin.ui.student.SignInActivity;
import com.android.cuncaoxin.ui.student.StudentEditActivity;
import com.android.cuncaoxin.ui.student.StudentFunctionActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StudentScreensTest extends ServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sets text straight into a view; the TextView cast also covers EditText fields.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click lets posted work run, including any dialog or activity start it
		// triggers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		// Idles first so a dialog opened by the last click has been shown before the latest dialog
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling lets the button's listener finish before the caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String row(ListView list, int id) {
		// Builds the adapter's view at position 1, the first student. The list wait needs a count
		// above 1 for a single student, so position 0 belongs to a header.
		View v = list.getAdapter().getView(1, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void studentListOpensFunctionsAndRefreshesTheTappedRowOnReturn() {
		// A controller is used instead of start so the test can later drive the lifecycle by hand.
		ActivityController<StudentActivity> c = Robolectric.buildActivity(StudentActivity.class,
				new Intent().putExtra("teacher_id", "1")).setup();
		StudentActivity a = c.get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_select)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals("小明", row(list, R.id.tv_name));
		assertEquals("签到次数：0", row(list, R.id.tv_attend));
		// Position 1 is the first student row, the same one row reads.
		list.performItemClick(null, 1, 0);
		assertOpens(next(a), StudentFunctionActivity.class, "stu_id", "1001", "stu_name", "小明", "sum", "0",
				"teacher_id", "1", "stu_photo", "http://203.0.113.10//file_upload//");
		// This sign-in is recorded on the server while the function screen would be in front.
		post("student/setTodaySignIn.php", "stu_id", "1001", "teacher_id", "1", "jiazhang", "爸爸");
		// Pausing, stopping, restarting and resuming stands for coming back from the function
		// screen. The list must then reload the tapped row, showing one sign-in and the new
		// signer.
		c.pause().stop().restart().start().resume();
		waitFor(() -> "签到次数：1".equals(row(list, R.id.tv_attend)) && "爸爸".equals(row(list, R.id.tv_comment)));
	}

	@Test
	public void studentListWithNoStudentsShowsNoRecords() {
		// Teacher 2 has no students, so the list must hide and the no-records text must show.
		StudentActivity a = start(StudentActivity.class, "teacher_id", "2");
		waitFor(() -> a.findViewById(R.id.tv_no_records).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.lv_select).getVisibility());
	}

	/**
	 * Key and value pairs matching what the student list sends, with an empty photo.
	 */
	static final String[] FROM_LIST = { "stu_id", "1001", "stu_photo", "", "stu_name", "小明", "sum", "0",
			"teacher_id", "1" };

	@Test
	public void functionsShowReplySignStateDateAndOpenEachScreen() {
		StudentFunctionActivity a = start(StudentFunctionActivity.class, FROM_LIST);
		// In the seeded data, student 1001 has a parent reply and no sign-in today.
		waitFor(() -> text(a, R.id.response).equals("家长回复:\n孩子在家很乖") && text(a, R.id.sign_info).equals("点击进行签到"));
		assertEquals(today(), text(a, R.id.date));
		int[] rows = { R.id.layout_sign_in, R.id.layout_comment, R.id.layout_grow, R.id.layout_contact, R.id.layout_edit };
		Class<?>[] screens = { SignInActivity.class, CommentActivity.class, CGrowRecordActivity.class,
				ContactActivity.class, StudentEditActivity.class };
		// Every function row must open its own screen with both stu_id and teacher_id.
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			assertOpens(next(a), screens[i], "stu_id", "1001", "teacher_id", "1");
		}
	}

	@Test
	public void functionsOfASignedStudentWithoutReplyShowTheSignerAndNoReply() {
		// Student 1002 is created and signed in before the screen opens. The screen must show the
		// signer and no reply, and must make the sign row unclickable.
		post("set/addStu.php", "teacher_id", "1", "id", "1002", "name", "小红");
		post("student/setTodaySignIn.php", "stu_id", "1002", "teacher_id", "1", "jiazhang", "妈妈");
		StudentFunctionActivity a = start(StudentFunctionActivity.class, "stu_id", "1002", "stu_photo", "", "teacher_id", "1");
		waitFor(() -> text(a, R.id.response).equals("家长未回复") && text(a, R.id.sign_info).equals("签到人：妈妈"));
		assertFalse(a.findViewById(R.id.layout_sign_in).isClickable());
	}

	@Test
	public void deleteAsksThenDeletesOnTheServerAndReturnsToMain() {
		StudentFunctionActivity a = start(StudentFunctionActivity.class, FROM_LIST);
		click(a, R.id.layout_delete);
		AlertDialog d = dialog();
		// The delete row asks for confirmation first; the negative button must leave the student
		// and the screen untouched.
		assertEquals("您确定要删除掉该学生的资料吗?", shadowOf(d).getMessage().toString());
		press(d, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		click(a, R.id.layout_delete);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertOpens(next(a), MainActivity.class, "teacher_id", "1");
		assertTrue(a.isFinishing());
		// After a confirmed delete, the server must no longer know the student.
		assertTrue(post("student/getOneStuSimpleInfo.php", "stu_id", "1001").contains("no such student"));
	}

	@Test
	public void deleteRefusedByTheServerToastsAndStays() {
		// Student 9999 is used here so the server refuses the delete.
		StudentFunctionActivity a = start(StudentFunctionActivity.class, "stu_id", "9999", "teacher_id", "1");
		click(a, R.id.layout_delete);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitForToast("删除失败");
		assertFalse(a.isFinishing());
		assertNull(next(a));
	}

	@Test
	public void signInHistoryShowsSumAndLastSignInsAndOpensSign() {
		post("student/setTodaySignIn.php", "stu_id", "1001", "teacher_id", "1", "jiazhang", "爷爷");
		// The sum extra 1 matches the single sign-in posted just above.
		SignInActivity a = start(SignInActivity.class, "stu_id", "1001", "teacher_id", "1", "sum", "1");
		// The first history row appears only once the data has arrived. With just one sign-in, the
		// second row must stay gone.
		waitFor(() -> a.findViewById(R.id.sign_date_number1).getVisibility() == View.VISIBLE);
		assertEquals("1", text(a, R.id.sign_number));
		assertEquals(today(), text(a, R.id.sign_date));
		assertEquals("爷爷", text(a, R.id.sign_name));
		assertEquals(View.GONE, a.findViewById(R.id.sign_date_number2).getVisibility());
		click(a, R.id.sign_in_sign);
		assertOpens(next(a), SignActivity.class, "stu_id", "1001", "teacher_id", "1");
	}

	@Test
	public void signPostsTheCheckedRelativeAndReportsSuccess() {
		SignActivity a = start(SignActivity.class, "stu_id", "1001", "teacher_id", "1");
		((CheckBox) a.findViewById(R.id.cb_mother)).setChecked(true);
		click(a, R.id.btn_ok);
		waitForToast("签到成功");
		assertTrue(a.isFinishing());
		// Ticking cb_mother must post 妈妈 as jiazhang.
		assertEquals("妈妈", server.lastForm("student/setTodaySignIn.php").get("jiazhang"));
	}

	@Test
	public void signWithNoBoxTickedIsRefused() {
		SignActivity a = start(SignActivity.class, "stu_id", "1001", "teacher_id", "1");
		click(a, R.id.btn_ok);
		waitForToast("签到失败");
		assertFalse(a.isFinishing());
		// With no box ticked the screen still posts, with an empty jiazhang, and the server's
		// refusal keeps the screen open.
		assertEquals("", server.lastForm("student/setTodaySignIn.php").get("jiazhang"));
	}

	@Test
	public void signWithOtherReportsARefusalThenPostsTheTypedName() {
		SignActivity a = start(SignActivity.class, "stu_id", "1001", "teacher_id", "1");
		((CheckBox) a.findViewById(R.id.cb_grand_other)).setChecked(true);
		click(a, R.id.btn_ok);
		waitForToast("签到失败");
		assertFalse(a.isFinishing());
		// Tapping cb_other asks for a name in a dialog. The typed name is shown in the other field
		// and becomes the posted jiazhang.
		click(a, R.id.cb_other);
		AlertDialog d = dialog();
		((TextView) d.findViewById(R.id.dialog_exittext)).setText("舅舅");
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals("舅舅", text(a, R.id.other));
		click(a, R.id.btn_ok);
		waitForToast("签到成功");
		assertEquals("舅舅", server.lastForm("student/setTodaySignIn.php").get("jiazhang"));
	}

	@Test
	public void commentPostsTheRatingsAndWords() {
		CommentActivity a = start(CommentActivity.class, "stu_id", "1001", "teacher_id", "1");
		int[] bars = { R.id.rbtn_study, R.id.rbtn_mood, R.id.rbtn_eat, R.id.rbtn_sleep, R.id.rbtn_live };
		// Each rating is posted multiplied by 20: study 1 becomes 20 and live 5 becomes 100. The
		// form keys eatting, sleeping and commucation are spelled as the page expects.
		for (int i = 0; i < 5; i++) {
			((RatingBar) a.findViewById(bars[i])).setRating(i + 1);
		}
		type(a, R.id.et_other_words, "表现不错");
		click(a, R.id.btn_commit);
		waitForToast("评分成功");
		assertTrue(a.isFinishing());
		Map<String, String> f = server.lastForm("student/setTodayComment.php");
		assertEquals("1001/20/40/60/80/100/表现不错", f.get("stu_id") + "/" + f.get("study") + "/" + f.get("mood") + "/"
				+ f.get("eatting") + "/" + f.get("sleeping") + "/" + f.get("commucation") + "/" + f.get("detail"));
	}

	@Test
	public void growthRecordUploadsPickedPhotosAndPostsTheRecord() throws Exception {
		CGrowRecordActivity a = start(CGrowRecordActivity.class, "stu_id", "1001", "teacher_id", "1");
		int[] slots = { R.id.diyige_layout, R.id.dierge_layout };
		for (int k = 0; k < slots.length; k++) { // slot 0 from the camera, slot 1 from the gallery
			click(a, R.id.add_pic);
			shadowOf(dialog()).clickOnItem(k);
			// Idling after choosing the source lets the camera or pick intent start before a
			// result is returned for it.
			shadowOf(Looper.getMainLooper()).idle();
			if (k == 0) {
				cameraShot(a, 400, 300);
			} else {
				// The gallery result answers the exact intent the screen started, so it matches
				// its pending request.
				shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, galleryPick(tmp.newFolder(), 400, 300));
			}
			// Each added picture must make its slot visible.
			assertEquals(View.VISIBLE, a.findViewById(slots[k]).getVisibility());
		}
		assertNotNull(((ImageView) a.findViewById(R.id.image2)).getDrawable());
		type(a, R.id.explain_editText1, "第一张");
		type(a, R.id.summary_text, "今天很开心");
		click(a, R.id.czjl_ok);
		// Submitting uploads the pictures before posting the record, so the test polls until the
		// form arrives.
		waitFor(() -> server.lastForm("student/setGroupRemark.php") != null);
		Map<String, String> f = server.lastForm("student/setGroupRemark.php");
		// Each uploaded path is the upload prefix followed by exactly 20 characters. The unused
		// photo2 is posted empty, and photoDescription0 carries the first caption.
		assertTrue(f.get("photo0"), f.get("photo0").matches("/upload/file_upload/.{20}"));
		assertTrue(f.get("photo1"), f.get("photo1").matches("/upload/file_upload/.{20}"));
		assertEquals("", f.get("photo2"));
		assertEquals("第一张", f.get("photoDescription0"));
		assertEquals("今天很开心/1001/1", f.get("description") + "/" + f.get("stu_id") + "/" + f.get("teacher_id"));
	}

	@Test
	public void growthRecordPickAfterNinePhotosReplacesTheNinth() throws Exception {
		CGrowRecordActivity a = start(CGrowRecordActivity.class, "stu_id", "1001", "teacher_id", "1");
		// One picture file is reused for all ten picks.
		Intent data = galleryPick(tmp.newFolder(), 60, 40);
		ImageView ninth = a.findViewById(R.id.image9);
		Drawable before = null;
		// Picks one to nine fill the nine slots. Before the tenth pick, before holds the ninth
		// slot's drawable and so is non-null. The tenth pick must replace that picture instead of
		// opening another slot.
		for (int k = 0; k < 10; k++) {
			before = ninth.getDrawable();
			click(a, R.id.add_pic);
			shadowOf(dialog()).clickOnItem(1);
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, data);
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.dijiuge_layout).getVisibility());
		assertNotNull(before);
		assertNotSame(before, ninth.getDrawable());
	}

	@Test
	public void growthRecordCameraWithNoFolderForThePhotoToastsAndStartsNoCamera() throws Exception {
		// The storage directory is set to a path below a regular file, so no folder for the photo
		// can be made there. Choosing the camera must then toast and start no intent.
		ShadowEnvironment.setExternalStorageDirectory(tmp.newFile("file").toPath().resolve("storage"));
		CGrowRecordActivity a = start(CGrowRecordActivity.class, "stu_id", "1001", "teacher_id", "1");
		click(a, R.id.add_pic);
		shadowOf(dialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("无法保存照片", ShadowToast.getTextOfLatestToast());
		assertNull(next(a));
	}

	@Test
	public void contactShowsTheFourPhonesAndDialsEach() {
		ContactActivity a = start(ContactActivity.class, "stu_id", "1001", "teacher_id", "1");
		int[] phones = { R.id.tv_phone_mother, R.id.tv_phone_father, R.id.tv_phone_grand_mother, R.id.tv_phone_grand_father };
		int[] dials = { R.id.btn_dial_mother, R.id.btn_dial_father, R.id.btn_dial_grand_mother, R.id.btn_dial_grand_father };
		// The phones load from the server, so the test waits for the first one before checking all
		// four.
		waitFor(() -> text(a, R.id.tv_phone_mother).length() > 0);
		for (int i = 0; i < 4; i++) {
			assertEquals("1390000000" + (i + 1), text(a, phones[i]));
			click(a, dials[i]);
			Intent call = next(a);
			assertEquals("android.intent.action.CALL", call.getAction());
			assertEquals("tel://1390000000" + (i + 1), call.getDataString());
		}
	}

	@Test
	public void editLoadsTheStudentPicksABirthdayAndSaves() {
		StudentEditActivity a = start(StudentEditActivity.class, "stu_id", "1001", "teacher_id", "1");
		// The edit screen fills its fields from the server; the loaded name shows the load is
		// done.
		waitFor(() -> text(a, R.id.et_name).equals("小明"));
		assertEquals("1001/2020-05-01/4/13900000002", text(a, R.id.et_stu_no) + "/" + text(a, R.id.et_birthday) + "/"
				+ text(a, R.id.et_age) + "/" + text(a, R.id.et_phone_father));
		assertEquals("男", ((Spinner) a.findViewById(R.id.spinner_sex)).getSelectedItem());
		click(a, R.id.et_birthday);
		DatePickerDialog picker = (DatePickerDialog) dialog();
		// DatePicker months count from zero, so (2019, 2, 5) is shown as 2019-3-5.
		picker.updateDate(2019, 2, 5);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("2019-3-5", text(a, R.id.et_birthday));
		type(a, R.id.et_name, "小刚");
		click(a, R.id.commit);
		waitForToast("编辑成功");
		assertTrue(a.isFinishing());
		// The saved record is read back from the server as JSON text to check the new name and
		// birthday.
		String s = post("student/getOneStuSimpleInfo.php", "stu_id", "1001");
		assertTrue(s, s.contains("\"name\":\"小刚\"") && s.contains("\"birthday\":\"2019-3-5\""));
	}

	@Test
	public void editRefusedByTheServerToastsAndStays() {
		StudentEditActivity a = start(StudentEditActivity.class, "stu_id", "1001", "teacher_id", "1");
		waitFor(() -> text(a, R.id.et_name).equals("小明"));
		// Changing the number to 9999 makes the server refuse the edit, and the screen must stay
		// open.
		type(a, R.id.et_stu_no, "9999");
		click(a, R.id.commit);
		waitForToast("编辑失败");
		assertFalse(a.isFinishing());
	}
}
