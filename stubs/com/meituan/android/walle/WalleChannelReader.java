/*
 * Stands in for Walle (com.meituan.android.walle), the channel reader of Meituan's APK packer, not
 * served by Maven Central. Builds here carry no channel block: there is no channel to read.
 */
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    /** The channel written into the APK by the packer, or null when none was written. */
    public static String getChannel(Context context) {
        return null;
    }
}
