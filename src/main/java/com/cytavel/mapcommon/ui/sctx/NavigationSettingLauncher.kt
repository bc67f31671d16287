/*
 * Opens the Flutter navigation setting page for a result and passes showDefaultNavigation as 0.
 */
package com.cytavel.mapcommon.ui.sctx

import com.cytavel.flutter.platform.android.flutterboost.FlutterActivityOpenHelper
import com.cytavel.flutter.platform.android.flutterboost.FlutterHostActivity

internal class NavigationSettingLauncher(
    private val fragment: HLVehicleDriverSCTXMapFragmentGD,
) : () -> Unit {

    override fun invoke() {
        // The fragment gets the result back with request code 2201, so its result handling must
        // match this value.
        FlutterActivityOpenHelper.openForResult(
            fragment,
            FlutterHostActivity::class.java,
            "/economic_driver/navigation_setting/page",
            mapOf(
                "showDefaultNavigation" to 0,
            ),
            requestCode = 2201
        )
    }

}
