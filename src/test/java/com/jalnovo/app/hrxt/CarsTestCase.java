package com.jalnovo.app.hrxt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the car and insurance screens: seeded cars, list rows, pickers, results, toasts. */
public abstract class CarsTestCase extends AppTestCase {
	/** A car of the user, its box known to the server, a 大众 速腾 1.6 not armed. */
	protected JSONObject car(String uid, String obdId, String plate, String sim) throws Exception {
		// Registering the box lets the serial pass the app's existence check.
		server.devices.put(obdId, new JSONObject());
		// These are the values the car tests expect: 大众 速腾, 1.6, 12000公里, disarmed.
		JSONObject c = new JSONObject().put("obdId", obdId).put("carCard", plate).put("simCode", sim).put("userId", uid)
				.put("factoryId", "2").put("modelId", "202").put("disPlayMent", "5").put("disPlayMentString", "1.6")
				.put("vin", "LSV123").put("engineCode", "E123").put("intlMile", "5000").put("initMile", "10000")
				.put("totalMile", "12000").put("driverDate", "2030-01-01").put("inspectionDate", "2030-02-01")
				.put("insuranceDate", "2030-03-01").put("isSecutiry", "0").put("createTime", "2024-01-01 10:00:00");
		server.cars.put(obdId, c);
		return c;
	}

	/** The screen MineCenter starts for one of its buttons. */
	protected <T extends Activity> T fromMineCenter(int button, Class<T> c) {
		MineCenter mine = Robolectric.buildActivity(MineCenter.class).setup().get();
		mine.findViewById(button).performClick();
		return started(mine, c);
	}

	/** Row i of a list, as its adapter makes it, once the list shows n rows. */
	protected View row(final AdapterView<?> list, int i, final int n) throws Exception {
		// Any other final count times out after 15 seconds.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		// A null convertView makes the adapter build a new row rather than return the one on
		// screen. Clicks reach the adapter's listeners through it.
		return list.getAdapter().getView(i, null, list);
	}

	protected View clickRow(AdapterView<?> list, int i, int n) throws Exception {
		View row = row(list, i, n);
		// Position and id are both i.
		list.performItemClick(row, i, i);
		return row;
	}

	/** Hands what a finished child set back to its parent, as the system does. */
	protected void result(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Passing the child's own intent lets the parent match the result to its request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks a date field and sets the date in the wheel dialog it opens (day up to 28: the wheel starts on this month). */
	protected static void pickDate(Activity a, int id, int year, int month, int day) {
		a.findViewById(id).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.year)).setValue(year);
		((NumberPicker) d.findViewById(R.id.month)).setValue(month);
		((NumberPicker) d.findViewById(R.id.day)).setValue(day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the updates posted by the dialog's OK button before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view and waits for the toast. */
	protected void toastAfter(View v, final String toast) throws Exception {
		// Reset so that a toast from an earlier step cannot satisfy the wait.
		ShadowToast.reset();
		v.performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Confirms the dialog shown last. */
	protected static void confirm() {
		// R.id.submit is the confirm button in the app's own dialog layout.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
	}
}
