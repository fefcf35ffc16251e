// Stand-in for Baidu's location SDK (com.baidu.location.LocationClient): a device stand-in that reports the
// position Android's LocationManager knows (GPS, then network) to the listeners on the main looper, once or
// every scanSpan ms (>= 1000) while started. No known position gives no callback.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            Location location = lastKnownLocation();
            if (location != null) {
                // The fix is passed on in Android's own coordinates and option.coorType is never
                // read, whereas Baidu's client converts to the coordinate type set, such as
                // bd09ll.
                BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude());
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(bdLocation);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    private Location lastKnownLocation() {
        Location location = option.openGps ? lastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        return location != null ? location : lastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    private Location lastKnownLocation(String provider) {
        try {
            return locationManager == null ? null : locationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
