/*
 * Decides once per instance whether the new module card is used, by reading an A/B experiment's
 * version id and caching the outcome in moduleType so later calls return without another lookup.
 */
package com.cytavel.pegasus.ecommerce

import android.content.Context
import com.cytavel.abtest.core.CytaVelAbTest

class ECModuleCardApiImpl : IECModuleCardApi {

    companion object {
        const val TYPE_NEW = 1
        const val TYPE_OLD = 0
    }

    // -1 until the A/B test result has been read once, then cached
    private var moduleType: Int = -1

    override fun isNewModuleCard(context: Context?): Boolean {
        return when (moduleType) {
            -1 -> {
                val versionId = CytaVelAbTest.getInstance()
                    .getExperiment(context, "202212281613345936", "202212281613355677")
                    .versionID
                // Only this exact version id selects the new card; any other value, null included,
                // caches TYPE_OLD.
                if (versionId == "202212281613356294") {
                    moduleType = TYPE_NEW
                    true
                } else {
                    moduleType = TYPE_OLD
                    false
                }
            }
            TYPE_NEW -> true
            else -> false
        }
    }
}
