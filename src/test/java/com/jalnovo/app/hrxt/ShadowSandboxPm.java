package com.jalnovo.app.hrxt;

import android.app.ApplicationPackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** Answers the SDK-sandbox question that LocalActivityManager (Main's tabs) asks under Robolectric. */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowSandboxPm extends ShadowApplicationPackageManager {
	@Implementation
	protected String getSdkSandboxPackageName() {
		// Gives the same fixed name on every call. Main's tabs only need the call answered.
		return "com.android.sdksandbox";
	}
}
