/*
 * A vertical LinearLayout that hosts views built or refreshed by a
 * MagicCubeCustomerFactoryTemplate and draws a border over them through a BorderHelper. The create
 * methods build a view for a type name and add it so it fills the container. The update methods
 * rebind an existing view and then add it. The non-V2 variants turn ResourceData maps into plain
 * maps with DataParser, while the V2 variants take ready-made maps. Layout requests are reported
 * to the parent once a child exists.
 */
package com.cytavel.magiccube.widget

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.cytavel.magiccube.model.ResourceData
import com.cytavel.magiccube.parser.DataParser
import com.cytavel.magiccube.utils.BorderHelper

class CustomerViewContainer (context: Context, val template: MagicCubeCustomerFactoryTemplate): LinearLayout(context) {
    private val hbBorderHelper: BorderHelper = BorderHelper(context, this)

    init {
        orientation = VERTICAL
    }

    fun createView(typeName: String, scopeData: HashMap<String, ResourceData>) {
        // One scopeData map feeds both the scope argument and the full-data argument, parsed two
        // different ways.
        val view = template.createView(context, typeName, DataParser.parseScope(scopeData), DataParser.parseAll(scopeData))
        view.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(view)
    }

    fun createViewV2(
        typeName: String,
        scopeData: HashMap<String, Any?>,
        allData: HashMap<String, Any?>
    ) {
        val view = template.createView(context, typeName, allData, scopeData)
        view.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(view)
    }

    fun updateView(view: View, scopeData: HashMap<String, ResourceData>) {
        template.updateView(view,
            DataParser.parseScope(scopeData),
            DataParser.parseAll(scopeData)
        )
        addView(view)
    }

    fun updateViewV2(view: View, scopeData: HashMap<String, Any?>, allData: HashMap<String, Any?>) {
        template.updateView(
            view,
            allData,
            scopeData
        )
        addView(view)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (canvas != null) {
            hbBorderHelper.draw(canvas)
        }
    }

    override fun requestLayout() {
        super.requestLayout()
        // The parent is marked dirty only when at least one child exists and the parent implements
        // IParent. Otherwise the request goes no further than super.
        if(getChildAt(0) != null) {
            (parent as? IParent)?.markDirty(this)
        }
    }

    fun setDash(isDash: Boolean) {

    }

    fun setRadius(radiusDp: Float) {
        hbBorderHelper.setRadius(radiusDp.toInt())
    }

    fun setStrokeColor(color: Int) {
        hbBorderHelper.setBorderColor(color)
    }

    fun setStrokeWidth(width: Float) {
        hbBorderHelper.setBorderWidth(width.toInt())
    }

    fun setStrokeWidthColor(width: Float, radius:Float, color: Int) {
        hbBorderHelper.setBorderColor(color)
        hbBorderHelper.setBorderWidth(width.toInt())
    }
}
