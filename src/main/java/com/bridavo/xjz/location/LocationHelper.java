/*
 * Wraps one Baidu LocationClient held in a static field, so every LocationHelper drives the same
 * client. The first constructor call creates the client from its context and applies the cached
 * default option; later calls reuse it. Callers register a listener, call start, receive fixes
 * through that listener, and call stop when done. setUserOption stops a running client before
 * applying new options and does not restart it.
 */
package com.bridavo.xjz.location;

import android.content.Context;
import android.webkit.WebView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
    private static LocationClient client = null;
    private static LocationClientOption userOption;
    private static LocationClientOption defaultOption;
    /**
     * The lock is an instance field, so it orders only calls made through one helper; separate
     * helpers do not share it.
     */
    private Object lock = new Object();

    public LocationHelper(Context context) {
        synchronized(this.lock) {
            if(client == null) {
                // The client keeps only the first helper's context, and contexts passed to later
                // helpers are not used.
                client = new LocationClient(context);
                client.setLocOption(this.getDefaultOption());
            }

        }
    }

    public boolean registerListener(BDAbstractLocationListener listener) {
        boolean isSuccess = false;
        if(listener != null) {
            // Both listener methods call client without a null check, so a helper must have been
            // constructed before they are used.
            client.registerLocationListener(listener);
            isSuccess = true;
        }

        // The result is false only when the listener is null.
        return isSuccess;
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if(listener != null) {
            client.unRegisterLocationListener(listener);
        }

    }

    public String getSdkVersion() {
        // Returns null until some helper has been constructed.
        return client != null?client.getVersion():null;
    }

    /**
     * Because this method is static it needs no instance, but it calls client directly, so a
     * helper must exist first. Call start again after it returns.
     */
    public static boolean setUserOption(LocationClientOption option) {
        boolean isSuccess = false;
        if(option != null) {
            if(client.isStarted()) {
                client.stop();
            }

            // Kept so getUserOption returns the last option that was applied.
            userOption = option;
            client.setLocOption(option);
            isSuccess = true;
        }

        return isSuccess;
    }

    public void enableAssistantLocation(WebView webView) {
        if(client != null) {
            client.enableAssistantLocation(webView);
        }

    }

    public void disableAssistantLocation() {
        if(client != null) {
            client.disableAssistantLocation();
        }

    }

    public LocationClientOption getDefaultOption() {
        // Built once and cached statically, so every caller gets the same object. It asks for
        // high-accuracy fixes in bd09ll coordinates with a scan span of 3000, plus address,
        // location description and POI list.
        if(defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            defaultOption.setCoorType("bd09ll");
            defaultOption.setScanSpan(3000);
            defaultOption.setIsNeedAddress(true);
            defaultOption.setIsNeedLocationDescribe(true);
            defaultOption.setNeedDeviceDirect(false);
            defaultOption.setLocationNotify(false);
            defaultOption.setIgnoreKillProcess(true);
            defaultOption.setIsNeedLocationDescribe(true);
            defaultOption.setIsNeedLocationPoiList(true);
            defaultOption.SetIgnoreCacheException(false);
            defaultOption.setOpenGps(true);
            defaultOption.setIsNeedAltitude(false);
        }

        return defaultOption;
    }

    public LocationClientOption getUserOption() {
        // Without a prior setUserOption, this returns a new empty option that is stored but never
        // applied to the client.
        if(userOption == null) {
            userOption = new LocationClientOption();
        }

        return userOption;
    }

    public void start() {
        synchronized(this.lock) {
            // start and stop both check isStarted, so repeated calls do nothing.
            if(client != null && !client.isStarted()) {
                client.start();
            }

        }
    }

    public void requestLocation() {
        if(client != null) {
            client.requestLocation();
        }

    }

    public void stop() {
        synchronized(this.lock) {
            if(client != null && client.isStarted()) {
                client.stop();
            }

        }
    }

    public boolean isStarted() {
        return client.isStarted();
    }

    public boolean isHotSpotEnabled() {
        boolean isEnabled = false;
        // The result is simply the boolean returned by requestHotSpotState.
        boolean result = client.requestHotSpotState();
        if(result) {
            isEnabled = true;
        }

        return isEnabled;
    }
}
