/*
 * Stand-in for the theme-engine proxy's change request (org.du.cmte), which no registry serves. It
 * holds which package each theme component should come from; the Builder sets them. Tests read a
 * request through getThemeComponents() (keyed by the component constants below) and getRequestType().
 */
package org.du.cmte;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ThemeChangeRequestProxy {

    public enum RequestType { USER_REQUEST }

    public static final String OVERLAY = "overlay";
    public static final String STATUS_BAR = "status_bar";
    public static final String NAVIGATION_BAR = "navigation_bar";
    public static final String HEADERS = "headers";
    public static final String FONT = "font";
    public static final String ICONS = "icons";
    public static final String BOOT_ANIMATION = "bootanimation";
    public static final String WALLPAPER = "wallpaper";
    public static final String LOCK_WALLPAPER = "lock_wallpaper";
    public static final String ALARM = "alarm";
    public static final String NOTIFICATION = "notification";
    public static final String RINGTONE = "ringtone";

    private final Map<String, String> components;
    private final RequestType requestType;

    private ThemeChangeRequestProxy(Map<String, String> components, RequestType requestType) {
        this.components = Collections.unmodifiableMap(new LinkedHashMap<>(components));
        this.requestType = requestType;
    }

    /** Component name to the package it comes from, in the order they were set. */
    public Map<String, String> getThemeComponents() {
        return components;
    }

    /** Each package the request names, once, in the order first set. */
    public List<String> getPackageNames() {
        return new ArrayList<>(new LinkedHashSet<>(components.values()));
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public static class Builder {
        private final Map<String, String> components = new LinkedHashMap<>();
        private RequestType requestType;

        private Builder set(String component, String pkgName) {
            components.put(component, pkgName);
            return this;
        }

        public Builder setOverlay(String pkgName) {
            return set(OVERLAY, pkgName);
        }

        public Builder setStatusBar(String pkgName) {
            return set(STATUS_BAR, pkgName);
        }

        public Builder setNavBar(String pkgName) {
            return set(NAVIGATION_BAR, pkgName);
        }

        public Builder setHeaders(String pkgName) {
            return set(HEADERS, pkgName);
        }

        public Builder setFont(String pkgName) {
            return set(FONT, pkgName);
        }

        public Builder setIcons(String pkgName) {
            return set(ICONS, pkgName);
        }

        public Builder setBootanimation(String pkgName) {
            return set(BOOT_ANIMATION, pkgName);
        }

        public Builder setWallpaper(String pkgName) {
            return set(WALLPAPER, pkgName);
        }

        public Builder setLockWallpaper(String pkgName) {
            return set(LOCK_WALLPAPER, pkgName);
        }

        public Builder setAlarm(String pkgName) {
            return set(ALARM, pkgName);
        }

        public Builder setNotification(String pkgName) {
            return set(NOTIFICATION, pkgName);
        }

        public Builder setRingtone(String pkgName) {
            return set(RINGTONE, pkgName);
        }

        public Builder setRequestType(RequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        public ThemeChangeRequestProxy build() {
            return new ThemeChangeRequestProxy(components, requestType);
        }
    }
}
