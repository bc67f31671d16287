/*
 * Media that accepts a DSLContainer click listener.
 */
package com.cytavel.taskcenter.loader.widget

interface IDSLMediaListener {
    fun registerDSLClickListener(listener: DSLContainer.OnDslClickListener)
}
