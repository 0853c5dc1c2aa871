/*
 * Drives the account screens end to end under Robolectric against the server object from
 * AppTestCase. Tests seed users and cars in its maps and read back what the screens wrote there.
 * Each test reaches a screen by clicking through the screens before it. It then checks toasts, the
 * next started activity, the stored preferences and the server records. Most checks are polled
 * with waitFor rather than asserted at once. A logout's exit code is read back from the hrxt.exit
 * system property.
 */
package com.jalnovo.app.hrxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

/**
 * The account screens, each reached from the screen the user comes from, against the server replacement. MineCenter is
 * instrumented so that ExitRunner turns the logout's System.exit into a record.
 */
@RunWith(ExitRunner.class)
@Config(instrumentedPackages = "com.jalnovo.app.hrxt.MineCenter")
public class AccountTest extends AppTestCase {

	@Test
	public void logInFromMyCarsPrompt() throws Exception {
		// The star phone set on the server record should reach the preferences after login.
		user("7", "13800000007", "secret7").put("starPhone", "4001230007");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The latest dialog at start-up is the prompt whose submit button leads to Login.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		Login login = started(main, Login.class);
		type(login, R.id.user_name, "13800000007");
		// With only the name typed, the empty-fields toast is expected.
		click(login, R.id.login_submit);
		toast("帐号和密码不能为空");
		type(login, R.id.user_pwd, "secret8");
		click(login, R.id.login_submit);
		toast("用户名或密码错误");
		type(login, R.id.user_pwd, "secret7");
		click(login, R.id.login_submit);
		next(login, Main.class);
		// Each stored preference is checked in the listed order, and then the local users table
		// must name uid 7 as the last login.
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
		// This number already belongs to a seeded user, so the code request is refused with the
		// existing-number toast.
		click(reg, R.id.getcode);
		toast("手机号码已经存在");
		type(reg, R.id.user_name, "13900000009");
		click(reg, R.id.getcode);
		// The countdown text on the button shows that the code request was accepted.
		waitFor(() -> text(reg, R.id.getcode).endsWith("秒后可重发"));
		type(reg, R.id.checkcode, "x");
		type(reg, R.id.user_pwd, "secret9");
		type(reg, R.id.c_user_pwd, "secret9");
		click(reg, R.id.login_submit);
		toast("验证码错误");
		type(reg, R.id.checkcode, AccountApi.sms.get("13900000009"));
		type(reg, R.id.user_name, "13900000008");// 验证码不是发给这个号码的
		// Resetting clears the earlier identical toast, so the next wait needs a new one instead
		// of passing at once.
		ShadowToast.reset();
		click(reg, R.id.login_submit);
		toast("验证码错误");
		type(reg, R.id.user_name, "13900000009");
		click(reg, R.id.login_submit);
		next(reg, Main.class);
		// The new uid is read from the preferences and used to find the created server record.
		JSONObject user = server.users.get(prefs("uid"));
		assertEquals("13900000009 secret9", user.getString("mobile") + " " + user.getString("psword"));
		assertEquals("13900000009 secret9 true", prefs("loginName", "pwd", "isLogin"));
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		user("3", "13800000003", "oldpwd3");// 本机从未登录过
		// A car bound to user 3 lets the last step confirm that MyCar loads this user's car after
		// the reset.
		server.cars.put("C3", new JSONObject().put("obdId", "C3").put("carCard", "粤B33333").put("userId", "3").put("factoryId", "2")
				.put("modelId", "202").put("disPlayMentString", "1.6"));
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.findpasswd);
		FindPassWord find = started(login, FindPassWord.class);
		// No user has this number, so the password-reset code request gives the not-found toast.
		type(find, R.id.user_name, "13700000000");
		click(find, R.id.getcode);
		toast("手机号码不存在");
		type(find, R.id.user_name, "13800000003");
		click(find, R.id.getcode);
		waitFor(() -> text(find, R.id.getcode).endsWith("秒后可重发"));
		type(find, R.id.checkcode, AccountApi.sms.get("13800000003"));
		type(find, R.id.user_pwd, "newpwd3");
		type(find, R.id.c_user_pwd, "newpwd3");
		type(find, R.id.user_name, "13800000002");// 验证码不是发给这个号码的
		click(find, R.id.submit);
		toast("验证码错误");
		type(find, R.id.user_name, "13800000003");
		click(find, R.id.submit);
		next(find, Main.class);
		assertEquals("newpwd3", server.users.get("3").getString("psword"));
		assertEquals("3 newpwd3 true", prefs("uid", "pwd", "isLogin"));
		// After the reset the user is logged in, so MyCar shows the seeded car's plate.
		MyCar my = Robolectric.buildActivity(MyCar.class).setup().get();
		waitFor(() -> text(my, R.id.carCard_string).length() > 0);
		assertEquals("粤B33333", text(my, R.id.carCard_string));
	}

	@Test
	public void settingsHubOpensEachEntry() throws Exception {
		// Without a login, MineCenter opens with the not-logged-in dialog; accepting it from the
		// account entry must start Login and finish the hub.
		MineCenter guest = Robolectric.buildActivity(MineCenter.class).setup().get();
		assertTrue(dialogTexts().contains("您还没有登录"));
		click(guest, R.id.users);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(guest, Login.class);
		assertTrue(guest.isFinishing());

		MineCenter mc = fromMyCar();
		// ids and screens are parallel arrays: clicking ids[i] must start screens[i].
		int[] ids = { R.id.users, R.id.cars, R.id.insurance, R.id.starphone, R.id.checkpass, R.id.mobilesetting,
				R.id.alarm_message, R.id.fangdao, R.id.oilprice, R.id.feedback };
		Class<?>[] screens = { UserList.class, CarList.class, Assurance.class, BrandListForFourS.class, CheckPass.class,
				MobileSetting.class, AlarmMessage.class, Fangdao.class, OilPrice.class, FeedBack.class };
		for (int i = 0; i < ids.length; i++) {
			click(mc, ids[i]);
			next(mc, screens[i]);
		}
		click(mc, R.id.help);
		// Help is opened through an ACTION_VIEW intent on the handbook page of the server base
		// address.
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
		// Cleared first, so the exit code checked at the end can only come from this logout.
		System.clearProperty("hrxt.exit");
		MineCenter mc = fromMyCar();
		click(mc, R.id.exit);
		assertTrue(dialogTexts().contains("确定要退出"));
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		// Logout must stop the location service and then the push service, in that order.
		assertEquals(LocationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(PushServer.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// isLogin becomes false and the stored password is emptied.
		assertEquals("false ", prefs("isLogin", "pwd"));
		assertTrue(mc.isFinishing() && MyCar.instance.isFinishing());
		assertEquals("0", System.getProperty("hrxt.exit"));
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The login name survives logout, while the password field stays blank.
		assertEquals("13800000002 ", text(login, R.id.user_name) + " " + text(login, R.id.user_pwd));
	}

	@Test
	public void editProfile() throws Exception {
		// The seeded profile must show as one summary row before any editing.
		login("4", "13800000004", "secret4").put("username", "张三").put("userSex", 1).put("birthday", "1980-01-02")
				.put("provinceId", 110000).put("cityId", 110105).put("email", "zhang@example.com");
		MineCenter mc = Robolectric.buildActivity(MineCenter.class).setup().get();
		click(mc, R.id.users);
		UserList ul = started(mc, UserList.class);
		waitFor(() -> texts(ul.getWindow().getDecorView()).contains("张三 | 男 | 1980-01-02 | 北京市  朝阳区"));
		type(ul, R.id.userName, "李四");
		click(ul, R.id.userSex);
		// Item 1 of the sex dialog is saved as userSex 2, as the final check shows.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		click(ul, R.id.birthday);
		AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) date.findViewById(R.id.year)).setValue(1985);
		((NumberPicker) date.findViewById(R.id.month)).setValue(6);
		((NumberPicker) date.findViewById(R.id.day)).setValue(15);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		click(ul, R.id.area);
		Province province = started(ul, Province.class);
		pick(province, "上海市");
		City city = started(province, City.class);
		pick(city, "徐汇区");
		// The result chain is replayed by hand: City's result goes to Province under 907, then
		// Province's goes to UserList under 906.
		province.onActivityResult(907, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		ul.onActivityResult(906, shadowOf(province).getResultCode(), shadowOf(province).getResultIntent());
		type(ul, R.id.qq, "12345");
		type(ul, R.id.telephone, "021-12345678");
		type(ul, R.id.email, "li@example");
		click(ul, R.id.save_submit);
		toast("邮箱格式错误");
		type(ul, R.id.email, "li@example.com");
		click(ul, R.id.save_submit);
		toast("编辑用户信息成功");
		JSONObject u = server.users.get("4");
		// The picked province and city are saved as codes, and the month 6 is saved as "06".
		assertEquals("李四 2 1985-06-15 310000 310104 12345 021-12345678 li@example.com", u.get("username") + " " + u.get("userSex")
				+ " " + u.get("birthday") + " " + u.get("provinceId") + " " + u.get("cityId") + " " + u.get("qq") + " "
				+ u.get("tel") + " " + u.get("email"));
	}

	@Test
	public void profileThatDidNotLoadIsClosed() throws Exception {
		login("4", "13800000004", "secret4");
		// Removing the user on the server makes the profile load fail, and the screen must show a
		// toast and close.
		server.users.remove("4");
		UserList ul = Robolectric.buildActivity(UserList.class).setup().get();
		toast("加载账号信息失败");
		assertTrue(ul.isFinishing());
	}

	@Test
	public void changeLoginPassword() throws Exception {
		login("4", "13800000004", "secret4");
		UserList ul = Robolectric.buildActivity(UserList.class).setup().get();
		click(ul, R.id.pass_update);
		UpdatePass up = started(ul, UpdatePass.class);
		type(up, R.id.psword, "secret5");
		type(up, R.id.newpsword, "secret6");
		type(up, R.id.cormpsword, "secret6");
		click(up, R.id.save_submit);
		// A wrong current password is refused; the retry must change both the server record and
		// the local pref.
		toast("原密码错误");
		type(up, R.id.psword, "secret4");
		click(up, R.id.save_submit);
		toast("修改登录密码成功");
		assertEquals("secret6 secret6", server.users.get("4").get("psword") + " " + prefs("pwd"));
	}

	@Test
	public void bindAnotherMobile() throws Exception {
		user("6", "13800000006", "secret6");
		login("4", "13800000004", "secret4");
		MineCenter mc = Robolectric.buildActivity(MineCenter.class).setup().get();
		click(mc, R.id.mobilesetting);
		MobileSetting ms = started(mc, MobileSetting.class);
		assertEquals("13800000004", text(ms, R.id.mobile));
		type(ms, R.id.mobile, "13800000006");
		click(ms, R.id.submit);
		toast("手机号码已绑定");
		type(ms, R.id.mobile, "13600000004");
		click(ms, R.id.submit);
		waitFor(() -> text(ms, R.id.submit).endsWith("秒后可重发"));
		type(ms, R.id.checkcode, AccountApi.sms.get("13600000004"));
		type(ms, R.id.mobile, "13600000005");// 验证码不是发给这个号码的
		click(ms, R.id.save_submit);
		toast("验证码错误");
		type(ms, R.id.mobile, "13600000004");
		JSONObject me = server.users.remove("4");// 绑定请求失败: 倒计时结束, 可重新获取验证码
		click(ms, R.id.save_submit);
		toast("当前网络不稳定");
		waitFor(() -> text(ms, R.id.submit).equals("获取验证码"));
		// Restoring the record lets the same code succeed on the retry.
		server.users.put("4", me);
		click(ms, R.id.save_submit);
		toast("绑定手机号码设置成功");
		assertEquals("13600000004 13600000004", server.users.get("4").get("mobile") + " " + prefs("mobile"));
	}

	@Test
	public void changeSecurityPin() throws Exception {
		login("4", "13800000004", "secret4");
		MineCenter mc = Robolectric.buildActivity(MineCenter.class).setup().get();
		click(mc, R.id.checkpass);
		CheckPass cp = started(mc, CheckPass.class);
		type(cp, R.id.psword, "4321");
		type(cp, R.id.newpsword, "8888");
		type(cp, R.id.cormpsword, "8888");
		click(cp, R.id.save_submit);
		toast("原密码错误");
		type(cp, R.id.psword, "1234");
		click(cp, R.id.save_submit);
		toast("安防密码设置保存成功");
		// The new PIN must reach both the server record and the local checkPass preference.
		assertEquals("8888 8888", server.users.get("4").get("checkPass") + " " + NetworkHandler.getInstance().getCheckPassWord());
	}

	@Test
	public void sendFeedback() throws Exception {
		login("4", "13800000004", "secret4");
		MineCenter mc = Robolectric.buildActivity(MineCenter.class).setup().get();
		click(mc, R.id.feedback);
		FeedBack fb = started(mc, FeedBack.class);
		click(fb, R.id.feed_submit);
		toast("内容为空");
		type(fb, R.id.content, "希望增加油耗排行");
		click(fb, R.id.feed_submit);
		toast("提交成功");
		waitFor(() -> fb.isFinishing());
		// The server stores feedback as a JSON array of the submitted texts.
		assertEquals("[\"希望增加油耗排行\"]", server.users.get("4").get("feedback").toString());
	}

	/** MineCenter as the logged-in user 2 reaches it: MyCar's settings in Main. */
	private MineCenter fromMyCar() throws Exception {
		login("2", "13800000002", "secret2");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The settings entry is on the MyCar tab inside Main, reached through its static instance;
		// the start is recorded on Main.
		click(MyCar.instance, R.id.settings);
		return started(main, MineCenter.class);
	}

	/** Clicks the row of a province or city list that shows the name. */
	private static void pick(Activity a, String name) {
		ListView list = a.findViewById(R.id.city_listView);
		// Rows are built straight from the adapter, and every row containing the name is clicked,
		// so the name should be unique in the list.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(name)) {
				list.performItemClick(row, i, i);
			}
		}
	}

	private JSONObject user(String uid, String mobile, String pwd) throws Exception {
		// Seeds a server-side account with an empty PIN and star phone, without logging the device
		// in.
		JSONObject user = new JSONObject().put("uid", uid).put("loginname", mobile).put("mobile", mobile).put("psword", pwd)
				.put("checkPass", "").put("starPhone", "");
		server.users.put(uid, user);
		return user;
	}

	/** The values of the given prefs, joined by spaces. */
	private String prefs(String... keys) {
		SharedPreferences p = app().getSharedPreferences("com.jalnovo.app.hrxt", Context.MODE_PRIVATE);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			// A missing key prints as "null" because getAll has no entry for it; values are joined
			// with single spaces.
			sb.append(sb.length() == 0 ? "" : " ").append(p.getAll().get(key));
		}
		return sb.toString();
	}

	private void toast(String part) throws Exception {
		// Passes once the newest toast contains the text, so an older matching toast also passes
		// unless ShadowToast is reset.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(part));
	}

	/** Waits until the activity has started the given screen (not built). */
	private void next(Activity from, Class<?> c) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the intent, so consecutive calls check consecutive
		// starts.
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
