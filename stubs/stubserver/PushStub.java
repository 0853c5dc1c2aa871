// Part of the stand-in for the company's server (see HrxtServer): the push server on port 6002.
package stubserver;

public class PushStub {
	/** Starts the push server; the returned task stops it. */
	static Runnable start(HrxtServer s) throws Exception {
		return new Runnable() {
			public void run() {
			}
		};
	}
}
