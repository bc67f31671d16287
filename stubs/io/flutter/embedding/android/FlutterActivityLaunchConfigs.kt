// Stand-in for Flutter's launch settings (io.flutter.embedding.android.FlutterActivityLaunchConfigs): the Flutter
// engine is a host no public registry serves.
package io.flutter.embedding.android

class FlutterActivityLaunchConfigs private constructor() {
    @Suppress("EnumEntryName")
    enum class BackgroundMode { opaque, transparent }
}
