// Stand-in for Flutter's loader helper (io.flutter.view.FlutterMain): the Flutter engine is a host no public
// registry serves, and no Dart bundle ships in this build.
package io.flutter.view;

public final class FlutterMain {
    private FlutterMain() {
    }

    public static String findAppBundlePath() {
        return "flutter_assets";
    }
}
