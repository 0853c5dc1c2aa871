/*
 * Checks the push path from server to screen. Events pushed for a car are turned into alarm rows
 * whose titles and texts name the car's plate. They are stored per user, raised as notifications
 * with the remind sound, and opened in Main through the notification's intent. A second test feeds
 * ClientHandler directly to map each alarm kind to its type and title. A third test watches the
 * Mina client's static session and connector as the server goes down and up. The static UsersUtil
 * state is shared across tests, which is why the teardown resets every field.
 */
package com.jalnovo.app.hrxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.jalnovo.app.hrxt.model.UserInfo;
import com.jalnovo.app.hrxt.util.ClientHandler;
import com.jalnovo.app.hrxt.util.HandleUtil;
import com.jalnovo.app.hrxt.util.MinaConnecter;
import com.jalnovo.app.hrxt.util.MessageBean;
import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.jalnovo.app.hrxt.util.UsersUtil;

import java.util.List;

import org.apache.mina.core.service.IoConnector;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.HrxtServer;
import stubserver.PushStub;

/** Pushes from the server are stored, notified with the remind sound, and open Main when tapped. */
public class PushTest extends AppTestCase {
	@After
	public void stopPush() {
		// UsersUtil的定时器与连接是静态的，测试后复原
		if (UsersUtil.connTimer != null) {
			UsersUtil.connTimer.cancel();
		}
		if (UsersUtil.heartTimer != null) {
			UsersUtil.heartTimer.cancel();
		}
		if (UsersUtil.minaConnector != null) {
			UsersUtil.minaConnector.dispose();
		}
		UsersUtil.isConnTimer = false;
		UsersUtil.isHeartBeat = false;
		UsersUtil.isConnected = false;
		UsersUtil.session = null;
		UsersUtil.minaConnector = null;
		UsersUtil.future = null;
		UsersUtil.rememberId = null;
		UsersUtil.userInfo = new UserInfo();
		// The shared message list is static as well; the first test waits for it to drain, so
		// entries left over would skew the next run.
		HandleUtil.getMessageList().clear();
	}

	private void loggedIn() throws Exception {
		login("7", "13800000007", "123456");
		// Besides the login helper, the uid is set on the static UsersUtil.userInfo and the user
		// is saved through NetworkHandler; stored alarms are looked up under uid 7 later.
		UsersUtil.userInfo.setUid("7");
		NetworkHandler.getInstance().saveUser("13800000007", "123456");// 同Login
	}

	/** One line per stored message: its type, title, content and time. */
	private static String messages(List<MessageBean> list) {
		StringBuilder sb = new StringBuilder();
		for (MessageBean m : list) {
			// Type id and title are appended with no separator, which is why expected rows read
			// like '2超速报警:...'.
			sb.append(m.getTypeid()).append(m.getTitle()).append(":").append(m.getContent()).append("@").append(m.getCreateDate()).append("\n");
		}
		return sb.toString();
	}

