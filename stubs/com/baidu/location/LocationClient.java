// Stand-in for the Baidu Location SDK's LocationClient (the real one talks to Baidu's service): reports Android's last known position, with the Geocoder's city and address, to its listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		report();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Returns 0 when a report is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started)
			return 1;
		report();
		return 0;
	}

	private void report() {
		new Handler(Looper.getMainLooper()).post(() -> {
			BDLocation location = locate();
			if (location == null)
				return;
			for (BDLocationListener listener : new ArrayList<>(listeners))
				listener.onReceiveLocation(location);
		});
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null)
			return null;
		Location best = null;
		for (String provider : new String[] { "gps", "network", "passive" }) {
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission for, or no such, provider: try the next one
			}
		}
		if (best == null)
			return null;
		String city = "", address = "";
		try {
			List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address a = found.get(0);
				String c = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
				String line = a.getAddressLine(0);
				city = c != null ? c : "";
				address = line != null ? line : "";
			}
		} catch (Exception e) {
			// no geocoder or no answer: leave city and address empty
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), best.getAccuracy(), best.getBearing(), city, address);
	}
}
