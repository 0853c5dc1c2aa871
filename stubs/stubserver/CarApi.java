// Part of the stand-in for the company's server (see HrxtServer): the cars of each user, keyed by the box's serial (obdId).
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarApi {
	static void register(final HrxtServer s) {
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
