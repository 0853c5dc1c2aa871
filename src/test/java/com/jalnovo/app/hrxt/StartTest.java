/*
 * Checks the start-up flows. On a first start the splash leads through four guide pages to Main,
 * which shows the my-car tab with a login prompt and clears first_time. On a later start with
 * isLogin set, the splash goes straight to Main and the login survives. Native graphics mode lets
 * the first test read real colours and layout positions.
 */
package com.jalnovo.app.hrxt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class StartTest extends AppTestCase {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void firstStartShowsTheGuideThenMainAndTheSecondGoesStraightToMain() throws Exception {
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		IndexSlide guide = started(splash, IndexSlide.class);
		View page = guide.findViewById(R.id.indexpage);
		ViewGroup dots = guide.findViewById(R.id.dots);
		int first = colour(page);
		// The first two page dots differ in colour, so one of them marks the current page.
		assertNotEquals(colour(dots.getChildAt(0)), colour(dots.getChildAt(1)));
		page.performClick();
		// A click moves the guide on, which changes the page's colour.
		assertNotEquals(first, colour(page));
		// Three more clicks make four in all, which ends the guide and starts Main.
		for (int i = 1; i < 4; i++) {
			page.performClick();
		}
		Main main = started(guide, Main.class);
		int[] at = new int[2];
		main.findViewById(R.id.bodyView).getLocationInWindow(at);
		// The body's y position in the window must be at least the action bar's height, so the
		// content does not sit under the bar.
		assertTrue("content below the action bar", at[1] >= main.getActionBar().getHeight());
		assertNotEquals(0, colour(((ViewGroup) main.findViewById(R.id.myCarsRelative)).getChildAt(0)));
		assertFalse(app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).getBoolean("first_time", true));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MyCar);
		assertTrue(dialogTexts().contains("您还没有登录, 请登录后使用!"));

		// isLogin is written directly instead of logging in. Since first_time is now false, the
		// second splash must skip the guide.
		app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).edit().putBoolean("isLogin", true).commit();
		final SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		started(again, Main.class);
		assertTrue("the local db is built once, so a second start keeps the login",
				app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).getBoolean("isLogin", false));
	}

	@Test
	public void everyTabOfMainOpens() throws Exception {
		// Main is built without a login. Each tab click swaps the activity hosted by its
		// LocalActivityManager.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.carsDoctorRelative).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CarDoctor);
		main.findViewById(R.id.carsSecRelative).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof Near);
		main.findViewById(R.id.myCarsRelative).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MyCar);
	}
}
