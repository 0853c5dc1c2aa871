// Part of the stand-in for the company's server (see HrxtServer): the push server on port 6002 (MINA, the app's
// DssPrefixedStringCodecFactory in GBK). It learns which user a connection is from its heartbeat ("terminal":"7"+uid)
// and pushes to that user the alarm and fault events of the user's cars; an event for a user not connected waits for
// the user's next heartbeat.
package stubserver;

import com.jalnovo.app.hrxt.util.DssPrefixedStringCodecFactory;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.json.JSONObject;

public class PushStub extends IoHandlerAdapter {
	public static final int PORT = 6002;
	private static PushStub current;
	private final HrxtServer s;
	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	/** the connection of each user, by uid */
	private final Map<String, IoSession> sessions = new HashMap<String, IoSession>();
	/** events not yet pushed, by uid */
	private final Map<String, List<String>> waiting = new HashMap<String, List<String>>();

	private PushStub(HrxtServer s) {
		this.s = s;
	}

	/** Starts the push server; the returned task stops it. */
	static Runnable start(HrxtServer s) throws Exception {
		final PushStub p = new PushStub(s);
		p.acceptor.setReuseAddress(true);
		p.acceptor.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new DssPrefixedStringCodecFactory(Charset.forName("GBK"))));
		p.acceptor.setHandler(p);
		p.acceptor.bind(new InetSocketAddress(PORT));
		current = p;
		return new Runnable() {
			public void run() {
				p.acceptor.unbind();
				p.acceptor.dispose(true);
			}
		};
	}

	/** An event of a car's box (kind e.g. 故障, 超速报警, 防盗) with its text, pushed to the car's owner. */
	public static void event(String obdId, String kind, String text) throws Exception {
		current.push(obdId, kind, text);
	}

	private synchronized void push(String obdId, String kind, String text) throws Exception {
		JSONObject car = s.cars.get(obdId);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String msg = new JSONObject().put("content", kind + ";" + car.getString("carCard") + ";" + text + "。" + time)
				.toString();
		String uid = car.getString("userId");
		IoSession session = sessions.get(uid);
		if (session != null && session.isConnected()) {
			session.write(msg);
		} else {
			if (!waiting.containsKey(uid)) {
				waiting.put(uid, new ArrayList<String>());
			}
			waiting.get(uid).add(msg);
		}
	}

	@Override
	public synchronized void messageReceived(IoSession session, Object message) throws Exception {
		String terminal = new JSONObject((String) message).optString("terminal");
		if (terminal.startsWith("7")) {
			String uid = terminal.substring(1);
			sessions.put(uid, session);
			List<String> list = waiting.remove(uid);
			for (int i = 0; list != null && i < list.size(); i++) {
				session.write(list.get(i));
			}
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		session.closeNow();
	}
}
