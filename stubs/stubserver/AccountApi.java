// Part of the stand-in for the company's server (see HrxtServer): accounts: login, register, codes, passwords, profile, feedback.
package stubserver;

public class AccountApi {
	static void register(HrxtServer s) {
	}
}
