// Stand-in for the company's server (its HTTP API on port 8080, see NetworkHandler): keeps what it is sent in memory
// and answers from it and from the data files in this folder. Not the real server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HrxtServer {
	public static final int PORT = 8080;
	private static final String STOP_KEY = "hrxt.stub.stop";

	public interface Action {
		JSONObject handle(Map<String, String> p) throws Exception;
	}

	public final Map<String, Action> actions = new HashMap<String, Action>();
	/** users by uid, cars by obdId (serial) */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> cars = new LinkedHashMap<String, JSONObject>();
	/** what each box (by serial) reported, loaded from device.json; tests put in their own */
	public final JSONObject devices = dataFile("device.json");
	public final HttpServer http;
	private int nextId = 1000;

	private HrxtServer() throws Exception {
		http = HttpServer.create(new InetSocketAddress(PORT), 0);
		http.createContext("/api/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				answer(ex);
			}
		});
		AccountApi.register(this);
		CarApi.register(this);
		DeviceApi.register(this);
		DoctorApi.register(this);
		InsuranceApi.register(this);
		PlaceApi.register(this);
		VersionApi.register(this);
	}

	/** Starts a fresh server, stopping the one a previous test or start left running. */
	public static synchronized HrxtServer start() {
		Object previous = System.getProperties().get(STOP_KEY);
		if (previous != null) {
			((Runnable) previous).run();
		}
		try {
			final HrxtServer s = new HrxtServer();
			s.http.start();
			final Runnable stopPush = PushStub.start(s);
			System.getProperties().put(STOP_KEY, new Runnable() {
				public void run() {
					s.http.stop(0);
					stopPush.run();
				}
			});
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	/** The user a key such as "huaruixuntong_12" or a bare uid names. */
	public JSONObject userOf(String key) {
		return key == null ? null : users.get(key.substring(key.lastIndexOf('_') + 1));
	}

	public static JSONObject reply(int code) throws JSONException {
		return new JSONObject().put("code", code);
	}

	public static JSONObject reply(int code, Object data) throws JSONException {
		return reply(code).put("data", data);
	}

	/** A data file of this folder (stubs/stubserver/name), or an empty object. */
	public static JSONObject dataFile(String name) {
		try {
			File f = new File("stubs/stubserver/" + name);
			return f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")) : new JSONObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Copies the named form fields that were sent into a stored object. */
	public static JSONObject copy(Map<String, String> p, JSONObject to, String[] fields) throws JSONException {
		for (String f : fields) {
			if (p.containsKey(f)) {
				to.put(f, p.get(f));
			}
		}
		return to;
	}

	public static Map<String, String> parseForm(String s) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return p;
	}

	public static void send(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private void answer(HttpExchange ex) throws java.io.IOException {
		Action action = actions.get(ex.getRequestURI().getPath().substring("/api/".length()));
		JSONObject result;
		try {
			synchronized (this) {
				result = action.handle(parseForm(new String(readAll(ex.getRequestBody()), "UTF-8")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		send(ex, 200, "application/json; charset=utf-8", (result == null ? "{\"code\":-1}" : result.toString()).getBytes("UTF-8"));
	}

	public static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
