/*
 * Stand-in for the Crashlytics crash-reporting kit, which no registry serves. It keeps the keys the
 * app sets, as the real kit would attach them to a crash report, and sends nothing anywhere.
 */
package com.crashlytics.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.fabric.sdk.android.Fabric;

public class Crashlytics implements Fabric.Kit {

    private static final Map<String, String> keys = new ConcurrentHashMap<>();

    public static void setString(String key, String value) {
        keys.put(key, String.valueOf(value));
    }

    public static void setBool(String key, boolean value) {
        keys.put(key, String.valueOf(value));
    }
}
