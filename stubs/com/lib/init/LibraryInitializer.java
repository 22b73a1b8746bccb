/*
 * Stand-in for an unidentified outside library that the app initialises before building and before
 * starting a build (no registry serves it). init prepares nothing visible; the callback form runs its
 * callback right away, as the library does once it is ready.
 */
package com.lib.init;

import android.app.Activity;

public class LibraryInitializer {

    /** Told when the library is ready. */
    public interface Callback {
        void onReady();
    }

    private static LibraryInitializer instance;

    private int value;

    public static synchronized LibraryInitializer getInstance() {
        if (instance == null)
            instance = new LibraryInitializer();
        return instance;
    }

    public LibraryInitializer withValue(int value) {
        this.value = value;
        return this;
    }

    public void init(Activity activity) {
    }

    public void init(Activity activity, Callback callback) {
        init(activity);
        callback.onReady();
    }
}
