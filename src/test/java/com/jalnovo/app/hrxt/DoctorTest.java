/*
 * Drives the car-doctor screens against the stub server: the one-key check with its animation and
 * readings, the 4S shop phone dialog that saves and then offers a call, live readings and sharing,
 * fault records with per-code detail and day paging, and alarm records. twoCars seeds one user
 * with car A1, which has device data, and car B2, which has none. doctor opens CarDoctor and waits
 * until a plate has loaded before a test clicks anything. Seeded times are written with @0 and @1,
 * and the assertions expect them shown as day(0) and day(-1).
 */
package com.jalnovo.app.hrxt;

import static com.jalnovo.app.hrxt.MyCarTest.day;
import static com.jalnovo.app.hrxt.MyCarTest.pick;
import static com.jalnovo.app.hrxt.MyCarTest.rows;
import static com.jalnovo.app.hrxt.MyCarTest.text;
import static com.jalnovo.app.hrxt.MyCarTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.HrxtServer;

public class DoctorTest extends AppTestCase {
	/** A logged-in user with car A1 (readings with two fault codes, fault and alarm records) and car B2 (no box data). */
	void twoCars() throws Exception {
		login("7", "13800000007", "secret");
		server.cars.put("A1", new JSONObject().put("obdId", "A1").put("carCard", "粤B12345").put("userId", "7").put("factoryId", "2")
				.put("modelId", "202").put("disPlayMentString", "1.6"));
		// B2 has an empty modelId, yet CarDoctor shows "丰田--2.0L" for it from factoryId 3 and the
		// displacement text.
		server.cars.put("B2", new JSONObject().put("obdId", "B2").put("carCard", "粤B67890").put("userId", "7").put("factoryId", "3")
				.put("modelId", "").put("disPlayMentString", "2.0"));
		// Two codes and a 230℃ coolant reading make this check come out abnormal; u1 and u0 are
		// the only fault records, so any other upId has no detail.
		server.devices.put("A1", new JSONObject("{readings: {time: '@0 12:35:00', obdCode: 'P0301,P0420', values: ["
				+ "{type: 'loadPct', val: '32%'}, {type: 'ect', val: '230℃'}, {type: 'rpm', val: '780转/分钟'}, {type: 'obdconfig', val: 'EOBD'}]},"
				+ "faults: [{upId: 'u1', obdCode: 'P0301,P0420', createTime: '@0 12:30:00'}, {upId: 'u0', obdCode: 'P0171', createTime: '@1 18:20:00'}],"
				+ "alarms: [{alarmName: '超速报警', createTime: '@0 08:25:00'}, {alarmName: '震动报警', createTime: '@1 23:10:00'}]}"));
	}

