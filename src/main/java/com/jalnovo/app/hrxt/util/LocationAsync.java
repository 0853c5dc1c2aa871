/*
 * Fetches a device location on a background thread and reports progress through three optional
 * listeners. getLocation starts a thread that posts a connect message, runs getLocations, then
 * posts either the result map or the thrown exception. LocationHandler turns each message into the
 * matching listener call. The handler is created with the object, so callbacks run on the looper
 * of the thread that constructed it.
 */
package com.jalnovo.app.hrxt.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

public class LocationAsync {
    private OnLocationConnectListener mOnLocationConnectListener;
    private OnLocationCompleteListener mOnLocationCompleteListener;
    private OnLocationErrorListener mOnLocationErrorListener;
    private static final int LOCATION_CONNECT = 0;
    private static final int LOCATION_COMPLETE = 1;
    private static final int LOCATION_ERROR = -1;
    /**
     * The no-argument Handler constructor binds to the constructing thread's looper, so that
     * thread must have one.
     */
    LocationHandler mHandler = new LocationHandler(this);

    public void setmOnLocationConnectListener(OnLocationConnectListener mOnLocationConnectListener) {
        this.mOnLocationConnectListener = mOnLocationConnectListener;
    }

    public void setmOnLocationCompleteListener(OnLocationCompleteListener mOnLocationCompleteListener) {
        this.mOnLocationCompleteListener = mOnLocationCompleteListener;
    }

    public void setmOnLocationErrorListener(OnLocationErrorListener mOnLocationErrorListener) {
        this.mOnLocationErrorListener = mOnLocationErrorListener;
    }

    /**
     * Its callbacks do nothing; it exists only to be passed to requestLocationUpdates.
     */
    public static final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private class LocationHandler extends Handler {
        private LocationAsync mLocation;

        private LocationHandler(LocationAsync locationAsync) {
            mLocation = locationAsync;
        }

        @Override
        public void handleMessage(Message msg) {
            // Unknown codes are ignored, and an unset listener just skips its callback.
            switch (msg.what) {
                case LOCATION_CONNECT:
                    if (mOnLocationConnectListener != null)
                        mOnLocationConnectListener.onLocationConnect(mLocation);
                    break;
                case LOCATION_COMPLETE:
                    if (mOnLocationCompleteListener != null)
                        mOnLocationCompleteListener.onLocationComplete(mLocation, msg.obj);
                    break;
                case LOCATION_ERROR:
                    if (mOnLocationErrorListener != null)
                        mOnLocationErrorListener.onLocationError(mLocation, (Exception) msg.obj);
                    break;
            }
        }
    }

    /**
     * Returns at once; retry is the number of attempts, spaced about two seconds apart.
     */
    public void getLocation(final Context context, final int retry) {
        new Thread(new Runnable() {

            public void run() {
                try {
                    Looper.prepare();
                    sendMessage(LOCATION_CONNECT);
                    HashMap<String, String> location = getLocations(context, retry);
                    sendMessage(LOCATION_COMPLETE, location);
                } catch (Exception e) {
                    sendMessage(LOCATION_ERROR, e);
                }
            }
        }).start();
    }

    private void sendMessage(int what, Object obj) {
        Message msg = mHandler.obtainMessage(what, obj);
        mHandler.sendMessage(msg);
    }

    private void sendMessage(int what) {
        Message msg = mHandler.obtainMessage(what);
        mHandler.sendMessage(msg);
    }

    /**
     * "flag" is "0" when neither GPS nor network is enabled, and "1" after any failed attempt;
     * "lat" and "lng" appear once a fix is found. With retry 3 and no fix it waits about 6 s and
     * returns only flag "1". With retry 0 or less it returns an empty map.
     */
    private HashMap<String, String> getLocations(Context context, int retry) {
        HashMap<String, String> rs = new HashMap<String, String>();

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location loc = null;
        String provider = "gps";

        if (!locationManager.isProviderEnabled("gps") && !locationManager.isProviderEnabled("network")) {
            rs.put("flag", "0");
        } else {
            // GPS is preferred; the network provider is used only when GPS is disabled.
            if (!locationManager.isProviderEnabled("gps"))
                provider = "network";

            for (int i = 0; i < retry; i++) {
                loc = locationManager.getLastKnownLocation(provider);

                // location updates are only requested on the first attempt
                if (i < 1) {
                    locationManager.requestLocationUpdates(provider, 10000L, 0.0F, locationListener);
                }

                if (loc != null) {
                    long currentTime = System.currentTimeMillis();
                    long lastGpsTime = loc.getTime();
                    // A GPS fix older than 60 s is replaced by the network provider's last fix
                    // when one exists.
                    if ((provider == "gps") && (currentTime - lastGpsTime > 60000L)) {
                        Location net = locationManager.getLastKnownLocation("network");
                        if (net != null) loc = net;
                        if (i < 1)
                            locationManager.requestLocationUpdates("gps", 10000L, 100.0F, locationListener);
                    }

                }
                else if (provider != "network")
                {
                    loc = locationManager.getLastKnownLocation("network");
                    if (i < 1)
                        locationManager.requestLocationUpdates("network", 10000L, 100.0F, locationListener);
                }

                if (loc != null) {
                    // Degrees are scaled by one million and truncated, so 39.9042 becomes
                    // 39904200.
                    rs.put("lat", Integer.toString((int) (loc.getLatitude() * 1E6D)));
                    rs.put("lng", Integer.toString((int) (loc.getLongitude() * 1E6D)));

                    // Breaking before the sleep means a fix on the first attempt returns no "flag"
                    // key.
                    break;
                }

                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                rs.put("flag", "1");
            }
        }

        return rs;
    }
}
