package com.cytavel.map.navigator.abtest

import android.content.Context
import com.cytavel.abtest.core.CytaVelAbTest

/**
 * Navigation is enabled only when "isOpen" parses to a non-zero integer, such as "1".
 */
object NaviAbUtil {
    // A missing or unparsable "isOpen" value counts as 0
    fun isNaviDisabled(context: Context): Boolean =
        (CytaVelAbTest.instance.getAbResult(
            context,
            "202210242059519925",
            "202210242059526693"
        ).params?.get("isOpen")?.toIntOrNull() ?: 0) == 0
}
