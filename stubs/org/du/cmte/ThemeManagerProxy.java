/*
 * Stand-in for the device's theme-engine proxy (org.du.cmte.ThemeManagerProxy), which no registry
 * serves. It processes a package as an engine does: it "compiles" each overlay of the package's APK
 * (assets/overlays/<target>/) into the engine's resource cache as <cache>/<package>/<target>/
 * resources.apk (here a zip of the overlay's files, not compiled), then tells each registered
 * listener onFinishedProcessing(pkg). It processes the packages a change request names (once each,
 * in the order first set) and a package the device installed (packageInstalled, which the root
 * shell stand-in calls after a `pm install`). Processing runs on the main looper; isThemeApplying()
 * reports true until it is done. Nothing on this machine is themed.
 *
 * Settings: setDeviceHasProxy(boolean) says whether the device has the proxy; getInstance returns
 * null when it has not. The proxy is present by default, so that runs show the patch jobs; tests set
 * it to false to cover its absence. The cache is /data/resource-cache/ on a device; here it is filled
 * only when the host points it at a folder with the Java system property arcus.resource_cache_dir
 * (a path ending in "/", which the app's ArcusUtils reads as well). getLastRequest() holds the last
 * request taken (null before any). reset() gives a fresh device: no running proxy (listeners, last
 * request), proxy present.
 */
package org.du.cmte;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ThemeManagerProxy {

    public interface ThemeProcessingListener {
        void onFinishedProcessing(String pkgName);
    }

    private static final String TAG = "ThemeManagerProxy";
    private static final String RESOURCE_CACHE_PROPERTY = "arcus.resource_cache_dir";
    private static final String OVERLAYS = "assets/overlays/";
    private static volatile boolean deviceHasProxy = true;
    private static ThemeManagerProxy instance;

    private final List<ThemeProcessingListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger processing = new AtomicInteger();
    private volatile ThemeChangeRequestProxy lastRequest;
    private volatile Context context;

    private ThemeManagerProxy() {
    }

    /** Whether the device has the theme-engine proxy (the stand-in's setting). */
    public static void setDeviceHasProxy(boolean hasProxy) {
        deviceHasProxy = hasProxy;
    }

    /** A fresh device: the proxy present and not yet running. */
    public static synchronized void reset() {
        deviceHasProxy = true;
        instance = null;
    }

    public static synchronized ThemeManagerProxy getInstance(Context context) {
        if (!deviceHasProxy)
            return null;
        if (instance == null)
            instance = new ThemeManagerProxy();
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * The device installed the APK (the root shell stand-in's `pm install`): the running proxy
     * processes its package. Without a proxy, or before anyone started it, nothing happens.
     */
    public static void packageInstalled(String apkPath) {
        ThemeManagerProxy proxy;
        synchronized (ThemeManagerProxy.class) {
            proxy = deviceHasProxy ? instance : null;
        }
        if (proxy == null)
            return;
        PackageInfo info = proxy.context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            Log.e(TAG, "packageInstalled: not an APK: " + apkPath);
            return;
        }
        proxy.process(Collections.singletonList(info.packageName), Collections.singletonList(apkPath));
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
        List<String> pkgNames = request.getPackageNames();
        List<String> apkPaths = new ArrayList<>();
        for (String pkgName : pkgNames) {
            try {
                apkPaths.add(context.getPackageManager().getApplicationInfo(pkgName, 0).sourceDir);
            } catch (PackageManager.NameNotFoundException e) {
                apkPaths.add(null);
            }
        }
        process(pkgNames, apkPaths);
    }

    private void process(final List<String> pkgNames, final List<String> apkPaths) {
        processing.incrementAndGet();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int i = 0; i < pkgNames.size(); i++) {
                compileOverlays(pkgNames.get(i), apkPaths.get(i));
                for (ThemeProcessingListener listener : listeners)
                    listener.onFinishedProcessing(pkgNames.get(i));
            }
            processing.decrementAndGet();
        });
    }

    /** Writes <cache>/<pkg>/<target>/resources.apk for each overlay folder in the APK. */
    private static void compileOverlays(String pkgName, String apkPath) {
        String cacheDir = System.getProperty(RESOURCE_CACHE_PROPERTY);
        if (cacheDir == null || apkPath == null) {
            Log.i(TAG, "processed " + pkgName + " (no resource cache on this host)");
            return;
        }
        Map<String, ZipOutputStream> outputs = new HashMap<>();
        try (ZipFile apk = new ZipFile(apkPath)) {
            for (ZipEntry entry : Collections.list(apk.entries())) {
                String name = entry.getName();
                int slash = name.indexOf('/', OVERLAYS.length());
                if (!name.startsWith(OVERLAYS) || entry.isDirectory() || slash < 0)
                    continue;
                String target = name.substring(OVERLAYS.length(), slash);
                ZipOutputStream out = outputs.get(target);
                if (out == null) {
                    File file = new File(cacheDir + pkgName + "/" + target + "/resources.apk");
                    file.getParentFile().mkdirs();
                    out = new ZipOutputStream(new FileOutputStream(file));
                    outputs.put(target, out);
                }
                out.putNextEntry(new ZipEntry(name.substring(slash + 1)));
                try (InputStream in = apk.getInputStream(entry)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "processing " + pkgName + ": " + e);
        } finally {
            for (ZipOutputStream out : outputs.values()) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "processing " + pkgName + ": " + e);
                }
            }
        }
    }
}
