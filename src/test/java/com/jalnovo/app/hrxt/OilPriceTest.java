/*
 * Drives the oil-price screen through its activity chain: it logs in, opens the screen from the
 * mine centre, then plays the province picker by hand. The picker is built from OilPrice's
 * outgoing intent, and its result code and intent are fed back through receiveResult. One test
 * checks a picked province's prices, the saved preferences, and that reopening the screen shows
 * the stored area again. The other test checks both refusals to save.
 */
package com.jalnovo.app.hrxt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnovo.app.hrxt.model.CityInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My oil price: MineCenter → OilPrice → OilProvince. */
public class OilPriceTest extends AppTestCase {

	private OilPrice oilPrice() throws Exception {
		// The login comes before MineCenter is built, so the screen is created for a logged-in
		// user 31.
		login("31", "13800000031", "pwd");
		MineCenter mine = Robolectric.buildActivity(MineCenter.class).setup().get();
		mine.findViewById(R.id.oilprice).performClick();
		return started(mine, OilPrice.class);
	}

	/** Clicks the area, picks the province with that name (or goes back for null), and hands the result to OilPrice. */
	private void pick(OilPrice oil, String name) {
		oil.findViewById(R.id.area).performClick();
		Intent request = shadowOf(oil).getNextStartedActivity();
		OilProvince provinces = Robolectric.buildActivity(OilProvince.class, request).setup().get();
		ListView list = provinces.findViewById(R.id.city_listView);
		// The name != null test in the loop condition skips the search entirely on a back press.
		// Every row whose cityname matches is clicked, so a duplicate name would be clicked twice.
		for (int i = 0; name != null && i < list.getCount(); i++) {
			if (((CityInfo) list.getAdapter().getItem(i)).getCityname().equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		if (name == null) {
			provinces.findViewById(R.id.bk_btn).performClick();
		}
		// The two activities were built separately, so OilPrice only sees the picker's result code
		// and intent through this call.
		shadowOf(oil).receiveResult(request, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
	}

	private static String shown(Activity a) {
		return texts(a.findViewById(android.R.id.content));
	}

	@Test
	public void picksProvinceSeesItsPricesAndSavesMyPrice() throws Exception {
		OilPrice oil = oilPrice();
		pick(oil, "广东省");
		// The screen's texts are each followed by ' | ': the back button, save, the area, then
		// five prices for the chosen province.
		assertEquals("返回 | 保存 | 广东省 | 7.35 | 7.91 | 8.56 | 7.14 | 7.35 | ", shown(oil));
		oil.findViewById(R.id.save_submit).performClick();
		assertEquals("亲, 油价设置保存成功!", ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE);
		// The saved price is 7.35, the first of the five shown; it is stored under oilprice and
		// the province under oilarea.
		assertEquals("7.35 广东省", prefs.getString("oilprice", "") + " " + prefs.getString("oilarea", ""));

		// next time the saved area's prices are looked up again
		oil.findViewById(R.id.bk_btn).performClick();
		// A fresh MineCenter and OilPrice are built, so the prices shown can only come from the
		// saved oilarea.
		MineCenter mine = Robolectric.buildActivity(MineCenter.class).setup().get();
		mine.findViewById(R.id.oilprice).performClick();
		assertEquals("返回 | 保存 | 广东省 | 7.35 | 7.91 | 8.56 | 7.14 | 7.35 | ", shown(started(mine, OilPrice.class)));
	}

	@Test
	public void refusesToSaveWithoutPriceOrArea() throws Exception {
		OilPrice oil = oilPrice();
		pick(oil, null);
		// With no province picked, only the two buttons have text.
		assertEquals("返回 | 保存 | ", shown(oil));
		// Save checks the price first. With both fields empty the price message shows, and only
		// once a price is typed is the missing area reported.
		oil.findViewById(R.id.save_submit).performClick();
		assertEquals("亲, 油价不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) oil.findViewById(R.id.price)).setText("7.5");
		oil.findViewById(R.id.save_submit).performClick();
		assertEquals("亲, 地区必须选择", ShadowToast.getTextOfLatestToast());
		// Neither refused save writes a price, so the preference keeps its empty default.
		assertEquals("", app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE).getString("oilprice", ""));
	}
}
