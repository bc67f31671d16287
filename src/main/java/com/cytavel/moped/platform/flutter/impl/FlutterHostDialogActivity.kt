/*
 * Empty subclass of FlutterHostActivity that the router handler launches when the transparent
 * parameter is "1".
 */
package com.cytavel.moped.platform.flutter.impl

import com.cytavel.flutter.platform.android.flutterboost.FlutterHostActivity

class FlutterHostDialogActivity: FlutterHostActivity() {

}
