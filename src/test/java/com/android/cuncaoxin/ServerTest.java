package com.android.cuncaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.android.cuncaoxin.application.MyApplication;
import com.android.cuncaoxin.util.HttpUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

import stubserver.PhpServer;

/** Each test gets a fresh server stand-in on 127.0.0.1, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected PhpServer server;

	@Before
	public void startServer() throws Exception {
		server = PhpServer.start(0);
		System.setProperty("cuncaoxin.server", server.baseUrl());
	}

	@After
	public void stopServer() {
		MyApplication.getInstance().getRequestQueue().stop();
		server.stop();
		System.clearProperty("cuncaoxin.server");
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Posts key, value, ... to the stand-in through the app's own HttpUtil. */
	protected static String post(String path, String... keyValues) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return HttpUtil.doPost("http://203.0.113.10/" + path, params);
	}

	protected static <T extends Activity> T start(Class<T> type, String... extras) {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The intent opens that screen with these extras (key, value, ...). */
	protected static void assertOpens(Intent intent, Class<?> type, String... extras) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		for (int k = 0; k < extras.length; k += 2) {
			assertEquals(extras[k], extras[k + 1], intent.getStringExtra(extras[k]));
		}
	}

	protected static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Writes a real PNG of the given size and returns the intent a gallery would answer with: its
	 * content row (the file's path in column _data, which is not column 1) served by a provider the test registers.
	 */
	protected static Intent galleryPick(File dir, int width, int height) throws IOException {
		File image = new File(dir, "picked.png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", image);
		GalleryProvider.path = image.getAbsolutePath();
		Robolectric.setupContentProvider(GalleryProvider.class, "gallery.test");
		return new Intent().setData(Uri.parse("content://gallery.test/images/1"));
	}

	/** Plays the camera: writes a real PNG at the capture intent's EXTRA_OUTPUT and answers RESULT_OK, no data. */
	protected static void cameraShot(Activity activity, int width, int height) throws IOException {
		Intent capture = next(activity);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
	}

	public static class GalleryProvider extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_display_name", "_data" });
			cursor.addRow(new Object[] { 1, "picked.png", path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