	@Test
	public void pushesAreStoredNotifiedAndOpenMain() throws Exception {
		loggedIn();
		// This car record links obd id 860000000000001 to plate 粤B12345 and user 7. The events
		// below carry only the obd id, yet the stored texts name the plate.
		server.cars.put("860000000000001", new JSONObject().put("obdId", "860000000000001").put("carCard", "粤B12345")
				.put("userId", "7").put("factoryId", "2").put("totalOil", "0").put("avgOil", "0").put("tripTime", "0")
				.put("isSecutiry", "0").put("address", ""));
		PushStub.event("860000000000001", "故障", "P0300");
		PushStub.event("860000000000001", "防盗", "车门被打开");
		PushStub.event("860000000000001", "超速报警", "超速行驶，时速128公里");

		Robolectric.buildActivity(Main.class).setup();// 已登录：MyCar启动PushServer
		// Setting up Main only leaves the service's intent behind. The service is therefore built
		// from that intent, created and given onStartCommand by hand.
		Robolectric.buildService(PushServer.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		final ShadowNotificationManager nm = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		// 同时到达的几条依次通知，留下的是最新的一条
		waitFor(() -> HandleUtil.getMessageList().isEmpty() && nm.size() > 0
				&& "超速报警".equals(nm.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
		// Rows appear newest first, so the last event sent leads. The type ids in the expected
		// rows are 2 for speeding, 7 for anti-theft and 1 for a fault.
		String stored = messages(NetworkHandler.getInstance().findAlarmMessage("7", 0, 10));
		assertTrue(stored, stored.matches("2超速报警:您好，车牌为粤B12345的车辆超速行驶，时速128公里@.+\n"
				+ "7防盗提醒:您好，车牌为粤B12345的车辆车门被打开@.+\n1故障提醒:车牌为粤B12345的车辆产生了如下故障：P0300@.+\n"));
		Notification n = nm.getAllNotifications().get(0);
		// The sound is the raw remind resource addressed by an android.resource URI.
		assertEquals(Uri.parse("android.resource://com.jalnovo.app.hrxt/" + R.raw.remind), n.sound);

		// A tap is simulated by building NotificationTip from the intent saved in the
		// notification's PendingIntent; it moves on to Main, which shows the alert in a dialog.
		NotificationTip tip = Robolectric.buildActivity(NotificationTip.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		started(tip, Main.class);
		assertTrue(dialogTexts(), dialogTexts().contains("超速报警 | 您好，车牌为粤B12345的车辆超速行驶，时速128公里"));

		// 服务端断开后清掉会话，定时器据此重连
		HrxtServer.start();
		waitFor(() -> UsersUtil.session == null);
	}

	@Test
	public void eachKindOfPushGetsItsTitle() throws Exception {
		loggedIn();
		// ClientHandler is called directly with a null session, so only parsing and storing the
		// JSON content are exercised.
		ClientHandler handler = new ClientHandler();
		String[] kinds = { "电源欠压报警", "非法点火报警", "非法移位报警", "插拔报警" };
		for (String kind : kinds) {
			// Each content has the form kind;plate;text。time. As the expected rows show, the part
			// after '。' becomes the stored create date.
			handler.messageReceived(null, new JSONObject().put("content", kind + ";粤B12345;" + kind + "。2014-05-06 12:00:00").toString());
		}
		handler.messageReceived(null, "{\"msgid\":2,\"seq\":1}");// 没有content的应答不存
		// The last kind sent comes first; the four kinds get type ids 3 to 6 and titles that
		// differ from the raw kind.
		assertEquals("6终端被插拔报警:您好，车牌为粤B12345的车辆插拔报警@2014-05-06 12:00:00\n"
				+ "5车辆非法移位报警:您好，车牌为粤B12345的车辆非法移位报警@2014-05-06 12:00:00\n"
				+ "4车辆非法点火报警:您好，车牌为粤B12345的车辆非法点火报警@2014-05-06 12:00:00\n"
				+ "3终端主电源欠压报警:您好，车牌为粤B12345的车辆电源欠压报警@2014-05-06 12:00:00\n",
				messages(NetworkHandler.getInstance().findAlarmMessage("7", 0, 10)));
	}

	@Test
	public void clientConnectsOnceThePushServerIsUpAndDisposesItsOldConnector() throws Exception {
		((Runnable) System.getProperties().remove("hrxt.stub.stop")).run();// 推送服务器尚未启动
		MinaConnecter.connect();
		assertNull(UsersUtil.session);
		HrxtServer.start();
		// connect is not called again before this wait, so only the retry timer can bring the
		// session up.
		waitFor(() -> UsersUtil.session != null && UsersUtil.session.isConnected());// 定时器重连
		// The first connector is kept, so that after the server drops and connect runs again it
		// can be checked as disposed.
		IoConnector first = UsersUtil.minaConnector;
		HrxtServer.start();// 服务端断开后重连，旧的连接器不再留着
		waitFor(() -> UsersUtil.session == null);
		MinaConnecter.connect();
		assertTrue(first.isDisposed());
	}
}
