/*
 * Exercises the car management screens under Robolectric against the stub server: listing and
 * deleting, adding through picker activities for model, displacement and dates, refusals of bad or
 * taken values, editing, the detail screen reached from MyCar, anti-theft toggles and the 4S shop
 * phone. Each test logs a user in, seeds server.cars or server.devices, then drives activities by
 * clicking views and following the intents they start. Picker activities are built from the
 * started intent, and their results are handed back to the caller with result before the caller's
 * fields are asserted. Outcomes are checked in server records, shared preferences, toasts and list
 * texts.
 */
package com.jalnovo.app.hrxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalnovo.app.hrxt.util.UsersUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CarTest extends CarsTestCase {
	/**
	 * Reads the same preferences file that login writes; a missing key yields "" so assertions
	 * compare against a string and not null.
	 */
	private String pref(String key) {
		return app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).getString(key, "");
	}

	@Test
	public void listsCarsWithBrandAndModelAndDeletesOne() throws Exception {
		login("12", "13900000000", "pw");
		car("12", "860000000000011", "粤B11111", "13800000001");
		// The returned record is marked armed, so the second row shows 已设防 while the first shows
		// 已撤防.
		car("12", "860000000000012", "粤B22222", "13800000002").put("isSecutiry", "1");
		// Car of user 99 must not appear in user 12's list; it is still on the server after the
		// delete, which shows only the chosen serial was removed.
		car("99", "860000000000013", "粤B33333", "13800000003");
		CarList list = fromMineCenter(R.id.cars, CarList.class);
		ListView lv = list.findViewById(R.id.car_listView);
		String first = texts(row(lv, 0, 2));
		assertTrue(first, first.contains("粤B11111 | 860000000000011 | 13800000001 | 大众 速腾 | LSV123 | E123 | 1.6 | "));
		assertTrue(first, first.contains("12000公里 | 2030-01-01 | 2030-03-01 | 2030-02-01 | 已撤防 |"));
		assertTrue(texts(row(lv, 1, 2)).contains("已设防"));

		// Nothing goes to the server until the confirmation dialog is accepted.
		row(lv, 1, 2).findViewById(R.id.carDelete).performClick();
		assertTrue(dialogTexts().contains("您确认删除此条车辆信息?"));
		confirm();
		// The delete request is answered off the main thread, so the list shrinking from 2 rows to
		// 1 is the sign that the reply was handled.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertFalse(server.cars.containsKey("860000000000012"));
		assertTrue(server.cars.containsKey("860000000000013"));
		// A successful change sets carupdatestatus to "true"; the add and detail tests expect the
		// same.
		assertEquals("true", pref("carupdatestatus"));
		assertEquals("亲, 车辆信息删除成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addsACarWithPickedModelDisplacementAndDates() throws Exception {
		login("12", "13900000000", "pw");
		// The serial is a known device with no car yet, the only case the refusal test leaves for
		// an accepted add (unknown serials and serials already on a car are both refused).
		server.devices.put("860000000000021", new JSONObject());
		CarList list = Robolectric.buildActivity(CarList.class).setup().get();
		// The empty-list tip shows the list has loaded before adding starts.
		waitFor(() -> text(list, R.id.q_tip).equals("亲，您暂时还没有添加车辆喔!"));
		list.findViewById(R.id.bk_insert).performClick();
		AddCar add = started(list, AddCar.class);
		type(add, R.id.obdId, "860000000000021");
		type(add, R.id.simCodePwd, "123456");
		type(add, R.id.simCode, "13800000021");
		type(add, R.id.carCard, "粤A12345");
		type(add, R.id.vin, "LFV2A21K");
		type(add, R.id.engineCode, "EA888");
		type(add, R.id.intlMile, "5000");
		type(add, R.id.initMile, "20000");
		type(add, R.id.totalMile, "23000");
		add.findViewById(R.id.carModel).performClick();
		CarFactory factory = started(add, CarFactory.class);
		// Factory row 1 and then model row 2 end up as factoryId 3 and modelId 303 in the saved
		// record, and as "丰田  RAV4" with two spaces on the button, while the list later shows "丰田
		// RAV4" with one.
		clickRow(factory.findViewById(R.id.fac_listView), 1, 9);
		CarModel model = started(factory, CarModel.class);
		clickRow(model.findViewById(R.id.model_listView), 2, 3);
		// Results go innermost first: CarModel's result to CarFactory, then CarFactory's to
		// AddCar, so the chosen model reaches the form through the factory screen.
		result(factory, model);
		result(add, factory);
		assertEquals("丰田  RAV4", text(add, R.id.carModel));
		add.findViewById(R.id.disPlayMent).performClick();
		CarDisplayment dis = started(add, CarDisplayment.class);
		// Displacement row 6 is saved as disPlayMent 7 with text "2.0", one more than the row
		// position; the edit test's row 8 likewise gives 9 and "3.0".
		clickRow(dis.findViewById(R.id.dis_listView), 6, 9);
		result(add, dis);
		assertEquals("2.0", text(add, R.id.disPlayMent));
		// The month argument is written as given: (2031, 5, 20) is saved as 2031-05-20 and (2029,
		// 1, 28) as 2029-01-28.
		pickDate(add, R.id.driverDate, 2031, 5, 20);
		pickDate(add, R.id.inspectionDate, 2030, 11, 2);
		pickDate(add, R.id.insuranceDate, 2029, 1, 28);
		add.findViewById(R.id.save_submit).performClick();
		// Saving finishes the activity only after the server reply, hence the wait.
		waitFor(add::isFinishing);

		JSONObject car = server.cars.get("860000000000021");
		// userId comes from the logged-in user, not from the form, and a new car is saved with
		// isSecutiry 0.
		assertEquals("12|粤A12345|13800000021|3|303|7|2.0|0|2031-05-20|2030-11-02|2029-01-28", car.get("userId") + "|"
				+ car.get("carCard") + "|" + car.get("simCode") + "|" + car.get("factoryId") + "|" + car.get("modelId") + "|"
				+ car.get("disPlayMent") + "|" + car.get("disPlayMentString") + "|" + car.get("isSecutiry") + "|"
				+ car.get("driverDate") + "|" + car.get("inspectionDate") + "|" + car.get("insuranceDate"));
		// createTime is stamped when saving, so only its format can be checked.
		assertTrue(car.getString("createTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Giving AddCar's result back to the list makes it show the new car as its only row.
		result(list, add);
		String row = texts(row(list.findViewById(R.id.car_listView), 0, 1));
		assertTrue(row, row.contains("粤A12345 | 860000000000021 | 13800000021 | 丰田 RAV4 | LFV2A21K | EA888 | 2.0 |"));
		assertEquals("true", pref("carupdatestatus"));
	}

	@Test
	public void addRefusesBadFormatsAndSerialPlateOrSimInUse() throws Exception {
		login("12", "13900000000", "pw");
		car("99", "860000000000031", "粤B11111", "13800000031");
		server.devices.put("860000000000032", new JSONObject());
		AddCar add = Robolectric.buildActivity(AddCar.class).setup().get();
		// ids and values are parallel arrays; apart from the ten-digit SIM number, the first
		// values pass every check.
		int[] ids = { R.id.obdId, R.id.simCodePwd, R.id.simCode, R.id.carCard, R.id.vin, R.id.engineCode, R.id.intlMile,
				R.id.initMile, R.id.totalMile, R.id.carModel, R.id.disPlayMent, R.id.driverDate, R.id.inspectionDate,
				R.id.insuranceDate };
		String[] values = { "860000000000032", "1", "1380000003", "粤B22222", "V", "E", "1", "2", "3", "大众  速腾", "1.6",
				"2030-01-01", "2030-01-01", "2030-01-01" };
		for (int i = 0; i < ids.length; i++) {
			type(add, ids[i], values[i]);
		}
		View save = add.findViewById(R.id.save_submit);
		// Each call clicks save and expects that toast; the sequence repairs one field at a time
		// so each message is caused by a single bad field.
		toastAfter(save, "亲, 车载号码格式错误!");
		type(add, R.id.simCode, "13800000032");
		// Seven characters, one digit short of the earlier plates, gives the plate format error.
		type(add, R.id.carCard, "粤B2222");
		toastAfter(save, "亲, 车牌格式错误!");
		type(add, R.id.carCard, "粤B11111");
		toastAfter(save, "亲, 您输入的车牌已被使用!");
		type(add, R.id.carCard, "粤B22222");
		type(add, R.id.simCode, "13800000031");
		// The SIM is checked against user 99's car, so uniqueness is not limited to the user's own
		// cars.
		toastAfter(save, "亲, 您输入的车载号码已被使用!");
		type(add, R.id.obdId, "860000000000031");
		toastAfter(save, "亲, 您输入的设备序列码已被使用!");
		type(add, R.id.obdId, "860000000000039");
		toastAfter(save, "亲, 您输入的设备序列码不存在!");
		// None of the refused saves created a record, and the form stays open.
		assertEquals(1, server.cars.size());
		assertFalse(add.isFinishing());
	}

	@Test
	public void editsACarAndRefusesSimOrPlateOfAnother() throws Exception {
		login("12", "13900000000", "pw");
		car("12", "860000000000041", "粤B44444", "13800000041");
		car("99", "860000000000042", "粤B55555", "13800000042");
		CarList list = Robolectric.buildActivity(CarList.class).setup().get();
		row(list.findViewById(R.id.car_listView), 0, 1).findViewById(R.id.carUpdate).performClick();
		UpdateCar edit = started(list, UpdateCar.class);
		// The fields load from the server by serial after start, so the test waits for obdId to be
		// filled.
		waitFor(() -> text(edit, R.id.obdId).equals("860000000000041"));
		assertEquals("大众 速腾|1.6|2030-03-01", text(edit, R.id.carModel) + "|" + text(edit, R.id.disPlayMent) + "|"
				+ text(edit, R.id.insuranceDate));
		View save = edit.findViewById(R.id.save_submit);
		// Both refusals name values of user 99's car, so an edit may not take another owner's SIM
		// or plate.
		type(edit, R.id.simCode, "13800000042");
		toastAfter(save, "亲, 您输入的车载号码已被使用!");
		type(edit, R.id.simCode, "13800000043");
		type(edit, R.id.carCard, "粤B55555");
		toastAfter(save, "亲, 您输入的车牌已被使用!");
		type(edit, R.id.carCard, "粤B66666");
		type(edit, R.id.totalMile, "15000");
		edit.findViewById(R.id.disPlayMent).performClick();
		CarDisplayment dis = started(edit, CarDisplayment.class);
		clickRow(dis.findViewById(R.id.dis_listView), 8, 9);
		result(edit, dis);
		pickDate(edit, R.id.inspectionDate, 2032, 6, 15);
		save.performClick();
		waitFor(edit::isFinishing);

		JSONObject car = server.cars.get("860000000000041");
		// Edited fields change while userId stays 12.
		assertEquals("粤B66666|13800000043|15000|9|3.0|2032-06-15|12", car.get("carCard") + "|" + car.get("simCode") + "|"
				+ car.get("totalMile") + "|" + car.get("disPlayMent") + "|" + car.get("disPlayMentString") + "|"
				+ car.get("inspectionDate") + "|" + car.get("userId"));
		result(list, edit);
		// The list reloads from the server after the edit result, so the new plate shows only once
		// that reply arrives.
		waitFor(() -> texts(list.findViewById(R.id.car_listView)).contains("粤B66666"));
	}

	@Test
	public void carDetailFromMyCarSwitchesToEditAndSavesTheDates() throws Exception {
		login("12", "13900000000", "pw");
		car("12", "860000000000051", "粤B77777", "13800000051").put("tripMile", "0").put("totalOil", "0").put("avgOil", "0")
				.put("tripTime", "0").put("address", "").put("time", "");
		MyCar myCar = Robolectric.buildActivity(MyCar.class).setup().get();
		waitFor(() -> text(myCar, R.id.carCard_string).equals("粤B77777"));
		myCar.findViewById(R.id.carCard_string).performClick();
		CarDetail detail = started(myCar, CarDetail.class);
		waitFor(() -> text(detail, R.id.carCardText).equals("粤B77777"));
		assertEquals("860000000000051|大众 速腾|2030-01-01", text(detail, R.id.obdId) + "|" + text(detail, R.id.carModel) + "|"
				+ text(detail, R.id.driverDate));
		// The detail screen opens read-only: the plate is in carCardText and the editable carCard
		// is hidden. The first save click swaps these and relabels the button 保存; only the second
		// click submits.
		assertEquals(View.GONE, detail.findViewById(R.id.carCard).getVisibility());
		View save = detail.findViewById(R.id.save_submit);
		save.performClick();
		assertEquals("保存", text(detail, R.id.save_submit));
		assertEquals(View.GONE, detail.findViewById(R.id.carCardText).getVisibility());
		type(detail, R.id.carCard, "粤B88888");
		pickDate(detail, R.id.driverDate, 2033, 3, 3);
		pickDate(detail, R.id.insuranceDate, 2033, 4, 4);
		pickDate(detail, R.id.inspectionDate, 2033, 5, 5);
		save.performClick();
		waitFor(detail::isFinishing);

		JSONObject car = server.cars.get("860000000000051");
		assertEquals("粤B88888|2033-03-03|2033-04-04|2033-05-05", car.get("carCard") + "|" + car.get("driverDate") + "|"
				+ car.get("insuranceDate") + "|" + car.get("inspectionDate"));
		assertEquals("true", pref("carupdatestatus"));
	}

	@Test
	public void aCarGoneFromTheServerLeavesNothingToSaveOrPick() throws Exception {
		login("12", "13900000000", "pw");
		// No car with this serial is seeded, so loading fails on both edit screens.
		Intent gone = new Intent().putExtra("obdId", "860000000000071");
		UpdateCar edit = Robolectric.buildActivity(UpdateCar.class, gone).setup().get();
		waitFor(() -> "亲, 获取车辆信息失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, edit.findViewById(R.id.save_submit).getVisibility());
		edit.findViewById(R.id.carModel).performClick();
		// With no car loaded, the model picker is not started.
		assertNull(shadowOf(edit).getNextStartedActivity());
		// Reset so the next wait sees CarDetail's own toast instead of the one UpdateCar already
		// showed.
		ShadowToast.reset();
		CarDetail detail = Robolectric.buildActivity(CarDetail.class, gone).setup().get();
		waitFor(() -> "亲, 获取车辆信息失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, detail.findViewById(R.id.save_submit).getVisibility());
	}

	@Test
	public void armsAndDisarmsAntiTheftPerCar() throws Exception {
		login("12", "13900000000", "pw");
		car("12", "860000000000061", "粤B10001", "13800000061");
		car("12", "860000000000062", "粤B10002", "13800000062").put("isSecutiry", "1");
		Fangdao fangdao = fromMineCenter(R.id.fangdao, Fangdao.class);
		ListView lv = fangdao.findViewById(R.id.fangdao_listView);
		CheckBox first = row(lv, 0, 2).findViewById(R.id.carinfo_iss);
		CheckBox second = row(lv, 1, 2).findViewById(R.id.carinfo_iss);
		assertFalse(first.isChecked());
		assertTrue(second.isChecked());
		// Clicking flips the stored flag: unchecked 0 becomes 1 and checked 1 becomes 0, each with
		// the same success toast.
		toastAfter(first, "亲，设置防盗状态成功!");
		assertEquals("1", server.cars.get("860000000000061").get("isSecutiry"));
		toastAfter(second, "亲，设置防盗状态成功!");
		assertEquals("0", server.cars.get("860000000000062").get("isSecutiry"));
	}

	@Test
	public void setsThe4SPhoneOnTheUser() throws Exception {
		JSONObject user = login("12", "13900000000", "pw");
		BrandListForFourS fourS = fromMineCenter(R.id.starphone, BrandListForFourS.class);
		View save = fourS.findViewById(R.id.save_submit);
		// An empty number is refused with a toast before the user record gets any number.
		toastAfter(save, "亲, 电话号码不能为空!");
		type(fourS, R.id.telphone, "020-88880000");
		toastAfter(save, "亲, 4S店电话设置保存成功!");
		assertEquals("020-88880000", user.get("starPhone"));
		type(fourS, R.id.telphone, "020-88881111");
		toastAfter(save, "亲, 4S店电话设置保存成功!");
		// After a second save the new number is in the server user, in preferences and in
		// UsersUtil.userInfo alike.
		assertEquals("020-88881111|020-88881111|020-88881111", user.get("starPhone") + "|" + pref("starPhone") + "|"
				+ UsersUtil.userInfo.getStarPhone());
	}
}
