/*
 * Stand-in for the device's theme-engine proxy (org.du.cmte.ThemeManagerProxy), which no registry
 * serves. It takes a change request, reports isThemeApplying() while it processes it, then, on the
 * main looper, tells each registered listener onFinishedProcessing(pkg) for each package the request
 * names (once each, in the order first set) and stops reporting applying. Nothing on this machine
 * is themed.
 *
 * Settings: setDeviceHasProxy(boolean) says whether the device has the proxy; getInstance returns
 * null when it has not. The proxy is present by default, so that runs show the patch jobs; tests set
 * it to false to cover its absence. getLastRequest() holds the last request taken (null before any).
 */
package org.du.cmte;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ThemeManagerProxy {

    public interface ThemeProcessingListener {
        void onFinishedProcessing(String pkgName);
    }

    private static final String TAG = "ThemeManagerProxy";
    private static volatile boolean deviceHasProxy = true;
    private static ThemeManagerProxy instance;

    private final List<ThemeProcessingListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger processing = new AtomicInteger();
    private volatile ThemeChangeRequestProxy lastRequest;

    private ThemeManagerProxy() {
    }

    /** Whether the device has the theme-engine proxy (the stand-in's setting). */
    public static void setDeviceHasProxy(boolean hasProxy) {
        deviceHasProxy = hasProxy;
    }

    public static synchronized ThemeManagerProxy getInstance(Context context) {
        if (!deviceHasProxy)
            return null;
        if (instance == null)
            instance = new ThemeManagerProxy();
        return instance;
    }

    public void registerProcessingListener(ThemeProcessingListener listener) {
        listeners.add(listener);
    }

    public void unregisterProcessingListener(ThemeProcessingListener listener) {
        listeners.remove(listener);
    }

    public boolean isThemeApplying() {
        return processing.get() > 0;
    }

    /** The last request taken, or null. */
    public ThemeChangeRequestProxy getLastRequest() {
        return lastRequest;
    }

    public void requestThemeChange(final ThemeChangeRequestProxy request, boolean removePerAppThemes) {
        Log.i(TAG, "requestThemeChange: " + request.getThemeComponents() + " " + request.getRequestType());
        lastRequest = request;
        processing.incrementAndGet();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String pkgName : request.getPackageNames())
                for (ThemeProcessingListener listener : listeners)
                    listener.onFinishedProcessing(pkgName);
            processing.decrementAndGet();
        });
    }
}
