/*
 * Reads one A/B experiment result and reports whether its isOpen argument parses to 1.
 */
package com.cytavel.vehiclemap.util

import android.content.Context
import com.cytavel.abtest.core.CytaVelAbTest

object ABUtil {

    fun isAbOpen(context: Context):Boolean{
        val versionArgs = CytaVelAbTest.getInstance().getExperimentResult(
            context,
            "202208041423444004",
            "202208041423459405"
        ).versionArgs

        // A missing argument map, missing key or non-numeric value becomes 0, meaning closed.
        val isOpen = versionArgs?.get("isOpen")?.toIntOrNull() ?: 0

        return isOpen == 1
    }
}
