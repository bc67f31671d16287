/*
 * Callback that reports which tab bean was selected and its position.
 */
package com.cytavel.pegasus.ecommerce.listeners

import com.cytavel.pegasus.ecommerce.model.entity.ECTabBean

interface IOnTabSelectedListener {
    fun onTabSelected(tabBean: ECTabBean, position: Int)
}
