package com.jalnovo.app.hrxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalnovo.app.hrxt.util.NetworkHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountApi;

/** The account jobs (issue 3), each from the screen the user comes from, against the server replacement. */
@RunWith(ExitRunner.class)
@Config(instrumentedPackages = "com.jalnovo.app.hrxt.MineCenter")
public class AccountTest extends AppTestCase {

	@Test
	public void logInFromMyCarsPrompt() throws Exception {
		user("7", "13800000007", "secret7").put("starPhone", "4001230007");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		Login login = started(main, Login.class);
		type(login, R.id.user_name, "13800000007");
		click(login, R.id.login_submit);
		toast("帐号和密码不能为空");
		type(login, R.id.user_pwd, "secret8");
		click(login, R.id.login_submit);
		toast("用户名或密码错误");
		type(login, R.id.user_pwd, "secret7");
		click(login, R.id.login_submit);
		next(login, Main.class);
		assertEquals("7 13800000007 secret7 true 4001230007 1234", prefs("uid", "loginName", "pwd", "isLogin", "starPhone", "checkPass"));
		assertEquals("7", NetworkHandler.getInstance().findLastUsers());
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		user("5", "13800000005", "secret5");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.register);
		Register reg = started(login, Register.class);
		type(reg, R.id.user_name, "13800000005");
		click(reg, R.id.getcode);
		toast("手机号码已经存在");
		type(reg, R.id.user_name, "13900000009");
		click(reg, R.id.getcode);
		waitFor(() -> text(reg, R.id.getcode).endsWith("秒后可重发"));
		type(reg, R.id.checkcode, "x");
		type(reg, R.id.user_pwd, "secret9");
		type(reg, R.id.c_user_pwd, "secret9");
		click(reg, R.id.login_submit);
		toast("验证码错误");
		type(reg, R.id.checkcode, AccountApi.sms.get("13900000009"));
		click(reg, R.id.login_submit);
		next(reg, Main.class);
		JSONObject user = server.users.get(prefs("uid"));
		assertEquals("13900000009 secret9", user.getString("mobile") + " " + user.getString("psword"));
		assertEquals("13900000009 secret9 true", prefs("loginName", "pwd", "isLogin"));
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		login("3", "13800000003", "oldpwd3");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.findpasswd);
		FindPassWord find = started(login, FindPassWord.class);
		type(find, R.id.user_name, "13700000000");
		click(find, R.id.getcode);
		toast("手机号码不存在");
		type(find, R.id.user_name, "13800000003");
		click(find, R.id.getcode);
		waitFor(() -> text(find, R.id.getcode).endsWith("秒后可重发"));
		type(find, R.id.checkcode, AccountApi.sms.get("13800000003"));
		type(find, R.id.user_pwd, "newpwd3");
		type(find, R.id.c_user_pwd, "newpwd3");
		click(find, R.id.submit);
		next(find, Main.class);
		assertEquals("newpwd3", server.users.get("3").getString("psword"));
		// Login fills in the new password
		assertEquals("newpwd3", text(Robolectric.buildActivity(Login.class).setup().get(), R.id.user_pwd));
	}

	@Test
	public void settingsHubOpensEachEntry() throws Exception {
		MineCenter guest = Robolectric.buildActivity(MineCenter.class).setup().get();
		assertTrue(dialogTexts().contains("您还没有登录"));
		click(guest, R.id.users);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(guest, Login.class);
		assertTrue(guest.isFinishing());

		MineCenter mc = fromMyCar();
		int[] ids = { R.id.users, R.id.cars, R.id.insurance, R.id.starphone, R.id.checkpass, R.id.mobilesetting,
				R.id.alarm_message, R.id.fangdao, R.id.oilprice, R.id.feedback };
		Class<?>[] screens = { UserList.class, CarList.class, Assurance.class, BrandListForFourS.class, CheckPass.class,
				MobileSetting.class, AlarmMessage.class, Fangdao.class, OilPrice.class, FeedBack.class };
		for (int i = 0; i < ids.length; i++) {
			click(mc, ids[i]);
			next(mc, screens[i]);
		}
		click(mc, R.id.help);
		Intent help = shadowOf(mc).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://203.0.113.10:8080/handbook.html", help.getAction() + " " + help.getData());
		click(mc, R.id.about);
		About about = started(mc, About.class);
		assertTrue(texts(about.getWindow().getDecorView()).contains("客服电话"));
		click(about, R.id.bk_btn);
		assertTrue(about.isFinishing());
	}

	@Test
	public void logOutStopsServicesAndForgetsPassword() throws Exception {
		System.clearProperty("hrxt.exit");
		MineCenter mc = fromMyCar();
		click(mc, R.id.exit);
		assertTrue(dialogTexts().contains("确定要退出"));
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals(LocationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(PushServer.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals("false ", prefs("isLogin", "pwd"));
		assertTrue(mc.isFinishing() && MyCar.instance.isFinishing());
		assertEquals("0", System.getProperty("hrxt.exit"));
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("13800000002 ", text(login, R.id.user_name) + " " + text(login, R.id.user_pwd));
	}

	/** MineCenter as the logged-in user 2 reaches it: MyCar's settings in Main. */
	private MineCenter fromMyCar() throws Exception {
		login("2", "13800000002", "secret2");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		click(MyCar.instance, R.id.settings);
		return started(main, MineCenter.class);
	}

	private JSONObject user(String uid, String mobile, String pwd) throws Exception {
		JSONObject user = new JSONObject().put("uid", uid).put("loginname", mobile).put("mobile", mobile).put("psword", pwd)
				.put("checkPass", "").put("starPhone", "");
		server.users.put(uid, user);
		return user;
	}

	/** The values of the given prefs, joined by spaces. */
	private String prefs(String... keys) {
		SharedPreferences p = app().getSharedPreferences("com.jalnovo.app.hrxt", 0);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			sb.append(sb.length() == 0 ? "" : " ").append(p.getAll().get(key));
		}
		return sb.toString();
	}

	private void toast(String part) throws Exception {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(part));
	}

	/** Waits until the activity has started the given screen (not built). */
	private void next(Activity from, Class<?> c) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		assertEquals(c.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
