/*
 * Function object that inflates a fresh old-style anchor info view from its owner's context each
 * time it is invoked.
 */
package com.cytavel.maphitch

import android.view.View
import com.cytavel.majia.R

internal class VehicleAnchorVeryOldMapCenterBubbleView(private val owner: VehicleAnchorVeryOld): () -> View {

    override fun invoke(): View =
        View.inflate(owner.context, R.layout.hitch_view_pax_old_anchor_info, null)
}
