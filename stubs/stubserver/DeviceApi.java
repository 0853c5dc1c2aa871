// Part of the stand-in for the company's server (see HrxtServer): the data each car's box reported (fixes, trips), per serial.
// Times in the data are "yyyy-MM-dd HH:mm:ss", or "@N HH:mm:ss" for N days before today (so device.json stays current).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApi {
	static void register(final HrxtServer s) {
		// 最后位置，没有定位数据时返回1
		s.actions.put("GetLocationFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONObject fix = lastFix(s, p.get("obdId"));
				return fix == null ? HrxtServer.reply(1) : HrxtServer.reply(0, fix);
			}
		});
		// 时间段内的轨迹点
		s.actions.put("GetObdTraceListFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				return HrxtServer.reply(0, new JSONArray(records(s, p.get("obdId"), "fixes", "time", p.get("startTime"), p.get("endTime"))));
			}
		});
		// 时间段内开始的行程
		s.actions.put("GetCarTripListFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject t : records(s, p.get("obdId"), "trips", "startTime", p.get("startTime"), p.get("endTime"))) {
					list.put(trip(s, p.get("obdId"), t));
				}
				return HrxtServer.reply(0, list);
			}
		});
		// 按天汇总的行程统计
		s.actions.put("GetCarReportListFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				Map<String, double[]> days = new TreeMap<String, double[]>();
				for (JSONObject t : records(s, p.get("obdId"), "trips", "startTime", p.get("startDateTime"), p.get("endDateTime"))) {
					String day = t.getString("startTime").substring(0, 10);
					if (!days.containsKey(day)) {
						days.put(day, new double[3]);
					}
					add(days.get(day), t);
				}
				JSONArray list = new JSONArray();
				for (Map.Entry<String, double[]> e : days.entrySet()) {
					double[] d = e.getValue();
					list.put(new JSONObject().put("obdId", p.get("obdId")).put("tripTime", e.getKey()).put("tripMile", round(d[0], 2))
							.put("totalOil", round(d[1], 2)).put("avgOil", avgOil(d)).put("totalTripTime", d[2]));
				}
				return HrxtServer.reply(0, list);
			}
		});
		// 驾驶证、保险、年检在30天内(或已经)到期的提醒
		s.actions.put("GetRemindListFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONArray list = new JSONArray();
				JSONObject car = s.cars.get(p.get("obdId"));
				String[] dates = { "driverDate", "insuranceDate", "inspectionDate" };
				String[] names = { "驾驶证", "车辆保险", "车辆年检" };
				for (int i = 0; car != null && i < dates.length; i++) {
					String date = car.optString(dates[i]);
					if (date.length() < 10) {
						continue;
					}
					long days = (day(date.substring(0, 10)).getTimeInMillis() - day(today()).getTimeInMillis()) / 86400000L;
					if (days <= 30) {
						list.put(new JSONObject().put("rId", i + 1).put("typeId", i + 1).put("obdId", p.get("obdId"))
								.put("carCard", car.optString("carCard")).put("createTime", today())
								.put("remark", names[i] + (days >= 0 ? "将于" + date + "到期, 还有" + days + "天" : "已于" + date + "到期")));
					}
				}
				return HrxtServer.reply(0, list);
			}
		});
	}

	/** Adds what the box reported (last fix, this month's totals) to a car as it is listed. */
	static void addReport(HrxtServer s, JSONObject car) throws Exception {
		String obdId = car.optString("obdId");
		String month = today().substring(0, 7);
		double[] d = new double[3];
		for (JSONObject t : records(s, obdId, "trips", "startTime", month + "-01", month + "-31")) {
			add(d, t);
		}
		car.put("tripMile", String.valueOf(round(d[0], 1))).put("totalOil", String.valueOf(round(d[1], 2)))
				.put("avgOil", String.valueOf(avgOil(d))).put("tripTime", String.valueOf((long) d[2]));
		JSONObject fix = lastFix(s, obdId);
		car.put("time", fix == null ? "" : fix.getString("time")).put("address", fix == null ? "" : fix.getString("address"));
		if (fix != null) {
			car.put("lat", fix.getDouble("lat")).put("lng", fix.getDouble("lng"));
		}
		car.put("isSecutiry", car.optString("isSecutiry", "0"));
	}

	static JSONObject lastFix(HrxtServer s, String obdId) throws Exception {
		List<JSONObject> fixes = records(s, obdId, "fixes", "time", "0", "9");
		return fixes.isEmpty() ? null : fixes.get(fixes.size() - 1);
	}

	/** 行程：里程(米)、油耗(升)，算出时长(分钟)、百公里油耗、平均时速，起止地址取行程中的首末定位 */
	static JSONObject trip(HrxtServer s, String obdId, JSONObject t) throws Exception {
		double[] d = add(new double[3], t);
		List<JSONObject> fixes = records(s, obdId, "fixes", "time", t.getString("startTime"), t.getString("endTime"));
		return t.put("obdId", obdId).put("avgOil", avgOil(d)).put("tripTime", (long) d[2])
				.put("avgSpeed", d[2] > 0 ? Math.round(d[0] * 60 / d[2]) : 0)
				.put("startAddress", fixes.isEmpty() ? "" : fixes.get(0).getString("address"))
				.put("endAddress", fixes.isEmpty() ? "" : fixes.get(fixes.size() - 1).getString("address"));
	}

	/** 累加一个行程的公里、油耗、分钟 */
	static double[] add(double[] d, JSONObject t) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		d[0] += t.getDouble("tripMile") / 1000;
		d[1] += t.getDouble("totalOil");
		d[2] += (f.parse(t.getString("endTime")).getTime() - f.parse(t.getString("startTime")).getTime()) / 60000;
		return d;
	}

	static double avgOil(double[] d) {
		return d[0] > 0 ? round(d[1] * 100 / d[0], 1) : 0;
	}

	static double round(double v, int scale) {
		return Math.round(v * Math.pow(10, scale)) / Math.pow(10, scale);
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
	}

	static Calendar day(String date) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		return c;
	}

	/** "@N HH:mm:ss" 换算为N天前的时间 */
	static String time(String t) {
		if (!t.startsWith("@")) {
			return t;
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -Integer.parseInt(t.substring(1, t.indexOf(' '))));
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + t.substring(t.indexOf(' '));
	}

	/**
	 * 终端某类记录中时间(key)在查询时段内的，按时间排序。时段两端可以是日期(整天)、"yyyy-MM-dd HH:mm"(整分钟)或完整时间。
	 */
	static List<JSONObject> records(HrxtServer s, String obdId, String name, final String key, String start, String end)
			throws JSONException {
		String from = start.length() == 10 ? start + " 00:00:00" : start;
		String to = end.length() == 10 ? end + " 23:59:59" : end.length() == 16 ? end + ":59" : end;
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject device = s.devices.optJSONObject(obdId);
		JSONArray all = device == null ? null : device.optJSONArray(name);
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject r = new JSONObject(all.getJSONObject(i).toString());
			for (Iterator<String> keys = r.keys(); keys.hasNext();) {
				String k = keys.next();
				if (r.get(k) instanceof String) {
					r.put(k, time(r.getString(k)));
				}
			}
			if (r.getString(key).compareTo(from) >= 0 && r.getString(key).compareTo(to) <= 0) {
				list.add(r);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optString(key).compareTo(b.optString(key));
			}
		});
		return list;
	}
}
