/*
 * Gathers the app's data access behind one lazily created singleton. Server calls are form POSTs
 * to the api path and return a JSON envelope holding a code and data. Reflection maps that data
 * onto model classes and maps model getters onto request parameters. A local SQLite database is
 * built from a raw script on first use, and the private preferences are read through typed
 * helpers. Server methods go through request and then code, bean or list, so a failed call appears
 * as -1, null or, for some lists, an empty list. Database helpers open a fresh connection for each
 * statement and close it afterwards.
 */
package com.jalnovo.app.hrxt.util;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnovo.app.hrxt.HrxtApplication;
import com.jalnovo.app.hrxt.R;
import com.jalnovo.app.hrxt.model.AlarmInfo;
import com.jalnovo.app.hrxt.model.ApisInfo;
import com.jalnovo.app.hrxt.model.CarInfo;
import com.jalnovo.app.hrxt.model.CarReportInfo;
import com.jalnovo.app.hrxt.model.CityInfo;
import com.jalnovo.app.hrxt.model.CodeInfo;
import com.jalnovo.app.hrxt.model.DataDict;
import com.jalnovo.app.hrxt.model.FactoryInfo;
import com.jalnovo.app.hrxt.model.GpsInfo;
import com.jalnovo.app.hrxt.model.InsuranceInfo;
import com.jalnovo.app.hrxt.model.ModelInfo;
import com.jalnovo.app.hrxt.model.ObdDataInfo;
import com.jalnovo.app.hrxt.model.PoiInfo;
import com.jalnovo.app.hrxt.model.RemindInfo;
import com.jalnovo.app.hrxt.model.TripInfo;
import com.jalnovo.app.hrxt.model.UserInfo;
import com.jalnovo.app.hrxt.model.ValuesInfo;
import com.jalnovo.app.hrxt.model.VersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 服务器接口、本地数据库、用户配置与对话框
 * 服务器地址取系统属性 hrxt.server，接口在该主机的8080端口
 */
public class NetworkHandler {
	/**
	 * Name of the preferences file that every pref reader uses; the tests read the same file.
	 */
	private static final String PREFS = "com.jalnovo.app.hrxt";
	/**
	 * File name in the app's database directory; its existence alone decides whether openDB runs
	 * the creation script.
	 */
	private static final String DB_NAME = "hrxt.db";
	private static NetworkHandler instance;
	private Context activityContext;
	/**
	 * The only progress dialog this object tracks; popProgress replaces it and dismissCurrentDlg
	 * clears it.
	 */
	private ProgressDialog currentDlg;
	/**
	 * Set by GetUpdateFromServer only when a newer version is found; otherwise it keeps its
	 * previous value.
	 */
	public VersionInfo versionInf;

	public NetworkHandler() {
	}

	/**
	 * The method lock stops two threads that make their first calls together from each creating an
	 * object.
	 */
	public static synchronized NetworkHandler getInstance() {
		if (instance == null) {
			instance = new NetworkHandler();
		}
		return instance;
	}

	public static String getServerUrl() {
		// The host comes from the hrxt.server system property, with a built-in default. Port 8080
		// and the trailing slash are fixed, so actions are appended as api/<action>.
		return "http://" + System.getProperty("hrxt.server", "203.0.113.10") + ":8080/";
	}

	/* ---------------- 界面与系统 ---------------- */

	public void SetActivityContext(Context context) {
		activityContext = context;
	}

	private Context context() {
		// The application instance is used whenever it exists; the activity context set earlier is
		// only a fallback for database and preferences access.
		return HrxtApplication.getInstance() != null ? HrxtApplication.getInstance() : activityContext;
	}

	public void popProgress(Context context, int resId) {
		// Any dialog still showing is dismissed first, so at most one is tracked; the new one is
		// indeterminate and the user can cancel it.
		dismissCurrentDlg();
		currentDlg = ProgressDialog.show(context, null, context.getString(resId), true, true);
	}

