// Part of the stand-in for the company's server (see HrxtServer): the cars of each user, keyed by the box's serial (obdId),
// with their anti-theft state, the displacement dictionary (displacement.json) and the user's 4S shop phone.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarApi {
	/** what the car forms send and the server keeps */
	static final String[] FIELDS = { "obdId", "seqCodePwd", "simCode", "carCard", "vin", "engineCode", "factoryId", "modelId",
			"disPlayMent", "intlMile", "initMile", "totalMile", "driverDate", "inspectionDate", "insuranceDate", "userId" };

	static void register(final HrxtServer s) {
		final JSONArray displacements = HrxtServer.dataFile("displacement.json").optJSONArray("displacement");
		s.actions.put("queryCarList", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				return HrxtServer.reply(0, carsOf(s, p.get("key")));
			}
		});
		s.actions.put("querySimpleBindFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				return HrxtServer.reply(0, carsOf(s, p.get("uid")));
			}
		});
		s.actions.put("findCarInfo", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONObject car = s.cars.get(p.get("obdId"));
				if (car == null || !car.optString("userId").equals(p.get("uid"))) {
					return HrxtServer.reply(1);
				}
				return HrxtServer.reply(0, view(s, car));
			}
		});
		s.actions.put("addCarInfoFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				String obdId = p.get("obdId");
				if (!s.devices.has(obdId)) {
					return HrxtServer.reply(-1);
				} else if (s.cars.containsKey(obdId)) {
					return HrxtServer.reply(-2);
				} else if (inUse(s, "carCard", p.get("carCard"), obdId)) {
					return HrxtServer.reply(-3);
				} else if (inUse(s, "simCode", p.get("simCode"), obdId)) {
					return HrxtServer.reply(-4);
				}
				JSONObject car = new JSONObject().put("isSecutiry", "0")
						.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				s.cars.put(obdId, copy(p, car, displacements));
				return HrxtServer.reply(0);
			}
		});
		s.actions.put("updateCarInfoFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				String obdId = p.get("obdId");
				JSONObject car = s.cars.get(obdId);
				if (car == null || !car.optString("userId").equals(p.get("userId"))) {
					return HrxtServer.reply(1);
				} else if (inUse(s, "simCode", p.get("simCode"), obdId)) {
					return HrxtServer.reply(-1);
				} else if (inUse(s, "carCard", p.get("carCard"), obdId)) {
					return HrxtServer.reply(-2);
				}
				copy(p, car, displacements);
				return HrxtServer.reply(0);
			}
		});
		s.actions.put("deleteCarInfoFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONObject car = s.cars.get(p.get("obdId"));
				if (car == null || !car.optString("userId").equals(p.get("uid"))) {
					return HrxtServer.reply(1);
				}
				s.cars.remove(p.get("obdId"));
				return HrxtServer.reply(0);
			}
		});
		s.actions.put("dataDictListFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				return HrxtServer.reply(0, displacements);
			}
		});
		// type 11: arm (value "1") or disarm ("0") the anti-theft of one of the user's cars
		s.actions.put("SetBindInfoServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONObject user = s.userOf(p.get("key"));
				JSONObject car = s.cars.get(p.get("obdId"));
				if (!"11".equals(p.get("type")) || user == null || car == null
						|| !car.optString("userId").equals(user.optString("uid"))) {
					return HrxtServer.reply(1);
				}
				car.put("isSecutiry", p.get("value"));
				return HrxtServer.reply(0);
			}
		});
		s.actions.put("updateStar", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONObject user = s.userOf(p.get("key"));
				if (user == null) {
					return HrxtServer.reply(1);
				}
				user.put("starPhone", p.get("starPhone"));
				return HrxtServer.reply(0);
			}
		});
	}

	/** Whether a car other than obdId has this value in the field. */
	static boolean inUse(HrxtServer s, String field, String value, String obdId) {
		for (JSONObject car : s.cars.values()) {
			if (car.optString(field).equals(value) && !car.optString("obdId").equals(obdId)) {
				return true;
			}
		}
		return false;
	}

	/** Copies the form's fields into the car, with the name of the displacement it names. */
	static JSONObject copy(Map<String, String> p, JSONObject car, JSONArray displacements) throws Exception {
		HrxtServer.copy(p, car, FIELDS);
		for (int i = 0; i < displacements.length(); i++) {
			JSONObject d = displacements.getJSONObject(i);
			if (d.optString("keyCode").equals(car.optString("disPlayMent"))) {
				car.put("disPlayMentString", d.getString("keyValue"));
			}
		}
		return car;
	}

	/** The cars of the user a key names, each with what its box reported. */
	static JSONArray carsOf(HrxtServer s, String key) throws Exception {
		JSONObject user = s.userOf(key);
		if (user == null) {
			throw new IllegalArgumentException("unknown user " + key);
		}
		JSONArray list = new JSONArray();
		for (JSONObject car : s.cars.values()) {
			if (car.optString("userId").equals(user.optString("uid"))) {
				list.put(view(s, car));
			}
		}
		return list;
	}

	static JSONObject view(HrxtServer s, JSONObject car) throws Exception {
		JSONObject v = new JSONObject(car.toString());
		DeviceApi.addReport(s, v);
		return v;
	}
}
