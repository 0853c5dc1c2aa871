/*
 * Tests the Near tab inside Main: nearby place search with distance, calling and routes, the
 * service and 4S phone lines, the update check, and launching or downloading helper apps. A shadow
 * Geocoder puts every position in one city, position() seeds the phone's last known fix, and
 * near() opens the tab and returns its activity. search clicks a category, waits for the list's
 * adapter and lays out its rows so they can be read as children.
 */
package com.jalnovo.app.hrxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.jalnovo.app.hrxt.util.UsersUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Near tab: nearby search, driving route, its call and app helpers. */
@Config(shadows = NearTest.ShadowCityGeocoder.class)
public class NearTest extends AppTestCase {

	/** The phone's geocoder: every position lies in 深圳市. */
	@Implements(Geocoder.class)
	public static class ShadowCityGeocoder {
		/**
		 * Ignores the coordinates and max and always returns one address in 深圳市, so the city used
		 * for searches and the address texts are the same in every test.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("深圳市");
			a.setAddressLine(0, "广东省深圳市福田区福中三路");
			return Arrays.asList(a);
		}
	}

	@Before
	public void noPositionYet() {
		// UsersUtil.point is static and would otherwise keep a position found by an earlier test;
		// the no-position test needs it empty.
		UsersUtil.point = null;
	}

	/** The phone's last known position (深圳市民中心). */
	private void position() {
		Location l = new Location("gps");
		l.setLatitude(22.5431);
		l.setLongitude(114.0579);
		l.setTime(System.currentTimeMillis());
		// Only the last known gps location is seeded, stamped with the current time.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", l);
	}

