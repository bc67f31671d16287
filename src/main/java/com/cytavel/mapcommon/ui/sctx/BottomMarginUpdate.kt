/*
 * Applies a bottom margin to the navigation fragment's overview button, parallel view and overview
 * panel, and skips the update when the margin is null or zero. The two buttons get the margin as
 * given through their ConstraintLayout params. The overview panel sits in a FrameLayout and gets
 * the margin plus 55 dp.
 */
package com.cytavel.mapcommon.ui.sctx

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.amap.api.navi.view.OverviewButtonView
import com.cytavel.majia.R
import com.cytavel.vehiclemap.util.dp

internal fun updateBottomMarginAsync(gd: HLVehicleDriverSCTXMapFragmentGD, margin: Int?) {
    val marginVal = margin ?: return
    // A zero margin leaves all three views unchanged, so this call cannot reset an earlier
    // non-zero margin.
    if (marginVal == 0) {
        return
    }
    gd.view?.findViewById<OverviewButtonView>(R.id.overviewButton)?.let { buttonView ->
        (buttonView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.bottomMargin = marginVal
            // Assigning the params back makes the view request a new layout; changing the margin
            // field alone would not.
            gd.view?.findViewById<OverviewButtonView>(R.id.overviewButton)?.layoutParams = it
        }
    }

    gd.view?.findViewById<ImageView>(R.id.parallelView)?.let { buttonView ->
        (buttonView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.bottomMargin = marginVal
            gd.view?.findViewById<ImageView>(R.id.parallelView)?.layoutParams = it
        }
    }

    (gd.mOverviewView?.layoutParams as? FrameLayout.LayoutParams)?.let { layoutParams ->
        layoutParams.bottomMargin = marginVal + 55.dp
        gd.mOverviewView?.layoutParams = layoutParams
    }
}
