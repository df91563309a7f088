// Stand-in for the Baidu location SDK (com.baidu.location, not served). Locating is a device service, so this
// client only keeps the option, the registered listeners and whether it was started.
package com.baidu.location;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private LocationClientOption option;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    /**
     * The context is ignored; the SDK client uses it to bind its location service.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public String getVersion() {
        // A fixed text, where the SDK returns its own version string.
        return "stand-in";
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** 0 when the request is taken, 1 when the client is not started. No fix follows here. */
    public int requestLocation() {
        return started ? 0 : 1;
    }

    /** Assistant (H5) location is not offered by the stand-in. */
    public void enableAssistantLocation(WebView webView) {
    }

    public void disableAssistantLocation() {
    }

    /** No hot-spot check here, so the request is not taken. */
    public boolean requestHotSpotState() {
        return false;
    }
}
