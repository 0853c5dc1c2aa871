// Part of the stand-in for the company's server (see HrxtServer): insurance policies per user, kept on the user as "policies".
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsuranceApi {
	/** what the policy forms send and the server keeps */
	static final String[] FIELDS = { "obdId", "orderId", "isId", "person", "sDate", "eDate", "insurances", "remark" };

	static void register(final HrxtServer s) {
		s.actions.put("queryInsuranceList", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONArray list = new JSONArray();
				JSONArray policies = policiesOf(s.userOf(p.get("uid")));
				for (int i = 0; i < policies.length(); i++) {
					JSONObject v = new JSONObject(policies.getJSONObject(i).toString());
					JSONObject car = s.cars.get(v.getString("obdId"));
					list.put(v.put("carCard", car == null ? "" : car.optString("carCard")));
				}
				return HrxtServer.reply(0, list);
			}
		});
		s.actions.put("insertInsurance", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONObject user = s.userOf(p.get("userId"));
				JSONObject car = s.cars.get(p.get("obdId"));
				if (user == null || car == null || !car.optString("userId").equals(user.optString("uid"))) {
					return HrxtServer.reply(1);
				}
				JSONObject policy = new JSONObject().put("id", Integer.parseInt(s.newId())).put("userId", p.get("userId"))
						.put("remark", "").put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				policiesOf(user).put(HrxtServer.copy(p, policy, FIELDS));
				return HrxtServer.reply(0);
			}
		});
		s.actions.put("updateInsurance", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONArray policies = policiesOf(s.userOf(p.get("userId")));
				int i = indexOf(policies, p.get("id"));
				if (i < 0) {
					return HrxtServer.reply(1);
				}
				HrxtServer.copy(p, policies.getJSONObject(i), FIELDS);
				return HrxtServer.reply(0);
			}
		});
		s.actions.put("deleteInsurance", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				JSONArray policies = policiesOf(s.userOf(p.get("userId")));
				int i = indexOf(policies, p.get("id"));
				if (i < 0) {
					return HrxtServer.reply(1);
				}
				policies.remove(i);
				return HrxtServer.reply(0);
			}
		});
	}

	/** The user's policies (none for an unknown user). */
	static JSONArray policiesOf(JSONObject user) throws Exception {
		if (user == null) {
			return new JSONArray();
		}
		if (!user.has("policies")) {
			user.put("policies", new JSONArray());
		}
		return user.getJSONArray("policies");
	}

	static int indexOf(JSONArray policies, String id) throws Exception {
		for (int i = 0; i < policies.length(); i++) {
			if (policies.getJSONObject(i).optString("id").equals(id)) {
				return i;
			}
		}
		return -1;
	}
}
