// Part of the stand-in for the company's server (see HrxtServer): accounts: login, register, codes, passwords, profile, feedback.
// Users are kept in s.users as UserInfo's properties (psword is the login password); the SMS codes are made here and
// returned in the reply, where the app compares them; instead of sending an SMS it keeps the last code per mobile in sms.
package stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountApi {
	private static final SecureRandom random = new SecureRandom();
	/** the codes the running server would have sent by SMS, by mobile */
	public static Map<String, String> sms;
	/** the profile properties SetUserInfoServer may change */
	private static final String[] PROFILE = { "username", "userSex", "birthday", "provinceId", "cityId", "qq", "tel", "email" };

	static void register(final HrxtServer s) {
		sms = new HashMap<String, String>();
		// 0成功(data为用户)，1用户不存在，2密码错误
		s.actions.put("LoginSysFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONObject user = find(s, "loginname", p.get("loginname"));
				if (user == null) {
					user = find(s, "mobile", p.get("loginname"));
				}
				if (user == null) {
					return HrxtServer.reply(1);
				}
				return user.optString("psword").equals(p.get("pwd")) ? HrxtServer.reply(0, user) : HrxtServer.reply(2);
			}
		});
		// 注册验证码：state 0已发送，4手机号已注册
		s.actions.put("getCode", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				boolean known = find(s, "mobile", p.get("mobile")) != null;
				return HrxtServer.reply(0, code(known ? "4" : "0", p.get("mobile"), null));
			}
		});
		// type 1找回密码(4号码不存在，userId为该用户)，type 2绑定手机(4号码已绑定)
		s.actions.put("getcodeFromMobile", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONObject user = find(s, "mobile", p.get("mobile"));
				if ("1".equals(p.get("type"))) {
					return HrxtServer.reply(0, code(user == null ? "4" : "0", p.get("mobile"), user));
				}
				return HrxtServer.reply(0, code(user != null ? "4" : "0", p.get("mobile"), null));
			}
		});
		// 0成功，4手机号已注册
		s.actions.put("registerFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				String mobile = p.get("mobile");
				if (find(s, "mobile", mobile) != null || find(s, "loginname", mobile) != null) {
					return HrxtServer.reply(4);
				}
				String uid = s.newId();
				s.users.put(uid, new JSONObject().put("uid", uid).put("loginname", mobile).put("mobile", mobile)
						.put("psword", p.get("pwd")).put("checkPass", "").put("starPhone", "").put("registerDate",
								new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
				return HrxtServer.reply(0);
			}
		});
		s.actions.put("resetpasswd", setter(s, "psword", "pwd"));
		s.actions.put("resetMobile", setter(s, "mobile", "mobile"));
		s.actions.put("updateCheckPass", setter(s, "checkPass", "checkPass"));
		s.actions.put("findUserInfo", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONObject user = s.userOf(p.get("uid"));
				return user == null ? HrxtServer.reply(1) : HrxtServer.reply(0, user);
			}
		});
		// 0成功，-2邮箱已被使用，-3手机已被使用
		s.actions.put("SetUserInfoServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONObject user = s.userOf(p.get("key"));
				if (user == null) {
					return HrxtServer.reply(1);
				}
				if (usedByOther(s, user, "email", p.get("email"))) {
					return HrxtServer.reply(-2);
				}
				if (usedByOther(s, user, "mobile", p.get("mobile"))) {
					return HrxtServer.reply(-3);
				}
				HrxtServer.copy(p, user, PROFILE);
				return HrxtServer.reply(0);
			}
		});
		// 意见反馈存在用户的feedback中
		s.actions.put("SendFeed2Server", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONObject user = s.userOf(p.get("uid"));
				if (user == null || p.get("content") == null || p.get("content").length() == 0) {
					return HrxtServer.reply(1);
				}
				if (!user.has("feedback")) {
					user.put("feedback", new JSONArray());
				}
				user.getJSONArray("feedback").put(p.get("content"));
				return HrxtServer.reply(0);
			}
		});
	}

	/** An action that sets one property of the user named by param uid: 0成功，1用户不存在 */
	private static HrxtServer.Action setter(final HrxtServer s, final String property, final String param) {
		return new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONObject user = s.userOf(p.get("uid"));
				if (user == null) {
					return HrxtServer.reply(1);
				}
				user.put(property, p.get(param));
				return HrxtServer.reply(0);
			}
		};
	}

	/** CodeInfo: state, a fresh six-digit code for the mobile when state is 0, and the user it is for */
	private static JSONObject code(String state, String mobile, JSONObject user) throws Exception {
		JSONObject c = new JSONObject().put("state", state);
		if (state.equals("0")) {
			sms.put(mobile, String.format("%06d", random.nextInt(1000000)));
			c.put("vercode", sms.get(mobile));
		}
		return user == null ? c : c.put("userId", user.getString("uid"));
	}

	static JSONObject find(HrxtServer s, String property, String value) {
		for (JSONObject user : s.users.values()) {
			if (value != null && value.length() > 0 && value.equals(user.optString(property))) {
				return user;
			}
		}
		return null;
	}

	private static boolean usedByOther(HrxtServer s, JSONObject user, String property, String value) {
		JSONObject owner = find(s, property, value);
		return owner != null && owner != user;
	}
}
