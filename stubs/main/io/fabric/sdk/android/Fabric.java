/*
 * Stand-in for Fabric's crash-reporting setup, which is not served: it does nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Sets nothing up, whereas Fabric's with() initializes the given kits.
     */
    public static void with(Context context, Object... kits) {
    }
}
