/*
 * Drives the policy list, add and edit screens for one seeded user. seed stores the policy array
 * in the user object that login returns and also keeps it in a field. Each test reads back from
 * that field what the screens deleted, appended or changed, then hands the child screen's result
 * to the list and checks its rows again.
 */
package com.jalnovo.app.hrxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class InsuranceTest extends CarsTestCase {
	/**
	 * The same array object is put into the seeded user, which is how saves and deletes made by
	 * the screens become visible here.
	 */
	private JSONArray policies;

	/** user 12 with cars A (粤B11111) and B (粤B22222), A insured by 中国平安保险 (isId 2) */
	private void seed() throws Exception {
		JSONObject user = login("12", "13900000000", "pw");
		car("12", "860000000000071", "粤B11111", "13800000071");
		car("12", "860000000000072", "粤B22222", "13800000072");
		// Policy 7 covers car A only, so A counts as insured and B is free for a new policy.
		policies = new JSONArray().put(new JSONObject().put("id", 7).put("userId", "12").put("obdId", "860000000000071")
				.put("orderId", "PA001").put("isId", "2").put("person", "张三").put("sDate", "2024-01-01")
				.put("eDate", "2025-01-01").put("insurances", "交强险,车辆损失险").put("remark", "续保")
				.put("createTime", "2024-01-01 09:00:00"));
		user.put("policies", policies);
	}

	/**
	 * setSelection delivers the item-selected callback through the main looper; idling runs it so
	 * fields tied to the choice, such as the insurer phone, are filled before the next check.
	 */
	private static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsPoliciesWithInsurerAndDeletesOne() throws Exception {
		seed();
		Assurance list = fromMineCenter(R.id.insurance, Assurance.class);
		ListView lv = list.findViewById(R.id.assurance_listView);
		String row = texts(row(lv, 0, 1));
		assertTrue(row, row.contains("粤B11111 | 860000000000071 | PA001 | 张三 | 中国平安保险 | 95511 | 2024-01-01 | "
				+ "2025-01-01 | 交强险,车辆损失险 | 续保 |"));
		row(lv, 0, 1).findViewById(R.id.asDelete).performClick();
		assertTrue(dialogTexts().contains("您确认删除此条保单信息?"));
		confirm();
		waitFor(() -> text(list, R.id.q_tip).equals("亲，暂无电子表单!"));
		assertEquals(0, policies.length());
	}

	@Test
	public void addsAPolicyRefusingABadNumberOrAnInsuredCar() throws Exception {
		seed();
		Assurance list = Robolectric.buildActivity(Assurance.class).setup().get();
		row(list.findViewById(R.id.assurance_listView), 0, 1);
		list.findViewById(R.id.insert_submit).performClick();
		InsertAssurance add = started(list, InsertAssurance.class);
		select(add.findViewById(R.id.carCardSpinner), 1);
		// Insurer positions match isId values: position 3 is saved as isId 3 with phone 95500, and
		// in the edit test isId 2 opens at position 2.
		select(add.findViewById(R.id.assuranceSpinner), 3);
		assertEquals("95500", text(add, R.id.inTel));
		type(add, R.id.orderId, "TP-002");
		type(add, R.id.person, "李四");
		type(add, R.id.remark, "新车");
		pickDate(add, R.id.sDate, 2025, 2, 1);
		// Months are passed 1-based: 2026, 1, 28 is stored as 2026-01-28.
		pickDate(add, R.id.eDate, 2026, 1, 28);
		GridView grid = add.findViewById(R.id.agridview);
		row(grid, 0, 8).findViewById(R.id.is_checkbox).performClick();
		// Items 0 and 2 of the eight-cell grid give the covers string 交强险,第三者责任险, joined in grid
		// order.
		row(grid, 2, 8).findViewById(R.id.is_checkbox).performClick();
		View save = add.findViewById(R.id.save_submit);
		// The hyphen in TP-002 breaks the letters-and-digits rule, so the first save is refused
		// before the car is checked.
		toastAfter(save, "亲，保险单号只能是数字或字母!");
		type(add, R.id.orderId, "TP002");
		// With a valid number the save is still refused because car A, spinner position 1, already
		// has policy 7; position 2 is car B.
		toastAfter(save, "亲，您选择的车牌已添加电子保单!");
		select(add.findViewById(R.id.carCardSpinner), 2);
		save.performClick();
		waitFor(add::isFinishing);

		// The new policy is appended after the seeded one, so it sits at index 1; userId 12 comes
		// from the logged-in user.
		JSONObject p = policies.getJSONObject(1);
		assertEquals("860000000000072|TP002|3|李四|2025-02-01|2026-01-28|交强险,第三者责任险|新车|12", p.get("obdId") + "|"
				+ p.get("orderId") + "|" + p.get("isId") + "|" + p.get("person") + "|" + p.get("sDate") + "|" + p.get("eDate")
				+ "|" + p.get("insurances") + "|" + p.get("remark") + "|" + p.get("userId"));
		result(list, add);
		String row = texts(row(list.findViewById(R.id.assurance_listView), 1, 2));
		assertTrue(row, row.contains("粤B22222 | 860000000000072 |") && row.contains("中国太平洋保险 | 95500 |"));
	}

	@Test
	public void editsAPolicy() throws Exception {
		seed();
		Assurance list = Robolectric.buildActivity(Assurance.class).setup().get();
		row(list.findViewById(R.id.assurance_listView), 0, 1).findViewById(R.id.asUpdate).performClick();
		UpdateAssurance edit = started(list, UpdateAssurance.class);
		shadowOf(Looper.getMainLooper()).idle();
		Spinner insurer = edit.findViewById(R.id.assuranceSpinner);
		assertEquals("粤B11111|PA001|张三|95511|2", text(edit, R.id.carCard) + "|" + text(edit, R.id.orderId) + "|"
				+ text(edit, R.id.person) + "|" + text(edit, R.id.inTel) + "|" + insurer.getSelectedItemPosition());
		select(insurer, 1);
		type(edit, R.id.person, "王五");
		pickDate(edit, R.id.eDate, 2026, 6, 28);
		GridView grid = edit.findViewById(R.id.agridview);
		// Item 1 was checked by the seeded covers and is cleared; item 7 is added, leaving
		// 交强险,不计免赔险.
		row(grid, 1, 8).findViewById(R.id.is_checkbox).performClick();
		row(grid, 7, 8).findViewById(R.id.is_checkbox).performClick();
		edit.findViewById(R.id.save_submit).performClick();
		waitFor(edit::isFinishing);

		JSONObject p = policies.getJSONObject(0);
		// sDate and remark keep their seeded values, since only the insurer, person, end date and
		// covers were changed.
		assertEquals("1|王五|2024-01-01|2026-06-28|交强险,不计免赔险|续保", p.get("isId") + "|" + p.get("person") + "|"
				+ p.get("sDate") + "|" + p.get("eDate") + "|" + p.get("insurances") + "|" + p.get("remark"));
		result(list, edit);
		waitFor(() -> texts(list.findViewById(R.id.assurance_listView)).contains("王五"));
	}
}