	private Near near() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.carsSecRelative).performClick();
		// The Near tab is hosted by Main's LocalActivityManager under the id Near, so the tab's
		// activity is looked up there after its button is clicked.
		return (Near) main.getLocalActivityManager().getActivity("Near");
	}

	/** Clicks a category of Near and waits for its list (the screen first waits 6 s for the position). */
	private PoiSearchList search(Near near, int category) throws Exception {
		near.findViewById(category).performClick();
		PoiSearchList screen = started(near, PoiSearchList.class);
		final ListView list = screen.findViewById(R.id.poilistView);
		waitFor(() -> list.getAdapter() != null);
		// populateItems lays the adapter's rows out as ListView children, which getChildCount and
		// getChildAt below rely on.
		shadowOf(list).populateItems();
		return screen;
	}

	private static void click(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void petrolStationsWithin30kmNearestFirstAndCallOne() throws Exception {
		position();
		PoiSearchList screen = search(near(), R.id.oilLin);
		ListView list = screen.findViewById(R.id.poilistView);
		assertEquals("加油站", ((TextView) screen.findViewById(R.id.cp_title)).getText().toString());
		assertEquals(3, list.getChildCount()); // the one in 广州 is too far
		// Results are sorted by distance, 0.6, 3.3 and 4.3 公里; the third station lists no phone
		// and shows no 拨打 button.
		assertEquals("中国石化福华路加油站 | 0.6公里 | 深圳市福田区福华三路88号 | (0755)83451234,(0755)83451235 | 拨打 | ",
				texts(list.getChildAt(0)));
		assertTrue(texts(list.getChildAt(1)).startsWith("中国石油深南大道加油站 | 3.3公里 | "));
		assertEquals("中海油香蜜湖加油站 | 4.3公里 | 深圳市福田区香蜜湖路1号 | ", texts(list.getChildAt(2)));

		list.getChildAt(0).findViewById(R.id.tophone).performClick();
		// Only the first of the two numbers is offered, with its brackets removed: (0755)83451234
		// becomes 075583451234.
		assertEquals("拨打电话 | 075583451234 | 确定 | 取消 | ", dialogTexts());
		click(R.id.submit);
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel: 075583451234", call.getAction() + " " + call.getDataString());
	}

	@Test
	public void withoutPositionTellsSoAfterTheWaitAndWithoutTheServiceNoData() throws Exception {
		Near near = near();
		near.findViewById(R.id.stopcarLin).performClick();
		ListView list = started(near, PoiSearchList.class).findViewById(R.id.poilistView);
		// With no position the search gives up after its wait with a toast and never sets an
		// adapter.
		waitFor(() -> "暂时未取得当前位置，无法查询.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(list.getAdapter());

		position();
		// With a position but the server stopped, the search ends in the no-data toast.
		server.http.stop(0);
		near.findViewById(R.id.stopcarLin).performClick();
		started(near, PoiSearchList.class);
		waitFor(() -> "暂无数据！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drivingRouteToA4sShopWithSatelliteAndTraffic() throws Exception {
		position();
		PoiSearchList screen = search(near(), R.id.starLin);
		ListView list = screen.findViewById(R.id.poilistView);
		// Two 4S shops are listed; the first opens the driving route.
		assertEquals(2, list.getChildCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		PoiDriverLineMap map = started(screen, PoiDriverLineMap.class);
		assertEquals("深圳中升丰田4S店", map.getIntent().getStringExtra("title"));
		MapView view = map.findViewById(R.id.bmapView);
		// The route screen draws exactly one overlay, the route.
		assertEquals(1, view.getOverlays().size());
		assertTrue(view.getOverlays().get(0) instanceof RouteOverlay);

		// Icon colours before toggling, to check each toggle changes its icon.
		int plain = colour(map.findViewById(R.id.map_type_icon)), off = colour(map.findViewById(R.id.lk));
		map.findViewById(R.id.map_type_icon).performClick();
		assertNotEquals(plain, colour(map.findViewById(R.id.map_type_icon)));
		assertTrue(view.isSatellite());
		// With satellite on, the label offers 地图 to switch back.
		assertEquals("地图", ((TextView) map.findViewById(R.id.map_type_string)).getText().toString());
		map.findViewById(R.id.lk).performClick();
		assertNotEquals(off, colour(map.findViewById(R.id.lk)));
		assertTrue(view.isTraffic());
		assertEquals("实时路况已开启!", ShadowToast.getTextOfLatestToast());
		map.findViewById(R.id.map_type_icon).performClick();
		map.findViewById(R.id.lk).performClick();
		assertEquals("卫星", ((TextView) map.findViewById(R.id.map_type_string)).getText().toString());
		// A second click on each toggle turns satellite and traffic off and restores the 卫星 label.
		assertTrue(!view.isSatellite() && !view.isTraffic());
	}

	@Test
	public void calls4sShopAfterItsNumberIsSetAndTheServiceLine() throws Exception {
		Near near = near();
		near.findViewById(R.id.helpLin).performClick();
		// Logged out, the 4S button only prompts for login; exit closes the prompt.
		assertTrue(dialogTexts().startsWith("登录提示 | 您还没有登录, 请登录后使用!"));
		click(R.id.exit);

		login("21", "13800000021", "pwd");
		near.findViewById(R.id.helpLin).performClick();
		assertTrue(dialogTexts().startsWith("温馨提示 | 您还没有设置4S店电话号码, 现在就去设置?"));
		// Logged in without a stored 4S number, confirming opens the brand list to choose one.
		click(R.id.submit);
		assertEquals(BrandListForFourS.class.getName(), shadowOf(near).getNextStartedActivity().getComponent().getClassName());

		near.findViewById(R.id.callLin).performClick();
		assertTrue(dialogTexts().startsWith("呼叫服务中心 | 4001234567"));
		click(R.id.submit);
		Intent call = shadowOf(near).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel: 4001234567", call.getAction() + " " + call.getDataString());

		// Once starPhone is stored the 4S button offers that number and dials it directly.
		app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).edit().putString("starPhone", "075583381234").commit();
		near.findViewById(R.id.helpLin).performClick();
		assertTrue(dialogTexts().startsWith("设置的4S店电话 | 075583381234"));
		click(R.id.submit);
		call = shadowOf(near).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:075583381234", call.getAction() + " " + call.getDataString());
	}

	@Test
	public void refusesAnUnsignedUpdateOfThisApp() throws Exception {
		login("22", "13800000022", "pwd");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Set before the tab opens, so Near sees isExit as true when it loads.
		app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).edit().putString("isExit", "true").commit();
		main.findViewById(R.id.carsSecRelative).performClick();
		Near near = (Near) main.getLocalActivityManager().getActivity("Near");
		waitFor(() -> dialogTexts().contains("发现新版本 : 1.1"));
		click(R.id.submit);
		// The wait ends on either a started activity or the check-failure toast; the null
		// assertion below then shows it was the toast and no install was started.
		waitFor(() -> shadowOf(near).peekNextStartedActivity() != null
				|| "更新文件校验失败, 请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(near).getNextStartedActivity());
	}

	@Test
	public void opensInstalledAppsElseDownloadsThemForInstall() throws Exception {
		ComponentName wz = new ComponentName("cn.mucang.xiaomi.android.wz", "cn.mucang.xiaomi.android.wz.Main");
		PackageInfo pi = new PackageInfo();
		pi.packageName = wz.getPackageName();
		shadowOf(app().getPackageManager()).installPackage(pi);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(wz);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The MAIN/LAUNCHER filter lets the package manager resolve a launch intent for the
		// installed package, so the button starts its Main activity.
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(wz, launcher);
		Near near = near();
		near.findViewById(R.id.illegalLin).performClick();
		assertEquals(wz, shadowOf(near).getNextStartedActivity().getComponent());

		near.findViewById(R.id.navigationLin).performClick();
		Intent map = shadowOf(near).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap bdapp", map.getPackage() + " " + map.getScheme());
		// With activity checking on, starting an intent that nothing resolves throws, so the same
		// button now shows the download prompt; checking is turned off again after the prompt is
		// dismissed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		near.findViewById(R.id.navigationLin).performClick();
		assertTrue(dialogTexts().startsWith("提示 | 您尚未安装百度地图或版本过低, 现在就下载?"));
		click(R.id.exit);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		near.findViewById(R.id.driverLin).performClick();
		assertTrue(dialogTexts().startsWith("提示 | 您尚未安装e代驾或版本过低, 现在就下载?"));
		click(R.id.submit);
		// Waits for the install intent, which follows the download.
		waitFor(() -> shadowOf(near).peekNextStartedActivity() != null);
		Intent install = shadowOf(near).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "HRXT.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The intent views the saved file in external storage with the APK MIME type, the standard
		// way to hand it to the installer.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("stand-in package: e代驾 3.1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}
}