	public void dismissCurrentDlg() {
		if (currentDlg != null && currentDlg.isShowing()) {
			currentDlg.dismiss();
		}
		// Cleared even when the dialog was already hidden, so a repeated call does nothing.
		currentDlg = null;
	}

	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and having no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 当前网络类型名称(WIFI/MOBILE)，无网络为空串 */
	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any failure while looking up the package info yields an empty string.
			return "";
		}
	}

	public boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services are checked, and the class name must match exactly,
		// package included.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(100)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/* ---------------- 用户配置 ---------------- */

	private SharedPreferences prefs() {
		return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private String pref(String key) {
		// A missing key reads as an empty string, never null, so callers can test its length.
		return prefs().getString(key, "");
	}

	public String getUid() {
		return pref("uid");
	}

	public boolean isLogin() {
		return prefs().getBoolean("isLogin", false);
	}

	public String getPassWord() {
		return pref("pwd");
	}

	public String getCheckPassWord() {
		return pref("checkPass");
	}

	public String getStarPhone() {
		return pref("starPhone");
	}

	public String getMobile() {
		return pref("mobile");
	}

	public String getObdId(String key) {
		// The caller chooses the key; getCheckDate and getOilPrice are the same lookup under other
		// names.
		return pref(key);
	}

	public String getCheckDate(String key) {
		return pref(key);
	}

	public String getOilPrice(String key) {
		return pref(key);
	}

	public String getCarUpdateStatus(String key) {
		// Unlike the other readers, this returns null for a missing key, so callers can tell a
		// value never stored from an empty one.
		return prefs().getString(key, null);
	}

	/* ---------------- 本地数据库 ---------------- */

	/** 首次运行时由raw/hrxt建库，返回1；库已存在返回0 */
	public synchronized int openDB() {
		File file = context().getDatabasePath(DB_NAME);
		// Only the file's presence is checked, so an existing database is never run against the
		// script again.
		if (file.exists()) {
			return 0;
		}
		// The database directory may not exist yet on a fresh install, and the file cannot be
		// created without it.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		try {
			InputStream in = context().getResources().openRawResource(R.raw.hrxt);
			// The script is split at a semicolon followed by optional whitespace and a newline, so
			// a semicolon inside a line stays in its statement. For example, "a;\nb;\n  " yields
			// "a", "b" and a blank piece, and the length check skips the blank piece.
			for (String sql : new String(readAll(in), "UTF-8").split(";\\s*\n")) {
				if (sql.trim().length() > 0) {
					db.execSQL(sql);
				}
			}
		} catch (Exception e) {
			// A failed script closes and deletes the half-built file, so the next call starts over
			// instead of finding an existing database.
			db.close();
			file.delete();
			throw new RuntimeException(e);
		}
		db.close();
		return 1;
	}

	private SQLiteDatabase db() {
		// Every connection first makes sure the database exists, so callers never call openDB
		// themselves; each call opens a new read-write handle that the caller must close.
		openDB();
		return SQLiteDatabase.openDatabase(context().getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private List<String[]> query(String sql, Object... args) {
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			// Every bind argument is turned into a string with String.valueOf, so a count of 20 is
			// bound as "20".
			a[i] = String.valueOf(args[i]);
		}
		List<String[]> rows = new ArrayList<String[]>();
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, a);
		while (c.moveToNext()) {
			String[] row = new String[c.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				// Each column is read as text and callers parse numbers themselves; a SQL NULL
				// comes back as null.
				row[i] = c.getString(i);
			}
			rows.add(row);
		}
		c.close();
		// The connection is closed after each query, so the returned rows are plain arrays with no
		// open cursor behind them.
		db.close();
		return rows;
	}

	private void execute(String sql, Object... args) {
		SQLiteDatabase db = db();
		db.execSQL(sql, args);
		db.close();
	}

	private String firstValue(String sql, Object... args) {
		List<String[]> rows = query(sql, args);
		// An empty result and a NULL first column both become an empty string; getCount parses the
		// result and relies on count(*) always returning one row.
		return rows.isEmpty() || rows.get(0)[0] == null ? "" : rows.get(0)[0];
	}

	/** 记住登录过的用户 */
	public void saveUser(String name, String pwd) {
		// The uid comes from UsersUtil.userInfo, so a login must have filled it first. The login
		// time in epoch milliseconds is what findLastUsers orders by.
		execute("replace into users(uid,loginname,pwd,logintime) values(?,?,?,?)", UsersUtil.userInfo.getUid(), name, pwd,
				System.currentTimeMillis());
	}

	/** 最后登录的用户id，没有为空串 */
	public String findLastUsers() {
		return firstValue("select uid from users order by logintime desc limit 1");
	}

	public List<CityInfo> listCityInfo(int parentId) {
		List<CityInfo> list = new ArrayList<CityInfo>();
		// Returns the children of parentId ordered by id; the id column is parsed as an int.
		for (String[] r : query("select cityid,cityname from city where parentid=? order by cityid", parentId)) {
			list.add(new CityInfo(Integer.parseInt(r[0]), r[1]));
		}
		return list;
	}

	public String findCityNameById(int cityId) {
		return firstValue("select cityname from city where cityid=?", cityId);
	}

	public List<FactoryInfo> listFactoryInfo(int type) {
		List<FactoryInfo> list = new ArrayList<FactoryInfo>();
		for (String[] r : query("select factoryid,factoryname from factory where type=? order by factoryid", type)) {
			list.add(new FactoryInfo(Integer.parseInt(r[0]), r[1]));
		}
		return list;
	}

	public List<ModelInfo> listModelInfo(int factoryId) {
		List<ModelInfo> list = new ArrayList<ModelInfo>();
		for (String[] r : query("select modelid,modelname from model where factoryid=? order by modelid", factoryId)) {
			list.add(new ModelInfo(Integer.parseInt(r[0]), r[1]));
		}
		return list;
	}

	public String findNameByFactoryId(String factoryId) {
		// The id arrives as a string here, but it is bound as text either way, because query turns
		// every argument into a string.
		return firstValue("select factoryname from factory where factoryid=?", factoryId);
	}

	public String findNameByModelId(String modelId) {
		return firstValue("select modelname from model where modelid=?", modelId);
	}

	public void insertAlarmMessage(MessageBean m) {
		ContentValues v = new ContentValues();
		v.put("typeid", m.getTypeid());
		v.put("title", m.getTitle());
		v.put("content", m.getContent());
		v.put("createdate", m.getCreateDate());
		v.put("userid", m.getUserid());
		// New messages are stored with status 0, the unread state that getCount can count.
		v.put("status", 0);
		SQLiteDatabase db = db();
		db.insert("alarmmessage", null, v);
		db.close();
	}

	public List<MessageBean> findAlarmMessage(String uid, int offset, int count) {
		List<MessageBean> list = new ArrayList<MessageBean>();
		// Messages are listed newest first by message id; count and offset select a page, e.g.
		// count 20 and offset 40 give the third page of twenty.
		for (String[] r : query("select messageid,typeid,title,content,createdate,userid,status from alarmmessage"
				+ " where userid=? order by messageid desc limit ? offset ?", uid, count, offset)) {
			MessageBean m = new MessageBean();
			m.setMessageId(Integer.parseInt(r[0]));
			m.setTypeid(Integer.parseInt(r[1]));
			m.setTitle(r[2]);
			m.setContent(r[3]);
			m.setCreateDate(r[4]);
			m.setUserid(r[5]);
			m.setStatus(Integer.parseInt(r[6]));
			list.add(m);
		}
		return list;
	}

	/** status为-1时统计全部消息，否则统计该状态(0未读)的消息 */
	public int getCount(String uid, int status) {
		if (status == -1) {
			return Integer.parseInt(firstValue("select count(*) from alarmmessage where userid=?", uid));
		}
		return Integer.parseInt(firstValue("select count(*) from alarmmessage where userid=? and status=?", uid, status));
	}

	public void updateAllAlarmMessageStatus(String uid) {
		// Marks every message of the user as read, status 1, in one statement.
		execute("update alarmmessage set status=1 where userid=?", uid);
	}

	public void deleteAlarmMessage(List<MessageBean> list) {
		for (MessageBean m : list) {
			// Each message gets its own statement and connection; an empty list does nothing.
			execute("delete from alarmmessage where messageid=?", m.getMessageId());
		}
	}

	/* ---------------- 服务器接口 ---------------- */

	/** 以表单POST调用接口，返回 {"code":..,"data":..}；网络或解析失败返回null */
	private JSONObject request(String action, Object bean, Object... keyValues) {
		try {
			// Insertion order is kept: the bean's properties come first, then the explicit pairs,
			// which overwrite a bean property of the same name.
			Map<String, String> params = new LinkedHashMap<String, String>();
			if (bean != null) {
				params.putAll(beanToMap(bean));
			}
			// Arguments are read as key, value pairs, and a trailing key without a value is
			// ignored; values go through String.valueOf, so the int 2 is sent as "2".
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				params.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
			}
			// The reply is decoded as UTF-8 JSON. Any exception, including a body that is not
			// JSON, reaches the catch and yields null.
			return new JSONObject(new String(post(getServerUrl() + "api/" + action, params, "UTF-8"), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] post(String url, Map<String, String> params, String charset) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds are allowed for connecting and twenty for reading before the call throws.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		// With output enabled, the encoded form is sent as a POST body.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
		try {
			OutputStream out = conn.getOutputStream();
			out.write(encode(params, charset).getBytes(charset));
			out.close();
			// An error status of 400 or above makes getInputStream throw, and request turns that
			// into null.
			return readAll(conn.getInputStream());
		} finally {
			// The connection is released whether reading succeeded or threw.
			conn.disconnect();
		}
	}

	private static String encode(Map<String, String> params, String charset) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Pairs are joined with '&', and each key and value is URL-encoded in the given
			// charset, e.g. {a=1, b=x y} becomes "a=1&b=x+y".
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), charset)).append('=').append(URLEncoder.encode(e.getValue(), charset));
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		// The stream is closed here once it is drained, so callers do not close it.
		in.close();
		return out.toByteArray();
	}

	private static int code(JSONObject reply) {
		// A null reply from a failed request, or a reply with no numeric code, reads as -1, the
		// value LoginSysFromServer documents as a network error.
		return reply == null ? -1 : reply.optInt("code", -1);
	}

	private static <T> T bean(JSONObject reply, Class<T> c) {
		// Data is used only when the code is 0; otherwise, or when data is not an object, the
		// result is null.
		JSONObject data = code(reply) == 0 ? reply.optJSONObject("data") : null;
		return data == null ? null : toBean(data, c);
	}

	private static <T> List<T> list(JSONObject reply, Class<T> c) {
		// A successful reply with an empty array gives an empty list, while a failure gives null;
		// some callers replace null with an empty list.
		JSONArray data = code(reply) == 0 ? reply.optJSONArray("data") : null;
		if (data == null) {
			return null;
		}
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < data.length(); i++) {
			list.add(toBean(data.optJSONObject(i), c));
		}
		return list;
	}

	/** JSON对象按属性名填入实体(setXxx方法或公有字段) */
	private static <T> T toBean(JSONObject o, Class<T> c) {
		try {
			T bean = c.newInstance();
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				// Every JSON value is turned into its string form and then converted to the target
				// type, so 3, "3" and 3.0 all fill an int property with 3.
				String value = String.valueOf(o.get(key));
				Method setter = null;
				for (Method m : c.getMethods()) {
					// The setter is matched by name ignoring case, so the key "carcard" finds
					// setCarCard. When several one-argument methods match, the last one in
					// getMethods order wins.
					if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase("set" + key)) {
						setter = m;
					}
				}
				try {
					if (setter != null) {
						setter.invoke(bean, convert(value, setter.getParameterTypes()[0]));
					} else {
						// Without a setter, a public field with exactly the key's name is tried. A
						// key that matches neither, or a number that does not parse, is skipped
						// instead of failing the whole object.
						Field f = c.getField(key);
						f.set(bean, convert(value, f.getType()));
					}
				} catch (NoSuchFieldException e) {
				} catch (NumberFormatException e) {
				}
			}
			return bean;
		} catch (Exception e) {
			// Other reflection failures, such as a missing public no-argument constructor, are
			// rethrown unchecked and are not caught by bean or list.
			throw new RuntimeException(e);
		}
	}

	private static Object convert(String value, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			// Ints and longs are parsed through double, so decimal strings are accepted and
			// truncated toward zero, e.g. "-2.9" becomes -2.
			return (int) Double.parseDouble(value);
		} else if (type == long.class || type == Long.class) {
			return (long) Double.parseDouble(value);
		} else if (type == double.class || type == Double.class) {
			return Double.parseDouble(value);
		} else if (type == float.class || type == Float.class) {
			return Float.parseFloat(value);
		}
		// Any other target type receives the string unchanged.
		return value;
	}

	/** 实体的getXxx属性转成接口参数 */
	private static Map<String, String> beanToMap(Object bean) throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Method m : bean.getClass().getMethods()) {
			String name = m.getName();
			// Only public getters taking no arguments, named get plus at least one more character,
			// count, and getClass is excluded by its declaring class; getCarCard becomes the key
			// carCard.
			if (name.startsWith("get") && name.length() > 3 && m.getParameterTypes().length == 0
					&& m.getDeclaringClass() != Object.class) {
				Object value = m.invoke(bean);
				// Null properties are left out rather than sent as the text "null".
				if (value != null) {
					map.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), String.valueOf(value));
				}
			}
		}
		return map;
	}

	/** 登录：0成功(并填入UsersUtil.userInfo)，1用户不存在，2密码错误，-1网络错误 */
	public int LoginSysFromServer(Context context, String name, String pwd) {
		JSONObject reply = request("LoginSysFromServer", null, "loginname", name, "pwd", pwd);
		UserInfo user = bean(reply, UserInfo.class);
		// The global user is replaced only on success, so a failed login leaves any earlier user
		// in place.
		if (user != null) {
			UsersUtil.userInfo = user;
		}
		// The raw server code is returned, or -1 when the request itself failed.
		return code(reply);
	}

	/** 注册用的短信验证码：state 0已发送，4手机号已存在 */
	public CodeInfo getCode(String mobile) {
		return bean(request("getCode", null, "mobile", mobile), CodeInfo.class);
	}

	/** 按手机号取验证码，type 1找回密码(4号码不存在)，2绑定手机(4号码已绑定) */
	public CodeInfo getcodeFromMobile(String mobile, int type) {
		return bean(request("getcodeFromMobile", null, "mobile", mobile, "type", type), CodeInfo.class);
	}

	public int registerFromServer(String mobile, String pwd) {
		return code(request("registerFromServer", null, "mobile", mobile, "pwd", pwd));
	}

	public int resetpasswd(String uid, String pwd) {
		return code(request("resetpasswd", null, "uid", uid, "pwd", pwd));
	}

	public int resetMobile(String uid, String mobile) {
		return code(request("resetMobile", null, "uid", uid, "mobile", mobile));
	}

	public int updateCheckPass(String checkPass, String uid) {
		return code(request("updateCheckPass", null, "uid", uid, "checkPass", checkPass));
	}

	public UserInfo findUserInfo(Context context, String uid) {
		return bean(request("findUserInfo", null, "uid", uid), UserInfo.class);
	}

	/** 0成功，-2邮箱已被使用，-3手机已被使用 */
	public int SetUserInfoServer(String key, UserInfo user) {
		return code(request("SetUserInfoServer", user, "key", key));
	}

	public int SendFeed2Server(String content, String uid) {
		return code(request("SendFeed2Server", null, "uid", uid, "content", content));
	}

	public int updateStar(String starPhone, String key) {
		return code(request("updateStar", null, "key", key, "starPhone", starPhone));
	}

	public List<CarInfo> queryCarList(String key) {
		return list(request("queryCarList", null, "key", key), CarInfo.class);
	}

	public List<CarInfo> querySimpleBindFromServer(String uid) {
		List<CarInfo> list = list(request("querySimpleBindFromServer", null, "uid", uid), CarInfo.class);
		// A failed request is reported as an empty list, so callers cannot tell it apart from an
		// empty result.
		return list == null ? new ArrayList<CarInfo>() : list;
	}

	public CarInfo findCarInfo(Context context, String uid, String obdId) {
		return bean(request("findCarInfo", null, "uid", uid, "obdId", obdId), CarInfo.class);
	}

	/** 0成功，-1终端不存在，-2终端已被绑定，-3车牌已被使用，-4车载号码已被使用 */
	public int addCarInfoFromServer(CarInfo car) {
		// Every non-null getter of the car becomes a form field.
		return code(request("addCarInfoFromServer", car));
	}

	/** 0成功，-1车载号码已被使用，-2车牌已被使用 */
	public Integer updateCarInfoFromServer(CarInfo car) {
		return code(request("updateCarInfoFromServer", car));
	}

	/** 0成功，1删除失败 */
	public int deleteCarInfoFromServer(CarInfo car) {
		// Only the user id and terminal id are sent, not the whole car.
		return code(request("deleteCarInfoFromServer", null, "uid", car.getUserId(), "obdId", car.getObdId()));
	}

	public List<DataDict> dataDictListFromServer(String key) {
		return list(request("dataDictListFromServer", null, "key", key), DataDict.class);
	}

	/** 终端绑定设置，type 11为防盗设防(value 1)/撤防(value 0) */
	public int SetBindInfoServer(int type, String key, String obdId, String value, String remark) {
		// A null remark is sent as an empty string rather than the word null.
		return code(request("SetBindInfoServer", null, "type", type, "key", key, "obdId", obdId, "value", value, "remark",
				remark == null ? "" : remark));
	}

	public GpsInfo GetLocationFromServer(String obdId) {
		return bean(request("GetLocationFromServer", null, "obdId", obdId), GpsInfo.class);
	}

	public List<TripInfo> GetCarTripListFromServer(String key, String obdId, String startTime, String endTime) {
		return list(request("GetCarTripListFromServer", null, "key", key, "obdId", obdId, "startTime", startTime, "endTime",
				endTime), TripInfo.class);
	}

	public List<GpsInfo> GetObdTraceListFromServer(String obdId, String startTime, String endTime) {
		return list(request("GetObdTraceListFromServer", null, "obdId", obdId, "startTime", startTime, "endTime", endTime),
				GpsInfo.class);
	}

	public List<CarReportInfo> GetCarReportListFromServer(String uid, CarReportInfo query) {
		// The query object's non-null properties become form fields alongside uid.
		return list(request("GetCarReportListFromServer", query, "uid", uid), CarReportInfo.class);
	}

	public List<RemindInfo> GetRemindListFromServer(String uid, RemindInfo query) {
		return list(request("GetRemindListFromServer", query, "uid", uid), RemindInfo.class);
	}

	public List<ValuesInfo> SendCheckTrouble2Server(String key, String obdId) {
		return list(request("SendCheckTrouble2Server", null, "key", key, "obdId", obdId), ValuesInfo.class);
	}

	public List<ApisInfo> GetTroubleListFromServer(String key, String obdId, String startTime, String endTime) {
		List<ApisInfo> list = list(request("GetTroubleListFromServer", null, "key", key, "obdId", obdId, "startTime",
				startTime, "endTime", endTime), ApisInfo.class);
		return list == null ? new ArrayList<ApisInfo>() : list;
	}

	public List<ObdDataInfo> GetTroubleDetailFromServer(String key, String upId) {
		return list(request("GetTroubleDetailFromServer", null, "key", key, "upId", upId), ObdDataInfo.class);
	}

	public List<AlarmInfo> GetCarAlarmFromServer(String key, String obdId, String startTime, String endTime) {
		List<AlarmInfo> list = list(request("GetCarAlarmFromServer", null, "key", key, "obdId", obdId, "startTime",
				startTime, "endTime", endTime), AlarmInfo.class);
		return list == null ? new ArrayList<AlarmInfo>() : list;
	}

	public List<InsuranceInfo> queryInsuranceList(String uid) {
		return list(request("queryInsuranceList", null, "uid", uid), InsuranceInfo.class);
	}

	public int insertInsurance(InsuranceInfo info) {
		return code(request("insertInsurance", info));
	}

	public int updateInsurance(InsuranceInfo info) {
		return code(request("updateInsurance", info));
	}

	/** 0成功，1删除失败 */
	public int deleteInsurance(InsuranceInfo info) {
		return code(request("deleteInsurance", null, "id", info.getId(), "userId", info.getUserId()));
	}

	/** 省份的四种油价 "90#,93#,97#,0#"，未知为null */
	public String oilPriceByAddress(String provinceCode) {
		JSONObject reply = request("oilPriceByAddress", null, "province", provinceCode);
		// A reply with code 0 but no data field also yields null.
		return code(reply) == 0 ? reply.optString("data", null) : null;
	}

	/** 服务器上有比本机新的版本时返回true，并填入versionInf */
	public boolean GetUpdateFromServer(Context context) {
		// versionIndex is always sent as 1.
		VersionInfo v = bean(request("GetUpdateFromServer", null, "versionIndex", 1), VersionInfo.class);
		// Only a strictly newer server version counts; an equal or older one leaves versionInf
		// untouched and returns false.
		if (v == null || compareVersion(v.versionId, getVerName(context)) <= 0) {
			return false;
		}
		versionInf = v;
		return true;
	}

	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		// Versions are compared part by part as integers, and missing parts count as 0: "1.10"
		// against "1.9" gives 10 - 9 = 1, and "2.0" equals "2".
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** 百度地点检索：GET url?params，按与(lat,lng)的距离填入里程 */
	public List<PoiInfo> GetPoiListFromBaidu(String url, Map<String, String> params, String charset, double lat, double lng)
			throws Exception {
		// Unlike the server calls, this is a GET with the encoded parameters in the query string,
		// and network or JSON errors propagate to the caller.
		HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + encode(params, charset)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		JSONObject reply;
		try {
			reply = new JSONObject(new String(readAll(conn.getInputStream()), charset));
		} finally {
			conn.disconnect();
		}
		// Any status other than "OK" yields null; an OK reply without results yields an empty
		// list.
		if (!"OK".equals(reply.optString("status"))) {
			return null;
		}
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		JSONArray results = reply.optJSONArray("results");
		for (int i = 0; results != null && i < results.length(); i++) {
			JSONObject r = results.getJSONObject(i);
			// getJSONObject and getDouble throw if a result has no usable location, which ends the
			// whole call with an exception.
			JSONObject loc = r.getJSONObject("location");
			PoiInfo p = new PoiInfo();
			p.setpName(r.optString("name"));
			p.setpAddr(r.optString("address"));
			p.setpLat(loc.optString("lat"));
			p.setpLon(loc.optString("lng"));
			p.setTel(r.optString("telephone"));
			// The index records the result's position in the reply order.
			p.setIndex(i);
			double km = distance(lat, lng, loc.getDouble("lat"), loc.getDouble("lng"));
			p.setMile(km);
			// The distance in kilometres is formatted to one decimal, e.g. 2.46 becomes 2.5, using
			// the default locale's decimal separator.
			p.setMileage(String.format("%.1f公里", km));
			list.add(p);
		}
		return list;
	}

	/** 两点间球面距离(千米) */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		// Haversine formula with a mean Earth radius of 6371 km. a and b are the sines of half the
		// latitude and longitude differences. Two equator points one degree of longitude apart
		// give about 111.2 km.
		double a = Math.sin(Math.toRadians(lat2 - lat1) / 2), b = Math.sin(Math.toRadians(lng2 - lng1) / 2);
		double h = a * a + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * b * b;
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}
}
