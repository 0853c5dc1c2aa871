// Part of the stand-in for the company's server (see HrxtServer): the latest version record and its file.
// The record comes from version.json (versionId, desc, createTime, downloadPath relative to the server); its file,
// a data file of this folder, is served at http://<hrxt.server>:8080/<downloadPath>.
package stubserver;

import com.jalnovo.app.hrxt.util.NetworkHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;

public class VersionApi {
	/** the latest version record of the running server; tests may change it */
	public static JSONObject latest;

	static void register(HrxtServer s) {
		latest = HrxtServer.dataFile("version.json");
		// 最新版本记录，下载地址补全为本服务器的地址
		s.actions.put("GetUpdateFromServer", new HrxtServer.Action() {
			public JSONObject handle(Map<String, String> p) throws Exception {
				if (!latest.has("versionId") || !p.get("versionIndex").equals(latest.optString("versionIndex"))) {
					return HrxtServer.reply(1);
				}
				JSONObject v = new JSONObject(latest.toString());
				return HrxtServer.reply(0, v.put("downloadPath", NetworkHandler.getServerUrl() + latest.getString("downloadPath")));
			}
		});
		s.http.createContext("/download/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String path = latest.optString("downloadPath");
				File f = new File("stubs/stubserver/" + new File(path).getName());
				if (!ex.getRequestURI().getPath().equals("/" + path) || !f.exists()) {
					HrxtServer.send(ex, 404, "text/plain", new byte[0]);
					return;
				}
				HrxtServer.send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
			}
		});
	}
}
