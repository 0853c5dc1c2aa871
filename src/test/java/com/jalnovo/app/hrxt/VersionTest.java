/*
 * Exercises both routes to an update: Main checks the version by itself, while MineCenter checks
 * on a click. Each case is steered by editing the stub VersionApi's latest record. When a newer
 * version is found, the dialog's submit downloads into HRXT.apk under external storage with a
 * progress bar. The served file fails the app's check, so it must be deleted with a toast and no
 * activity started. A missing server file must end in the download-failure toast.
 */
package com.jalnovo.app.hrxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.VersionApi;

/** The version check and update download against the server's latest version record and its file. */
public class VersionTest extends AppTestCase {
	/**
	 * The file the stub server sends; a complete download's progress must reach its length.
	 */
	private final File served = new File("stubs/stubserver/HRXT-1.1.apk");
	private final File apk = new File(Environment.getExternalStorageDirectory(), "HRXT.apk");

	@Test
	public void myCarDownloadsTheNewVersionAndRefusesAnUnsignedFile() throws Exception {
		login("2", "13800000002", "secret2");
		// Main is built with isExit stored as "true", and the update dialog then appears with no
		// click.
		app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).edit().putString("isExit", "true").commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		waitFor(() -> dialogTexts().contains("发现新版本 : 1.1"));
		assertTrue(dialogTexts().contains("修正了若干问题 | 更新 | 暂不更新"));
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> "更新文件校验失败, 请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		// Max and progress both equal the served file's length, so the whole file arrived before
		// the check refused it.
		assertEquals(served.length() + " " + served.length(), bar.getMax() + " " + bar.getProgress());
		// The refused file is deleted, the bar is dismissed, and no activity is started.
		assertFalse(apk.exists() || bar.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void mineCenterSaysLatestAndRefusesAnUnsignedOrFailedDownload() throws Exception {
		login("2", "13800000002", "secret2");
		// With latest at 1.0 the app reports it is up to date, while 1.0.1 is offered as an
		// update.
		VersionApi.latest.put("versionId", "1.0");
		MineCenter mc = Robolectric.buildActivity(MineCenter.class).setup().get();
		mc.findViewById(R.id.versionLin).performClick();
		waitFor(() -> dialogTexts().contains("已是最新版本"));
		VersionApi.latest.put("versionId", "1.0.1");
		mc.findViewById(R.id.versionLin).performClick();
		waitFor(() -> dialogTexts().contains("发现新版本 : 1.0.1"));
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> "更新文件校验失败, 请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(served.length() + " " + served.length(), bar.getMax() + " " + bar.getProgress());
		// A refused update leaves MineCenter open.
		assertFalse(apk.exists() || bar.isShowing() || mc.isFinishing());
		assertNull(shadowOf(mc).getNextStartedActivity());
		VersionApi.latest.put("downloadPath", "download/HRXT-1.0.1.apk");// 服务器上没有这个文件
		mc.findViewById(R.id.versionLin).performClick();
		waitFor(() -> dialogTexts().contains("发现新版本 : 1.0.1"));
		Files.write(apk.toPath(), new byte[] {1, 2, 3});// 上次没下载完的文件
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		ProgressDialog failed = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> "亲, 下载失败, 请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		// A failed download also removes the partial file that was written beforehand.
		assertFalse(failed.isShowing() || apk.exists());
	}
}
