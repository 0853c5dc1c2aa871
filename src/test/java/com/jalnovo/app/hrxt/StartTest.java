package com.jalnovo.app.hrxt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

	@Test
	public void firstStartShowsTheGuideThenMainAndTheSecondGoesStraightToMain() throws Exception {
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		IndexSlide guide = started(splash, IndexSlide.class);
		for (int page = 0; page < 4; page++) {
			guide.findViewById(R.id.indexpage).performClick();
		}
		Main main = started(guide, Main.class);
		assertFalse(app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).getBoolean("first_time", true));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MyCar);
		assertTrue(dialogTexts().contains("您还没有登录, 请登录后使用!"));

		app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).edit().putBoolean("isLogin", true).commit();
		final SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		started(again, Main.class);
		assertTrue("the local db is built once, so a second start keeps the login",
				app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).getBoolean("isLogin", false));
	}

	@Test
	public void everyTabOfMainOpens() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.carsDoctorRelative).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CarDoctor);
		main.findViewById(R.id.carsSecRelative).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof Near);
		main.findViewById(R.id.myCarsRelative).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MyCar);
	}
}
