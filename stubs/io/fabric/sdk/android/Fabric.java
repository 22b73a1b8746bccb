/*
 * Stand-in for the Fabric crash-reporting SDK, which no registry serves. It accepts the app's calls
 * and reports nowhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /** A service that Fabric starts. */
    public interface Kit {
    }

    private static Fabric instance;

    /**
     * Ignores the context and the kits. The real Fabric.with initialises each kit it is given.
     */
    public static Fabric with(Context context, Kit... kits) {
        if (instance == null)
            instance = new Fabric();
        return instance;
    }
}
