package com.android.cuncaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.EditText;


import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.base.ParentActivity;
import com.android.cuncaoxin.handler.UICore;
import com.android.cuncaoxin.ui.LoginActivity;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void everyResourceTheAppHoldsHasItsCommittedId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int resolved = 0;
		for (Class<?> type : R.class.getClasses()) {
			if (type == R.styleable.class) {
				continue;
			}
			for (Field f : type.getFields()) {
				int id = res.getIdentifier(f.getName(), type.getSimpleName(), "com.android.cuncaoshuo");
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
					resolved++;
				}
			}
		}
		assertTrue("resolved " + resolved, resolved > 200);
	}

	@Test
	public void loginShowsTheSavedTelAndPassword() {
		RuntimeEnvironment.getApplication()
				.getSharedPreferences(LoginActivity.SETTING_INFOS, Context.MODE_PRIVATE).edit()
				.putString(LoginActivity.NAME, "13800000001").putString(LoginActivity.PASSWORD, "secret").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.username_edit)).getText().toString());
		assertEquals("secret", ((EditText) login.findViewById(R.id.password_edit)).getText().toString());
	}

	@Test
	public void eventTaskRunsOffTheUiThreadWithTipsShownThenClosed() throws Exception {
		ParentActivity activity = Robolectric.buildActivity(ParentActivity.class).setup().get();
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch ran = new CountDownLatch(1);
		AtomicReference<String> got = new AtomicReference<String>();
		UICore.eventTask((commandId, obj) -> {
			got.set(commandId + ":" + obj + ":" + (Looper.myLooper() == Looper.getMainLooper()));
			ran.countDown();
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}, activity, 7, "加载中", "payload");
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		assertEquals("7:payload:false", got.get());
		Dialog tips = ShadowDialog.getLatestDialog();
		assertTrue(tips.isShowing());
		assertEquals("加载中", shadowOf((AlertDialog) tips).getMessage().toString());
		release.countDown();
		long deadline = System.currentTimeMillis() + 5000;
		while (tips.isShowing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(tips.isShowing());
	}
}
