/*
 * Contract with one check that says, from a possibly null Context, whether the new module card
 * applies.
 */
package com.cytavel.pegasus.ecommerce

import android.content.Context

interface IECModuleCardApi {
    fun isNewModuleCard(context: Context?): Boolean
}
