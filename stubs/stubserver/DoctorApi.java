// Part of the stand-in for the company's server (see HrxtServer): the car doctor: readings, fault records, fault-code dictionary, alarm records.
// Per serial in device.json: "readings" (time, obdCode, values as type/val with their units), "faults" (upId, obdCode, createTime),
// "alarms" (alarmName, createTime); the fault-code dictionary is obdcode.json.
package stubserver;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorApi {
	static void register(final HrxtServer s) {
		final JSONObject dictionary = HrxtServer.dataFile("obdcode.json");
		// 最近一次上报的车况：检测时间、故障码数、故障码和各项读数
		s.actions.put("SendCheckTrouble2Server", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONArray list = new JSONArray();
				JSONObject device = s.devices.optJSONObject(p.get("obdId"));
				JSONObject r = device == null ? null : device.optJSONObject("readings");
				if (r != null) {
					String codes = r.optString("obdCode");
					list.put(value("gpsTime", DeviceApi.time(r.getString("time"))));
					list.put(value("obdCodeCount", String.valueOf(codes.equals("") ? 0 : codes.split(",").length)));
					list.put(value("obdCode", codes));
					JSONArray values = r.getJSONArray("values");
					for (int i = 0; i < values.length(); i++) {
						list.put(values.get(i));
					}
				}
				return HrxtServer.reply(0, list);
			}
		});
		s.actions.put("GetTroubleListFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				return HrxtServer.reply(0, new JSONArray(DeviceApi.records(s, p.get("obdId"), "faults", "createTime", p.get("startTime"),
						p.get("endTime"))));
			}
		});
		// 一条故障记录中各故障码的释义
		s.actions.put("GetTroubleDetailFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONArray list = new JSONArray();
				for (Iterator<String> ids = s.devices.keys(); ids.hasNext();) {
					for (JSONObject f : DeviceApi.records(s, ids.next(), "faults", "createTime", "0", "9")) {
						if (!f.getString("upId").equals(p.get("upId"))) {
							continue;
						}
						for (String code : f.getString("obdCode").split(",")) {
							if (dictionary.has(code)) {
								list.put(new JSONObject(dictionary.getJSONObject(code).toString()).put("obdCode", code));
							}
						}
					}
				}
				return HrxtServer.reply(0, list);
			}
		});
		s.actions.put("GetCarAlarmFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				return HrxtServer.reply(0, new JSONArray(DeviceApi.records(s, p.get("obdId"), "alarms", "createTime", p.get("startTime"),
						p.get("endTime"))));
			}
		});
	}

	static JSONObject value(String type, String val) throws Exception {
		return new JSONObject().put("type", type).put("val", val);
	}
}
