// Part of the stand-in for the company's server (see HrxtServer): the latest version record and its file.
package stubserver;

public class VersionApi {
	static void register(HrxtServer s) {
	}
}
