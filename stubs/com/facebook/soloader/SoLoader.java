// Stand-in for SoLoader (com.facebook.soloader), Facebook's loader of an app's native libraries out of the APK's
// library folders on an Android device. The program runs here on the JVM under Robolectric, where there is no such
// folder (the served SoLoader fails in init on the missing nativeLibraryDir): loadLibrary asks the JVM's own
// library path, as SoLoader itself does off Android. Yoga's libyoga is not there, so Yoga's nodes are
// com.facebook.yoga.android.YogaJavaNode here (see YogaLayout).
package com.facebook.soloader;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class SoLoader {
    private static final Set<String> loaded = new HashSet<>();

    /** Nothing to unpack or list: the JVM's library path is the one source. */
    public static void init(Context context, boolean nativeExopackage) {
    }

    /** Loads the library once; true when this call loaded it. */
    public static synchronized boolean loadLibrary(String shortName) {
        if (loaded.contains(shortName)) return false;
        System.loadLibrary(shortName);
        loaded.add(shortName);
        return true;
    }
}
