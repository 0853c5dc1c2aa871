// Part of the stand-in for the company's server (see HrxtServer): the car doctor: readings, fault records, fault-code dictionary, alarm records.
package stubserver;

public class DoctorApi {
	static void register(HrxtServer s) {
	}
}