	SharedPreferences prefs() {
		return app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE);
	}

	CarDoctor doctor() throws Exception {
		final CarDoctor d = Robolectric.buildActivity(CarDoctor.class).setup().get();
		// A non-empty plate means the car list reply has been handled.
		waitFor(() -> text(d, R.id.carCard_string).length() > 0);
		return d;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void oneKeyCheck() throws Exception {
		// No user is logged in yet, so the screen shows the login prompt and its submit starts
		// Login.
		CarDoctor guest = Robolectric.buildActivity(CarDoctor.class).setup().get();
		assertTrue(dialogTexts().contains("您还没有登录, 请登录后使用!"));
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals(Login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		twoCars();
		// selectObdId makes B2 the shown car, which has no stored status and so shows "从未检测过";
		// A1's date three days back shows "距离上次检测已经3天" after switching.
		prefs().edit().putString("selectObdId", "B2").putString("car_status_A1", day(-3)).commit();
		final CarDoctor d = doctor();
		assertEquals("粤B67890 | 车型: 丰田--2.0L | 您的爱车从未检测过 | ", texts(d.findViewById(R.id.carCard_string))
				+ texts(d.findViewById(R.id.carFactory_string)) + texts(d.findViewById(R.id.status_string)));

		// 换车后检测：约6秒的检测动画，然后是读数、正常/不正常和故障码
		d.findViewById(R.id.carselect_icon).performClick();
		ListView cars = ShadowDialog.getLatestDialog().findViewById(R.id.car_listView);
		// Row 0 of the picker dialog is A1.
		cars.performItemClick(cars.getAdapter().getView(0, null, cars), 0, 0);
		assertEquals("粤B12345 | 距离上次检测已经3天 | ", texts(d.findViewById(R.id.carCard_string)) + texts(d.findViewById(R.id.status_string)));
		d.findViewById(R.id.check_bt).performClick();
		assertEquals("正在检测车辆...", text(d, R.id.status_string));
		// Today's date is stored under car_status_ plus the serial while the animation is still
		// running, so this is the moment to sample the checking views.
		waitFor(() -> prefs().getString("car_status_A1", "").equals(day(0)));
		// colour needs native graphics, hence the NATIVE mode on this test; non-zero means the
		// view draws something.
		assertNotEquals(0, colour(d.findViewById(R.id.checking_status)));
		assertNotEquals(0, colour(d.findViewById(R.id.car_icon)));
		Thread.sleep(7000); // 界面线程晚于动画结束才处理动画的消息
		waitFor(() -> d.findViewById(R.id.onlineLin).getVisibility() == View.VISIBLE);
		assertEquals("发现2个故障,P0301,P0420... (建议前往4S店检查) | ", texts(d.findViewById(R.id.status_string)));
		assertNotEquals(0, colour(d.findViewById(R.id.checkover_status)));
		assertEquals("故障项 : (检测时间: " + day(0) + " 12:35:00) | 故障码：P0301 | 故障码：P0420 | ",
				texts(d.findViewById(R.id.faultItemLin)));
		ListView readings = d.findViewById(R.id.trouble_online_listView);
		// Fault count and coolant are judged 不正常, load and rpm 正常; obd配置 gets no judgement.
		assertEquals("检测时间 | " + day(0) + " 12:35:00 | \n故障码数 | 2 | 不正常 | \n故障码 | P0301,P0420 | \n负荷值 | 32% | 正常 | \n"
				+ "冷却液温度 | 230℃ | 不正常 | \n发动机转速 | 780转/分钟 | 正常 | \nobd配置 | EOBD | \n", rows(readings));
		assertEquals(day(0), prefs().getString("car_status_A1", ""));

		// 只有一个故障码时也显示它：服务器在约6秒的检测动画之后才回复；另一个界面紧接着检测
		server.devices.getJSONObject("A1").getJSONObject("readings").put("obdCode", "P0128");
		final CarDoctor one = doctor(), two = doctor();
		// The wrapper puts the original action back before sleeping, so only one's request is
		// answered 7 seconds late, after the animation, and two's request is answered at once.
		final HrxtServer.Action check = server.actions.get("SendCheckTrouble2Server");
		server.actions.put("SendCheckTrouble2Server", p -> {
			server.actions.put("SendCheckTrouble2Server", check);
			Thread.sleep(7000);
			return check.handle(p);
		});
		one.findViewById(R.id.check_bt).performClick();
		waitFor(() -> one.findViewById(R.id.onlineLin).getVisibility() == View.VISIBLE);
		assertEquals("故障项 : (检测时间: " + day(0) + " 12:35:00) | 故障码：P0128 | ", texts(one.findViewById(R.id.faultItemLin)));
		two.findViewById(R.id.check_bt).performClick();
		waitFor(() -> two.findViewById(R.id.onlineLin).getVisibility() == View.VISIBLE);
		// Both screens show the same single code whether the reply comes after the animation or
		// during it.
		assertEquals(texts(one.findViewById(R.id.faultItemLin)), texts(two.findViewById(R.id.faultItemLin)));
	}

	@Test
	public void fourSShopPhone() throws Exception {
		twoCars();
		CarDoctor d = doctor();
		d.findViewById(R.id.starLin).performClick();
		Dialog phone = ShadowDialog.getLatestDialog();
		phone.findViewById(R.id.submit).performClick();
		// The empty number and the two-digit number are each refused by dialog; only the
		// twelve-digit number is sent.
		assertTrue(dialogTexts().contains("亲, 4S店电话输入不能为空!"));
		((EditText) phone.findViewById(R.id.phone)).setText("12");
		phone.findViewById(R.id.submit).performClick();
		assertTrue(dialogTexts().contains("亲, 4S店电话格式错误!"));
		((EditText) phone.findViewById(R.id.phone)).setText("075583216666");
		phone.findViewById(R.id.submit).performClick();

		// 保存到服务器后询问拨打
		waitFor(() -> ShadowDialog.getLatestDialog() != phone && dialogTexts().contains("075583216666"));
		assertEquals("075583216666", server.users.get("7").getString("starPhone"));
		assertEquals("075583216666", prefs().getString("starPhone", ""));
		assertEquals("拨打电话 | 075583216666 | ", texts(ShadowDialog.getLatestDialog().findViewById(R.id.message_title))
				+ texts(ShadowDialog.getLatestDialog().findViewById(R.id.message_content)));
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call URI keeps the space after "tel:".
		assertEquals("tel: 075583216666", call.getData().toString());
	}

	@Test
	public void liveReadingsAndShare() throws Exception {
		twoCars();
		CarDoctor d = doctor();
		d.findViewById(R.id.cars_check).performClick();
		TroubleOnline online = started(d, TroubleOnline.class);
		final ListView list = online.findViewById(R.id.trouble_online_listView);
		// Seven rows: check time, fault count, the codes and the four readings, as in the one-key
		// check list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
		assertTrue(rows(list), rows(list).contains("故障码数 | 2 | 不正常 | \n故障码 | P0301,P0420 | \n负荷值 | 32% | 正常 | \n"
				+ "冷却液温度 | 230℃ | 不正常 | \n"));
		online.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(online).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The shared text lists each reading as name：value, joined by commas, followed by the
		// check time.
		assertTrue(text, text.startsWith("负荷值：32%,冷却液温度：230℃,发动机转速：780转/分钟,obd配置：EOBD,检测时间：" + day(0)));

		// 没有装盒子的车
		final TroubleOnline none = Robolectric.buildActivity(TroubleOnline.class, new Intent().putExtra("obdId", "B2")).setup().get();
		waitFor(() -> text(none, R.id.tips).equals("亲, 车辆暂无实时车况数据喔!"));
	}

	@Test
	public void faultRecordsAndDetail() throws Exception {
		twoCars();
		CarDoctor d = doctor();
		d.findViewById(R.id.faultLin).performClick();
		final TroubleList faults = started(d, TroubleList.class);
		final ListView list = faults.findViewById(R.id.troubleListView);
		// Only the @0 fault is on today's page; the @1 one appears after going back a day.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("P0301,P0420 | " + day(0) + " 12:30:00 | \n", rows(list));

		// 记录的详情：每个故障码的释义
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		TroubleDetail detail = started(faults, TroubleDetail.class);
		final ListView codes = detail.findViewById(R.id.trouble_detail_listView);
		waitFor(() -> codes.getAdapter() != null && codes.getAdapter().getCount() == 2);
		// Record u1 holds two codes, so the detail has one row for each.
		assertTrue(rows(codes), rows(codes).startsWith("P0301 | 检测到1缸失火 | Cylinder 1 Misfire Detected | 通用 | 点火系统 | 曲轴转速"));
		assertTrue(rows(codes), rows(codes).contains("\nP0420 | 催化转化器效率低于阈值(第1排) | "));
		final TroubleDetail unknown = Robolectric.buildActivity(TroubleDetail.class, new Intent().putExtra("upId", "u9")).setup().get();
		waitFor(() -> text(unknown, R.id.q_tip).equals("亲, 暂时无法查询到故障码的详情数据!"));

		// 按天翻页：前一天、不能超过今天、选择日期
		faults.findViewById(R.id.minusLin).performClick();
		waitFor(() -> rows(list).startsWith("P0171 | " + day(-1) + " 18:20:00"));
		faults.findViewById(R.id.plusLin).performClick();
		waitFor(() -> rows(list).startsWith("P0301,P0420"));
		faults.findViewById(R.id.plusLin).performClick();
		// Paging past today is refused with a toast and the page stays on today.
		assertEquals("查询不能超过当天!", toast());
		faults.findViewById(R.id.qdateLin).performClick();
		pick(day(-3));
		// Three days back has no fault records, so the list empties and the tip shows.
		waitFor(() -> text(faults, R.id.q_tip).equals("查询的时间段内未搜索到故障记录数据!"));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void alarmRecords() throws Exception {
		twoCars();
		CarDoctor d = doctor();
		d.findViewById(R.id.alarmLin).performClick();
		final CarAlarm alarms = started(d, CarAlarm.class);
		final ListView list = alarms.findViewById(R.id.alarmListView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("超速报警 | " + day(0) + " 08:25:00 | \n", rows(list));
		alarms.findViewById(R.id.minusLin).performClick();
		waitFor(() -> rows(list).equals("震动报警 | " + day(-1) + " 23:10:00 | \n"));
		// Two days back has no alarms, so the tip shows; two steps forward return to today.
		alarms.findViewById(R.id.minusLin).performClick();
		waitFor(() -> text(alarms, R.id.q_tip).equals("查询的时间段内未搜索到报警记录数据!"));
		alarms.findViewById(R.id.plusLin).performClick();
		alarms.findViewById(R.id.plusLin).performClick();
		waitFor(() -> rows(list).startsWith("超速报警"));
		alarms.findViewById(R.id.plusLin).performClick();
		assertEquals("查询不能超过当天!", toast());
		// The refused step leaves the date label on today.
		assertEquals(day(0), text(alarms, R.id.qdate));
	}
}
