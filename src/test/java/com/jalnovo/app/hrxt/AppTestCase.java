package com.jalnovo.app.hrxt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.jalnovo.app.hrxt.util.NetworkHandler;

import stubserver.HrxtServer;

/** Runs the app in Robolectric against a fresh server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxPm.class)
public abstract class AppTestCase {
	protected HrxtServer server;

	@Before
	public void startServer() throws Exception {
		ActivityThread.currentActivityThread().getSystemContext();
		// NetworkHandler keeps a static singleton in the field "instance". Clearing it makes each
		// test get a new one. Renaming the field makes this throw NoSuchFieldException.
		Field shared = NetworkHandler.class.getDeclaredField("instance");// 不带上一个测试的对话框
		shared.setAccessible(true);
		shared.set(null, null);
		// A new server for each test, so users, cars and devices start empty.
		server = HrxtServer.start();
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Puts a user into the server and logs the app in as that user, as Login does. */
	protected JSONObject login(String uid, String mobile, String pwd) throws Exception {
		JSONObject user = new JSONObject().put("uid", uid).put("loginname", mobile).put("mobile", mobile).put("psword", pwd)
				.put("checkPass", "1234").put("starPhone", "");
		server.users.put(uid, user);
		// The preference file name and keys must match the ones the app reads. With isLogin true,
		// screens treat the user as logged in.
		app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).edit().putString("uid", uid)
				.putString("loginName", mobile).putString("pwd", pwd).putBoolean("isLogin", true).putString("mobile", mobile)
				.putString("checkPass", "1234").commit();
		return user;
	}

	/** Idles the main looper until the condition holds; background work runs on real threads. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// 15 seconds in all. The condition is checked after each idle, so main-thread messages
		// posted by background threads run first.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop.
				fail("timed out");
			}
			// A short pause lets background threads make progress between idles.
			Thread.sleep(20);
		}
	}

	/** The activity the app started last from the given one, created and resumed. */
	protected <T extends Activity> T started(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each started intent can be
		// checked only once.
		if (i == null || !i.getComponent().getClassName().equals(c.getName())) {
			fail("expected " + c.getSimpleName() + " to be started, was " + i);
		}
		// Building with the same intent passes its extras, such as obdId, to the new activity.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The texts of every TextView under a view, in order. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Hidden and empty TextViews are skipped, and each text gets " | " after it. For example,
		// TextViews "a", "" and "b" give "a | b | ".
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		// A group that is not VISIBLE hides all of its descendants, even visible ones.
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The colour a view itself draws a quarter down its middle, 0 where it shows nothing (needs native graphics). */
	protected static int colour(View v) {
		// The view must already be laid out, since createBitmap rejects a width or height of 0.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The sample point for a 100x80 view is (50, 20).
		return b.getPixel(v.getWidth() / 2, v.getHeight() / 4);
	}

	protected static String dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives "" when no dialog was shown or the latest one has been dismissed.
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}
}
