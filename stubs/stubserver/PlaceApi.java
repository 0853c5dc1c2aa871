// Part of the stand-in for the company's server (see HrxtServer): Baidu place search, oil prices per province and downloads (through the http proxy setting).
package stubserver;

public class PlaceApi {
	static void register(HrxtServer s) {
	}
}
