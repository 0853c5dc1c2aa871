/*
 * Tests MyCar and the screens it opens: position map, daily trips with track playback, monthly
 * report and reminders. They run against fixtures that twoCars stores in server.cars and
 * server.devices. Expiry dates come from day and month, which are relative to today, so the
 * expected texts are computed the same way and never go stale. In the device fixtures a time
 * prefixed @0 is today and @1 yesterday, as the previous-day query showing only the 9.0Km trip
 * bears out. pin, pick and rows work the dialogs and lists these screens open.
 */
package com.jalnovo.app.hrxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextOverlay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyCarTest extends AppTestCase {
	/** Today plus n days (or months), as the screens write it. */
	static String day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static String month(int n) {
		Calendar c = Calendar.getInstance();
		// Example: month(-1) gives last month as yyyy-MM; the day is first pinned to 1, a day
		// every month has.
		c.set(Calendar.DATE, 1);
		c.add(Calendar.MONTH, n);
		return new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}

	/** A logged-in user with car A1 (sedan, with trips today and yesterday) and car B2 (no box data). */
	void twoCars() throws Exception {
		login("7", "13800000007", "secret");
		// A1's insurance ends in 3 days and its driver licence in 20, which the overview shows as
		// an insurance warning but no licence warning.
		car("A1", "粤B12345", day(3), day(20));
		// B2 is stored unarmed and has no device entry, so it shows 0.0KM and no position.
		car("B2", "粤B67890", day(40), day(60)).put("isSecutiry", "0");
		// Today's trips total 16500 + 8600 m = 25.1 km and 1.5 + 0.9 = 2.4 L over 40 + 25 minutes;
		// yesterday's single trip is 9000 m in 20 minutes.
		server.devices.put("A1", new JSONObject("{fixes: ["
				+ "{time: '@1 23:30:00', lat: 22.50, lng: 114.00, address: '南山区'},"
				+ "{time: '@0 08:00:00', lat: 22.56, lng: 113.94, address: '科技园'},"
				+ "{time: '@0 08:20:00', lat: 22.55, lng: 114.00, address: '深南大道'},"
				+ "{time: '@0 08:40:00', lat: 22.54, lng: 114.05, address: '福华一路'},"
				+ "{time: '@0 12:35:00', lat: 22.53, lng: 114.11, address: '人民南路'}],"
				+ "trips: [{startTime: '@1 23:30:00', endTime: '@1 23:50:00', tripMile: 9000, totalOil: 0.8, topSpeed: '70', linger: '1'},"
				+ "{startTime: '@0 08:00:00', endTime: '@0 08:40:00', tripMile: 16500, totalOil: 1.5, topSpeed: '86', linger: '3'},"
				+ "{startTime: '@0 12:10:00', endTime: '@0 12:35:00', tripMile: 8600, totalOil: 0.9, topSpeed: '65', linger: '2'}]}"));
	}

	JSONObject car(String obdId, String plate, String insurance, String driver) throws Exception {
		// Every car gets the same model ids, VIN and SIM code and an inspection date ten days
		// ahead, and is stored under its obdId.
		JSONObject car = new JSONObject().put("obdId", obdId).put("carCard", plate).put("userId", "7").put("factoryId", "2")
				.put("modelId", "202").put("disPlayMentString", "1.6").put("vin", "LSVAB2180E2000001").put("simCode", "13912340000")
				.put("insuranceDate", insurance).put("driverDate", driver).put("inspectionDate", day(10)).put("isSecutiry", "1");
		server.cars.put(obdId, car);
		return car;
	}

	MyCar myCar() throws Exception {
		final MyCar my = Robolectric.buildActivity(MyCar.class).setup().get();
		// Returns only after the plate text is non-empty, the sign the tests use that the car data
		// has been shown.
		waitFor(() -> text(my, R.id.carCard_string).length() > 0);
		return my;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types the security PIN into the open dialog and submits it; gives the dialog's texts. */
	static String pin(String pin) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.check_password)).setText(pin);
		d.findViewById(R.id.submit).performClick();
		// The returned dialog texts carry any error message the PIN check puts in the dialog.
		return dialogTexts();
	}

	/** Sets the picker of the open AlertDialog to a date ("yyyy-MM-dd" or "yyyy-MM") and presses 设置. */
	static void pick(String date) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.year)).setValue(Integer.parseInt(date.substring(0, 4)));
		((NumberPicker) d.findViewById(R.id.month)).setValue(Integer.parseInt(date.substring(5, 7)));
		// Example: for 2025-03-07 the year is 2025, month 3 and day 7; a seven-character yyyy-MM
		// string leaves the day picker untouched.
		if (date.length() > 7) {
			((NumberPicker) d.findViewById(R.id.day)).setValue(Integer.parseInt(date.substring(8)));
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the positive button posted, so the screen has reacted before the caller
		// checks toasts or texts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Rows are built from the adapter rather than the ListView's children, so rows not laid
		// out count too; a null adapter gives an empty string.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void overviewAndCarSwitch() throws Exception {
		// 未登录：提示登录并打开登录页
		MyCar guest = Robolectric.buildActivity(MyCar.class).setup().get();
		assertTrue(dialogTexts().contains("您还没有登录, 请登录后使用!"));
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals(Login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guest.isFinishing());

		twoCars();
		server.devices.getJSONObject("A1").getJSONArray("trips").remove(0); // 本月只算今天的两次行程(1号时昨天在上月)
		app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).edit().putString("oilprice", "7.5").commit();
		MyCar my = myCar();
		String screen = texts(my.getWindow().getDecorView());
		// Worked: 25.1KM; 2.4 L / 25.1 km × 100 = 9.56, shown 9.6L/100KM; 65 minutes = 1.08 hours;
		// 2.4 L × 7.5 = ￥:18.0.
		for (String s : new String[] { "粤B12345", "车型: 大众-速腾-1.6L", "LSVAB2180E2000001", "13912340000", "已设防",
				"25.1KM", "9.6L/100KM", "1.08小时", "￥:18.0", "需要安防密码查看", day(3), "保险即将到期", day(20) }) {
			assertTrue(s + " in " + screen, screen.contains(s));
		}
		assertFalse(screen.contains("驾驶证即将到期"));

		// 换车：对话框列出两辆车，选第二辆，记住所选
		my.findViewById(R.id.carselect_icon).performClick();
		ListView cars = ShadowDialog.getLatestDialog().findViewById(R.id.car_listView);
		// Each row's texts end in ' | ' and rows adds a newline per row, so the list holds exactly
		// the two plates.
		assertEquals("粤B12345 | \n粤B67890 | \n", rows(cars));
		// Position 1 picks the second car, B2.
		cars.performItemClick(null, 1, 1);
		screen = texts(my.getWindow().getDecorView());
		assertTrue(screen, screen.contains("粤B67890") && screen.contains("未设防") && screen.contains("0.0KM")
				&& screen.contains("无车辆位置"));
		assertFalse(screen, screen.contains("保险即将到期"));
		assertEquals("B2", app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).getString("selectObdId", ""));
		// A fresh MyCar opens on B2, so the choice outlives the activity.
		assertEquals("粤B67890", text(myCar(), R.id.carCard_string));
	}

	@Test
	public void positionAfterPin() throws Exception {
		twoCars();
		// With a stored PIN of 5678, neither an empty PIN nor 1234 opens the map.
		app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).edit().putString("checkPass", "5678").commit();
		MyCar my = myCar();
		my.findViewById(R.id.positionLin).performClick();
		final MyLocationMap map = started(my, MyLocationMap.class);
		assertTrue(pin("").contains("亲, 必须输入安防密码!"));
		assertTrue(pin("1234").contains("亲, 安防密码错误!"));
		pin("5678");
		waitFor(() -> map.findViewById(R.id.carLin).getVisibility() == View.VISIBLE);
		assertEquals(day(0) + " 12:35:00 | 人民南路 | ", texts(map.findViewById(R.id.time_string)) + texts(map.findViewById(R.id.address_string)));
		// 22.53° from the last fix in microdegrees; the delta of 1 absorbs floating-point
		// rounding.
		assertEquals(22530000, map.point.getLatitudeE6(), 1);

		// 没有定位数据的车：显示手机自己的位置；未设过密码时用1234
		app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).edit().putString("checkPass", "").commit();
		Location phone = new Location("gps");
		phone.setLatitude(22.6);
		phone.setLongitude(114.1);
		phone.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", phone);
		my.findViewById(R.id.carselect_icon).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.car_listView)).performItemClick(null, 1, 1);
		my.findViewById(R.id.positionArrowLin).performClick();
		final MyLocationMap map2 = started(my, MyLocationMap.class);
		pin("1234");
		// The phone's latitude 22.6, not a car fix, shows the map fell back to the phone's own
		// position.
		waitFor(() -> map2.locData != null && map2.locData.latitude == 22.6);
		assertEquals("车辆暂无最后位置！", toast());
		assertEquals(View.GONE, map2.findViewById(R.id.carLin).getVisibility());
		// 刷新：先前的定位停止
		final LocationClient first = map2.mLocClient;
		map2.findViewById(R.id.fresh).performClick();
		// Refreshing replaces mLocClient, so the wait ends on a new object and the old client is
		// then checked as stopped.
		waitFor(() -> map2.mLocClient != first);
		assertFalse(first.isStarted());
	}

	@Test
	public void tripsOfADayAndTrack() throws Exception {
		twoCars();
		MyCar my = myCar();
		// 不输安防密码就返回：离开行程页
		my.findViewById(R.id.trackLin).performClick();
		CarTrip declined = started(my, CarTrip.class);
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(declined.isFinishing());

		my.findViewById(R.id.trackLin).performClick();
		final CarTrip trip = started(my, CarTrip.class);
		pin("1234");
		final ListView list = trip.findViewById(R.id.carlistView);
		// Only the 08:00 and 12:10 trips start today; yesterday's 23:30 trip is excluded.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(day(0), text(trip, R.id.qdate));
		// Average consumption here is the mean of per-trip rates: 1.5/16.5 and 0.9/8.6 per 100 km
		// are 9.09 and 10.47, averaging 9.8, unlike the overview's 9.6; with no stored oil price
		// the cost is ￥:0.
		assertEquals("2.4L 25.1Km 9.8L/100Km ￥:0", text(trip, R.id.totaloil) + " " + text(trip, R.id.totalmile) + " "
				+ text(trip, R.id.avgoil) + " " + text(trip, R.id.oilprice));
		// Row fields: 16.5 Km, 40 minutes, 1.5 L, 1.5/16.5 × 100 = 9.1 L/100km, top speed 86, 16.5
		// km in 40 minutes ≈ 25 km/h, and linger 3.
		assertTrue(rows(list), rows(list).startsWith(day(0) + " 08:00:00 | 科技园 | " + day(0) + " 08:40:00 | 福华一路 | 16.5 Km | 40 | 1.5 | 9.1 | 86 | 25 | 3 | "));

		// 前一天：23:30开始的行程也算当天；它的轨迹：起止点、连线和行程汇总
		trip.findViewById(R.id.minusLin).performClick();
		waitFor(() -> text(trip, R.id.totalmile).equals("9.0Km"));
		assertEquals(day(-1), text(trip, R.id.qdate));
		list.getAdapter().getView(0, null, list).findViewById(R.id.mileage_bt).performClick();
		final TracePlayback one = started(trip, TracePlayback.class);
		waitFor(() -> TracePlayback.mMapView.getOverlays().size() == 3);
		// Only the 23:30 fix falls inside yesterday's trip, 23:30 to 23:50.
		assertEquals(1, one.list.size());
		// 9 km in 20 minutes is 27 km/h; 0.8/9 × 100 = 8.9 L/100KM.
		assertEquals("9.0 Km | 20分钟 | 0.8L | 8.9L/100KM | 70KM/H | 27KM/H | ", texts(one.findViewById(R.id.totalLin)));
		assertEquals("[GraphicsOverlay, MyOverlay, TextOverlay]", types(TracePlayback.mMapView.getOverlays()));

		// 后一天回到今天，今天的整天轨迹；再后一天被拒绝
		trip.findViewById(R.id.plusLin).performClick();
		waitFor(() -> text(trip, R.id.totalmile).equals("25.1Km"));
		trip.findViewById(R.id.trackLin).performClick();
		final TracePlayback whole = started(trip, TracePlayback.class);
		waitFor(() -> !TracePlayback.mMapView.getOverlays().isEmpty());
		// The whole-day track uses all four of today's fixes and hides the single-trip summary.
		assertEquals(4, whole.list.size());
		assertEquals(View.GONE, whole.findViewById(R.id.totalLin).getVisibility());
		trip.findViewById(R.id.plusLin).performClick();
		assertEquals("查询不能超过当天!", toast());
		// The refused step leaves the date on today.
		assertEquals(day(0), text(trip, R.id.qdate));

		// 日期选择：将来的日期被拒绝；早些天没有行程也没有轨迹
		trip.findViewById(R.id.qdateLin).performClick();
		pick(day(1));
		assertEquals("查询不能超过当日!", toast());
		trip.findViewById(R.id.qdateLin).performClick();
		pick(day(-2));
		waitFor(() -> text(trip, R.id.q_tip).equals("亲，指定时间段内未查询到行车记录数据!"));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", text(trip, R.id.totalmile));
		trip.findViewById(R.id.trackLin).performClick();
		// Built through a controller kept by the test so destroy() can be called below.
		ActivityController<TracePlayback> empty = Robolectric.buildActivity(TracePlayback.class,
				shadowOf(trip).getNextStartedActivity()).setup();
		waitFor(() -> "亲，指定时间段内没有查询到轨迹数据!".equals(toast()));
		// With no track data only the location overlay is on the map.
		assertTrue(TracePlayback.mMapView.getOverlays().get(0) instanceof MyLocationOverlay);
		empty.destroy(); // 离开页面：定位停止
		assertFalse(empty.get().mLocClient.isStarted());
	}

	static String types(List<Overlay> overlays) {
		List<String> names = new ArrayList<String>();
		for (Overlay o : overlays) {
			// ItemizedOverlay and its subclasses are labelled MyOverlay; any type outside the
			// three checks keeps its simple class name.
			names.add(o instanceof GraphicsOverlay ? "GraphicsOverlay" : o instanceof ItemizedOverlay ? "MyOverlay"
					: o instanceof TextOverlay ? "TextOverlay" : o.getClass().getSimpleName());
		}
		return names.toString();
	}

	@Test
	public void monthlyReport() throws Exception {
		twoCars();
		// 150000 m in 2.5 hours with 11.2 L gives the row 150.0 km and 11.2/150 × 100 = 7.47,
		// shown 7.5 L/100km.
		server.devices.getJSONObject("A1").getJSONArray("trips").put(new JSONObject().put("startTime", month(-1) + "-15 10:00:00")
				.put("endTime", month(-1) + "-15 12:30:00").put("tripMile", 150000).put("totalOil", 11.2));
		MyCar my = myCar();
		my.findViewById(R.id.totalmileLin).performClick();
		final CarMileageReport report = started(my, CarMileageReport.class);
		final ListView list = report.findViewById(R.id.car_listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(month(0), text(report, R.id.qdate));
		// 本月：每天一行(今天两次行程合成一行)，1号时昨天在上个月
		boolean firstDay = day(0).endsWith("-01");
		// Today's two trips merge into one row; yesterday's row counts only when it is in the same
		// month.
		assertEquals(firstDay ? 1 : 2, list.getAdapter().getCount());
		assertTrue(rows(list), rows(list).contains(day(0) + " | 25.1 km | 1.08  小时 | 2.4 L | 9.6 L/100km | "));

		report.findViewById(R.id.minusLin).performClick();
		// On the 1st yesterday's 0.8 L falls into last month: 11.2 + 0.8 = 12.0.
		waitFor(() -> text(report, R.id.qdate).equals(month(-1)) && text(report, R.id.totaloil).startsWith(firstDay ? "12.0" : "11.2"));
		assertTrue(rows(list), rows(list).contains(month(-1) + "-15 | 150.0 km | 2.5  小时 | 11.2 L | 7.5 L/100km | "));

		// 下个月、选择将来的月份都被拒绝；两个月前没有数据
		report.findViewById(R.id.plusLin).performClick();
		waitFor(() -> text(report, R.id.qdate).equals(month(0)));
		report.findViewById(R.id.plusLin).performClick();
		assertEquals("查询不能超过当月!", toast());
		report.findViewById(R.id.qdateLin).performClick();
		pick(month(1));
		// A future month is refused and the date stays on this month.
		assertEquals(month(0), text(report, R.id.qdate));
		report.findViewById(R.id.qdateLin).performClick();
		pick(month(-2));
		waitFor(() -> text(report, R.id.q_tip).equals("亲，暂无本月统计数据!"));
		// Two months back has no trips, so the totals drop to 0 km.
		assertEquals("0 km", text(report, R.id.totalmile));

		// 离线时打开，联网后换月份
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the report opens with the offline toast; restoring it lets the
		// next month switch load data again.
		shadowOf(cm).setActiveNetworkInfo(null);
		my.findViewById(R.id.totalmileLin).performClick();
		final CarMileageReport offline = started(my, CarMileageReport.class);
		assertEquals("当前网络不可用,请检查网络设置!", toast());
		shadowOf(cm).setActiveNetworkInfo(online);
		offline.findViewById(R.id.minusLin).performClick();
		waitFor(() -> text(offline, R.id.totaloil).startsWith(firstDay ? "12.0" : "11.2"));
	}

	@Test
	public void reminders() throws Exception {
		twoCars();
		// An expired licence, two days past, yields a reminder saying it has already expired.
		server.cars.get("A1").put("driverDate", day(-2));
		MyCar my = myCar();
		my.findViewById(R.id.remindArrowLin).performClick();
		RemindMessage remind = started(my, RemindMessage.class);
		final ListView list = remind.findViewById(R.id.message_listView);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Reminders come in the order licence, insurance, inspection, each dated today; the
		// insurance and inspection lines give days left, 3 and 10.
		assertEquals("驾驶证到期 | 粤B12345 | 驾驶证已于" + day(-2) + "到期 | " + day(0) + " | \n"
				+ "保险到期 | 粤B12345 | 车辆保险将于" + day(3) + "到期, 还有3天 | " + day(0) + " | \n"
				+ "年检到期 | 粤B12345 | 车辆年检将于" + day(10) + "到期, 还有10天 | " + day(0) + " | \n", rows(list));

		// 日期都还远的车没有提醒
		my.findViewById(R.id.carselect_icon).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.car_listView)).performItemClick(null, 1, 1);
		// Pushing B2's inspection 90 days out leaves all three of its dates far off; the change is
		// made before the reminder screen opens and reads it.
		server.cars.get("B2").put("inspectionDate", day(90));
		my.findViewById(R.id.remindArrowLin).performClick();
		final RemindMessage none = started(my, RemindMessage.class);
		waitFor(() -> text(none, R.id.tips).equals("暂无任何提醒信息记录!"));
	}
}
