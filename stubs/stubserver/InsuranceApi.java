// Part of the stand-in for the company's server (see HrxtServer): insurance policies per user.
package stubserver;

public class InsuranceApi {
	static void register(HrxtServer s) {
	}
}
