/*
 * Turns platform location fixes into BDLocation callbacks. start() asks the LocationManager for
 * updates from whichever of the GPS and network providers the device lists, and delivers them on
 * the main thread to one internal LocationListener. That listener copies latitude and longitude
 * into a new BDLocation and passes it to the listener given at construction. stop() unregisters
 * that same listener and clears the started flag, so start() can run again.
 */
package app.common.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.controller.Log;

import java.util.List;

/**
 * 定位：用系统的 LocationManager（GPS 与网络定位），每次得到的位置以 BDLocation 交给监听者
 */
public class LocationHelper {

    private final Activity activity;
    private final BDLocationListener listener;
    private LocationManager locationManager;
    /**
     * Set once at least one provider registration succeeds; start() returns early while it is set,
     * so repeated calls do not register twice.
     */
    private boolean started;

    /**
     * One instance is registered for every provider, so a single removeUpdates call in stop()
     * detaches them all.
     */
    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location == null || listener == null) {
                return;
            }
            try {
                // Only latitude and longitude are copied; accuracy, time and the other fields of
                // the platform Location are not carried over.
                BDLocation bdLocation = new BDLocation();
                bdLocation.setLatitude(location.getLatitude());
                bdLocation.setLongitude(location.getLongitude());
                listener.onReceiveLocation(bdLocation);
            } catch (Throwable e) {
                Log.i(e);
            }
        }

        // Android 10 及以前这三个方法没有默认实现，必须写出
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationHelper(Activity activity, BDLocationListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 开始定位（GPS 与网络定位中可用的都请求）
     */
    public void start() {
        try {
            if (started) {
                return;
            }
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            // The list also names providers the user has switched off; a provider that is absent
            // is skipped, because requesting updates from an unknown provider throws.
            List<String> providers = locationManager.getAllProviders();
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers == null || !providers.contains(provider)) {
                    continue;
                }
                try {
                    // Asks for an update at most every 1000 ms with no minimum distance, and
                    // passing the main Looper makes onLocationChanged run on the UI thread.
                    locationManager.requestLocationUpdates(provider, 1000L, 0f, locationListener, Looper.getMainLooper());
                    started = true;
                } catch (SecurityException e) {
                    Log.i(e);
                } catch (Throwable e) {
                    Log.i(e);
                }
            }
        } catch (Throwable e) {
            Log.i(e);
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (SecurityException e) {
            Log.i(e);
        } catch (Throwable e) {
            Log.i(e);
        }
        started = false;
    }

}
