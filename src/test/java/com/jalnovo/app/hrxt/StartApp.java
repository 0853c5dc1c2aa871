package com.jalnovo.app.hrxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (mvn test -Dtest=StartApp): starts the server replacement, launches the manifest's launcher
 * activity, lets the splash run and prints each screen it reaches with its texts; then starts the app a second time.
 */
public class StartApp extends AppTestCase {
	/**
	 * The dialog already printed, so one still showing on the next screen is not printed again.
	 */
	private Dialog lastDialog;

	@Test
	public void start() throws Exception {
		System.out.println("== first start ==");
		launch();
		System.out.println("== second start ==");
		launch();
	}

	private void launch() throws Exception {
		// Follows the manifest's launcher, so a change of launcher activity needs no change here.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity screen = build(intent);
		while (true) {
			print(screen);
			final Activity from = screen;
			if (screen instanceof IndexSlide) {
				// The guide moves on only when clicked. Clicking until something starts copes with
				// any number of pages.
				while (shadowOf(from).peekNextStartedActivity() == null) {
					from.findViewById(R.id.indexpage).performClick();
				}
			}
			// Main is the last screen. Waiting for it to start another activity would time out.
			if (screen instanceof Main) {
				return;
			}
			waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
			screen = build(shadowOf(from).getNextStartedActivity());
		}
	}

	private static Activity build(Intent intent) throws Exception {
		// The target class comes from the intent. A class that is not an Activity throws
		// ClassCastException.
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private void print(Activity a) {
		System.out.println("[" + a.getClass().getSimpleName() + "] " + texts(a.getWindow().getDecorView()));
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d != lastDialog && d.isShowing()) {
			System.out.println("  dialog: " + texts(d.getWindow().getDecorView()));
		}
		lastDialog = d;
	}
}
