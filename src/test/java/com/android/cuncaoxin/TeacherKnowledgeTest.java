/*
 * Covers the teacher list, with its per-row action dialog, and the knowledge screens against the
 * ServerTest server: counts, own list, public list and detail. Helpers unwrap the pull-to-refresh
 * list, wait for a given number of real rows, read a row's text through the adapter and tap rows,
 * all allowing for the list's header. teachers() seeds two added teachers before opening the list,
 * and fromKnow opens a list screen the way KnowActivity launches it. Results are checked through
 * views, started intents, toasts and the last form each page received.
 */
package com.android.cuncaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.ui.KnowActivity;
import com.android.cuncaoxin.ui.TeacherActivity;
import com.android.cuncaoxin.ui.knowdge.KnowledgeDetail;
import com.android.cuncaoxin.ui.knowdge.MyKnowdgeActivity;
import com.android.cuncaoxin.ui.knowdge.PublicKnowdgeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TeacherKnowledgeTest extends ServerTest {

	private static ListView list(Activity a) {
		// getRefreshableView gives the inner ListView that holds the adapter and the header and
		// footer rows.
		return ((PullToRefreshListView) a.findViewById(R.id.lv_select)).getRefreshableView();
	}

	/** Waits until the list holds n rows (besides its header and footer). */
	private static ListView rows(Activity a, int n) {
		ListView lv = list(a);
		// Header and footer rows are not counted: for example, an adapter count of 4 with one
		// header and one footer means n = 2.
		waitFor(() -> lv.getAdapter() != null
				&& lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n);
		return lv;
	}

	/** Row i's TextView id as the adapter shows it. */
	private static String text(ListView lv, int i, int id) {
		// The header count is added so that i = 0 reads the first real row.
		View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tap(ListView lv, int i) {
		// Tapping adds a fixed 1, assuming exactly one header, while text reads the header count
		// from the list.
		lv.performItemClick(null, i + 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row i of the teacher list and picks item of its dialog. */
	private static AlertDialog pick(ListView lv, int i, int item) {
		tap(lv, i);
		// The dialog items, as asserted below, are 0 call, 1 colleague, 2 partner and 3 delete.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private TeacherActivity teachers() {
		// Two phones are added to teacher 1. The first belongs to teacher 2, whose signature is
		// then set. The second shows only its phone in the name field.
		post("set/addTeacher.php", "teacher_id", "1", "teacher_tel", "13800000002");
		post("set/addTeacher.php", "teacher_id", "1", "teacher_tel", "13700000000");
		post("set/updateTeacherInfo.php", "teacher_id", "2", "signature", "耐心");
		return start(TeacherActivity.class, "teacher_id", "1");
	}

	@Test
	public void teacherListShowsAddedTeachersAndTapOffersCall() {
		TeacherActivity a = teachers();
		ListView lv = rows(a, 2);
		assertEquals("李老师", text(lv, 0, R.id.tv_name));
		assertEquals("13800000002", text(lv, 0, R.id.tv_phone));
		assertEquals("耐心", text(lv, 0, R.id.signature));
		assertEquals("13700000000", text(lv, 1, R.id.tv_name));
		AlertDialog dialog = pick(lv, 1, 0);
		assertEquals("13700000000", shadowOf(dialog).getTitle().toString());
		assertEquals("打电话给他/她,转为我的同事,转为我的搭档,删除资料",
				String.join(",", shadowOf(dialog).getItems()));
		Intent call = next(a);
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel://13700000000", call.getDataString());
	}

	@Test
	public void noAddedTeachersShowsNoRecords() {
		// Teacher 2 has added no teachers, so the list must hide and the no-records text must
		// show.
		TeacherActivity a = start(TeacherActivity.class, "teacher_id", "2");
		waitFor(() -> a.findViewById(R.id.tv_no_records).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.lv_select).getVisibility());
	}

	@Test
	public void colleagueAndPartnerMovesPostTheTeacherAndReportSuccess() {
		ListView lv = rows(teachers(), 2);
		// Row 0 is teacher 2, so the colleague and partner pages must receive teacher_id 1 and
		// teacher_id2 2.
		pick(lv, 0, 1);
		waitForToast("转为我的同事成功");
		Map<String, String> form = server.lastForm("Teacher/addToMyColleagues.php");
		assertEquals("1", form.get("teacher_id"));
		assertEquals("2", form.get("teacher_id2"));
		pick(lv, 0, 2);
		waitForToast("转为我的搭档成功");
		form = server.lastForm("Teacher/addToMyPartner.php");
		assertEquals("1", form.get("teacher_id"));
		assertEquals("2", form.get("teacher_id2"));
	}

	@Test
	public void deleteRemovesTheTeacherFromListAndServer() {
		TeacherActivity a = teachers();
		// Delete removes the row from the list before the server's toast arrives. A fresh list
		// afterwards must show only the other teacher.
		pick(rows(a, 2), 0, 3);
		assertEquals("13700000000", text(rows(a, 1), 0, R.id.tv_name));
		waitForToast("删除成功");
		assertEquals("2", server.lastForm("Teacher/deleteMyTeacher.php").get("del_teacher_id"));
		TeacherActivity again = start(TeacherActivity.class, "teacher_id", "1");
		assertEquals("13700000000", text(rows(again, 1), 0, R.id.tv_name));
	}

	@Test
	public void knowledgeCountsOwnAndPublicAndOpensBothLists() {
		post("Knowledge/addToPersonKnowledge.php", "teacher_id", "1", "acl", "1", "title", "问", "content", "答");
		KnowActivity a = start(KnowActivity.class, "teacher_id", "1");
		waitFor(() -> text(a, R.id.count).equals("1"));
		// After one own item is added, the own count is 1; the public count of 3 matches the three
		// public rows listed below.
		assertEquals("3", text(a, R.id.count2));
		a.findViewById(R.id.layout_my_knowdge).performClick();
		Intent mine = next(a);
		assertEquals(MyKnowdgeActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals("1", mine.getStringExtra("teacher_id"));
		a.findViewById(R.id.layout_public_knowdge).performClick();
		Intent pub = next(a);
		assertEquals(PublicKnowdgeActivity.class.getName(), pub.getComponent().getClassName());
		assertEquals("1", pub.getStringExtra("teacher_id"));
	}

	@Test
	public void knowledgeCountsOfUnknownTeacherToastNetworkError() {
		// Teacher 99 makes the count request fail, which the screen reports as a network-error
		// toast.
		start(KnowActivity.class, "teacher_id", "99");
		waitForToast("网络错误");
	}

	/** The list screen as KnowActivity opens it for teacher 1. */
	private static <T extends Activity> T fromKnow(Class<T> type, int layout) {
		KnowActivity know = start(KnowActivity.class, "teacher_id", "1");
		know.findViewById(layout).performClick();
		// Building from the intent KnowActivity started gives the list screen the same extras a
		// real launch would.
		return Robolectric.buildActivity(type, next(know)).setup().get();
	}

	/** Opens the add dialog, types title and answer, presses 确定. */
	private static void add(MyKnowdgeActivity a, String title, String answer) {
		a.findViewById(R.id.btn_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_exittext)).setText(title);
		((EditText) dialog.findViewById(R.id.dialog_exittext_tow)).setText(answer);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myKnowledgeListsOwnItemsAddsOneAndTapOpensDetail() {
		post("Knowledge/addToPersonKnowledge.php", "teacher_id", "1", "acl", "1", "title", "问一", "content", "答一");
		MyKnowdgeActivity a = fromKnow(MyKnowdgeActivity.class, R.id.layout_my_knowdge);
		ListView lv = rows(a, 1);
		assertEquals("问一", text(lv, 0, R.id.tv_title));
		tap(lv, 0);
		Intent detail = next(a);
		assertEquals(KnowledgeDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("问一", detail.getStringExtra("title"));
		assertEquals("答一", detail.getStringExtra("content"));
		add(a, "问二", "答二");
		// After a successful insert the screen finishes and starts itself again. The new instance
		// must list both items, with the new one second.
		waitForToast("插入成功");
		assertEquals("1", server.lastForm("Knowledge/addToPersonKnowledge.php").get("teacher_id"));
		assertTrue(a.isFinishing());
		MyKnowdgeActivity again = Robolectric.buildActivity(MyKnowdgeActivity.class, next(a)).setup().get();
		assertEquals("问二", text(rows(again, 2), 1, R.id.tv_title));
	}

	@Test
	public void myKnowledgeEmptyShowsNoRecordsAndEmptyQuestionIsNotPosted() {
		MyKnowdgeActivity a = fromKnow(MyKnowdgeActivity.class, R.id.layout_my_knowdge);
		waitFor(() -> a.findViewById(R.id.tv_no_records).getVisibility() == View.VISIBLE);
		// An empty title or an empty answer is refused locally with the same toast, and nothing is
		// posted.
		add(a, "问", "");
		assertEquals("题目或答案不能为空", ShadowToast.getTextOfLatestToast());
		add(a, "", "答");
		assertEquals("题目或答案不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastForm("Knowledge/addToPersonKnowledge.php"));
	}

	@Test
	public void publicKnowledgeListsPublicItemsAndTapOpensDetail() {
		PublicKnowdgeActivity a = fromKnow(PublicKnowdgeActivity.class, R.id.layout_public_knowdge);
		ListView lv = rows(a, 3);
		// Index 1 is the second of the three public rows; its detail intent must carry the title
		// and the full content.
		assertEquals("午睡时间多长合适？", text(lv, 1, R.id.tv_title));
		tap(lv, 1);
		Intent detail = next(a);
		assertEquals(KnowledgeDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("午睡时间多长合适？", detail.getStringExtra("title"));
		assertTrue(detail.getStringExtra("content").startsWith("三到六岁"));
	}

	@Test
	public void knowledgeDetailShowsTitleAndContentAndBackCloses() {
		PublicKnowdgeActivity list = fromKnow(PublicKnowdgeActivity.class, R.id.layout_public_knowdge);
		tap(rows(list, 3), 0);
		// The detail screen is built from the intent the tapped public row started, and its back
		// button must finish it.
		KnowledgeDetail a = Robolectric.buildActivity(KnowledgeDetail.class, next(list)).setup().get();
		assertEquals("孩子挑食怎么办？", text(a, R.id.title_k));
		assertTrue(text(a, R.id.content).startsWith("少量多样"));
		assertFalse(a.isFinishing());
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}
}
