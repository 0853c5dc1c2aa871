// Part of the stand-in for the company's server (see HrxtServer): Baidu place search, oil prices per province and downloads
// (the app's URLs to api.map.baidu.com and the download hosts reach it through the http.proxyHost/http.proxyPort setting).
// Answers from place.json: places (name, tag, address, location, telephone), oil prices by province code, files by URL.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceApi {
	static void register(final HrxtServer s) {
		final JSONObject data = HrxtServer.dataFile("place.json");
		// 百度地点检索(v1)：名称或类别含关键字、在半径(米)内的地点及其距离
		s.http.createContext("/place/search", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String body;
				try {
					Map<String, String> p = HrxtServer.parseForm(ex.getRequestURI().getRawQuery());
					String query = p.get("query").toLowerCase();
					String[] at = p.get("location").split(",");
					double radius = Double.parseDouble(p.get("radius"));
					JSONArray places = data.getJSONArray("places"), results = new JSONArray();
					for (int i = 0; i < places.length(); i++) {
						JSONObject place = places.getJSONObject(i), loc = place.getJSONObject("location");
						double m = distance(Double.parseDouble(at[0]), Double.parseDouble(at[1]), loc.getDouble("lat"), loc.getDouble("lng"));
						if ((place.getString("name") + " " + place.optString("tag")).toLowerCase().contains(query) && m <= radius) {
							results.put(new JSONObject(place.toString()).put("distance", Math.round(m)));
						}
					}
					body = new JSONObject().put("status", "OK").put("results", results).toString();
				} catch (Exception e) {
					body = "{\"status\":\"INVALID_PARAMETERS\"}";
				}
				HrxtServer.send(ex, 200, "text/javascript; charset=utf-8", body.getBytes("UTF-8"));
			}
		});
		s.actions.put("oilPriceByAddress", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				String prices = data.getJSONObject("oil").optString(p.get("province"), null);
				return prices == null ? HrxtServer.reply(1) : HrxtServer.reply(0, prices);
			}
		});
		// Near 提供下载的应用，按下载地址的路径提供
		final JSONObject files = data.optJSONObject("downloads");
		for (Iterator<String> urls = files.keys(); urls.hasNext();) {
			final String url = urls.next();
			try {
				s.http.createContext(new URL(url).getPath(), new HttpHandler() {
					public void handle(HttpExchange ex) throws java.io.IOException {
						HrxtServer.send(ex, 200, "application/vnd.android.package-archive", files.optString(url).getBytes("UTF-8"));
					}
				});
			} catch (java.net.MalformedURLException e) {
				throw new IllegalArgumentException(url, e);
			}
		}
	}

	/** 两点间球面距离(米) */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.sin(Math.toRadians(lat2 - lat1) / 2), b = Math.sin(Math.toRadians(lng2 - lng1) / 2);
		return 2 * 6371000.0 * Math.asin(Math.sqrt(a * a + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * b * b));
	}
}
