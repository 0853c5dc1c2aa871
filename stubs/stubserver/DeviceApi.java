// Part of the stand-in for the company's server (see HrxtServer): the data each car's box reported (fixes, trips), per serial.
package stubserver;

import org.json.JSONObject;

public class DeviceApi {
	static void register(HrxtServer s) {
	}

	/** Adds what the box reported (last fix, this month's totals) to a car as it is listed. */
	static void addReport(HrxtServer s, JSONObject car) throws Exception {
	}
}
