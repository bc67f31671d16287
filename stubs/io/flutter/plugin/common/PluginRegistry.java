// Stand-in for Flutter's v1 plugin registry (io.flutter.plugin.common.PluginRegistry): the Flutter engine is a
// host no public registry serves. A registrar gives a plugin the engine's messenger and the app's contexts.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();

        Context context();

        Context activeContext();

        Activity activity();
    }
}
