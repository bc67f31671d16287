package com.cytavel.mapcommon.common.model

import androidx.annotation.DrawableRes

/** Icons of the start and end markers; 0 keeps the default start/end marker. */
class HLRoutePointConfig {
    @DrawableRes
    var startImageResId: Int = 0

    @DrawableRes
    var endImageResId: Int = 0
}
