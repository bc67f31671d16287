package com.cytavel.magiccube.widget

import android.content.Context
import android.view.View

/**
 * Builds the app's own views for custom node types of a card.
 */
interface MagicCubeCustomerFactoryTemplate {

    fun createView(context: Context, typeName: String, data: Map<String, Any?>, scopeData: Map<String, Any?>): View

    /**
     * Shows new data on a view this factory made.
     */
    fun updateView(view: View, data: Map<String, Any?>, scopeData: Map<String, Any?>)
}
