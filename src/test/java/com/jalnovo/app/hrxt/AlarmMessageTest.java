package com.jalnovo.app.hrxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovo.app.hrxt.util.MessageBean;
import com.jalnovo.app.hrxt.util.NetworkHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The alarm inbox reached from MyCar, and MyCar's unread badge. */
public class AlarmMessageTest extends AppTestCase {
	private final NetworkHandler nh = NetworkHandler.getInstance();

	/**
	 * Inserts an alarm message (type 2) for the given user straight into the app's local store
	 * through NetworkHandler, not through the server.
	 */
	private void message(String uid, String title, String content) {
		MessageBean m = new MessageBean();
		m.setTypeid(2);
		m.setTitle(title);
		m.setContent(content);
		m.setCreateDate("2014-05-06 12:00:00");
		m.setUserid(uid);
		nh.insertAlarmMessage(m);
	}

	private MyCar myCar() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// MyCar runs as a tab of Main, under the id "MyCar", so it is only reachable once Main is
		// built.
		return (MyCar) main.getLocalActivityManager().getActivity("MyCar");
	}

	@Test
	public void inboxListsMarksReadAndDeletesSomeOrAll() throws Exception {
		login("7", "13800000007", "123456");
		message("7", "故障提醒", "车牌为粤B12345的车辆产生了如下故障：P0300");
		message("7", "超速报警", "您好，车牌为粤B12345的车辆超速行驶");
		message("7", "防盗提醒", "您好，车牌为粤B12345的车辆被非法开启");
		// User 8's message must neither appear in user 7's inbox nor be marked read when user 7
		// opens it.
		message("8", "超速报警", "别人的消息");
		MyCar car = myCar();
		car.findViewById(R.id.messages).performClick();
		final AlarmMessage inbox = started(car, AlarmMessage.class);
		final ListView list = inbox.findViewById(R.id.message_listView);
		waitFor(() -> list.getChildCount() == 3);
		String shown = texts(list);
		// All three messages share one createDate, yet the last inserted comes first, so the order
		// cannot come from the date.
		assertTrue(shown, shown.startsWith("防盗提醒 | 2014-05-06 12:00:00 | 您好，车牌为粤B12345的车辆被非法开启 | 超速报警"));
		assertFalse(shown, shown.contains("别人的消息"));
		// Opening the inbox marks user 7's messages read, so the unread count (0) drops to zero
		// while user 8 keeps one.
		assertEquals(0, nh.getCount("7", 0));
		assertEquals(1, nh.getCount("8", 0));

		// 选一条删除
		final TextView clear = inbox.findViewById(R.id.clear_messages);
		// The first click turns on selection mode, and the button's label becomes the select-all
		// label.
		clear.performClick();
		assertEquals("全选", clear.getText().toString());
		// Row 1 is the middle message, 超速报警, which is then expected to be gone.
		list.getChildAt(1).findViewById(R.id.checkBox).performClick();
		TextView submit = inbox.findViewById(R.id.clear_submit);
		assertEquals("删  除(1)", submit.getText().toString());
		submit.performClick();
		waitFor(() -> list.getChildCount() == 2);
		assertFalse(texts(list).contains("超速报警"));
		// -1 counts the user's messages whether read or not: 3 minus the deleted one leaves 2.
		assertEquals(2, nh.getCount("7", -1));

		// 全选删除
		clear.performClick();
		// The first click turns selection mode back on and the second selects every row, so the
		// counter shows 2.
		clear.performClick();
		assertEquals("删  除(2)", submit.getText().toString());
		submit.performClick();
		final TextView tips = inbox.findViewById(R.id.tips);
		waitFor(() -> tips.getVisibility() == View.VISIBLE);
		assertEquals("暂无任何提醒信息记录!", tips.getText().toString());
		assertEquals(0, nh.getCount("7", -1));
		assertEquals(1, nh.getCount("8", -1));
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals("", texts(list));
	}

	@Test
	public void badgeShowsUnreadUntilTheInboxIsOpened() throws Exception {
		login("7", "13800000007", "123456");
		message("7", "超速报警", "您好，车牌为粤B12345的车辆超速行驶");
		message("7", "故障提醒", "车牌为粤B12345的车辆产生了如下故障：P0300");
		MyCar car = myCar();
		TextView badge = car.findViewById(R.id.noReadMessageCount);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());

		car.findViewById(R.id.messages).performClick();
		// The badge hides on the click itself, before the inbox activity is created.
		assertEquals(View.GONE, badge.getVisibility());
		started(car, AlarmMessage.class);
		// A freshly built MyCar still hides the badge, because the messages are now read.
		badge = myCar().findViewById(R.id.noReadMessageCount);
		assertEquals(View.GONE, badge.getVisibility());
	}
}
