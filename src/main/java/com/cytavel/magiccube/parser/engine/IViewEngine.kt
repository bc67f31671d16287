/*
 * Defines the contract BaseWidget relies on. It creates views, gives each child a node adapter
 * when it is attached under a parent, and takes that adapter in applyLayout and applyStyle on each
 * render.
 */
package com.cytavel.magiccube.parser.engine

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.model.contractmodel.StyleViewModel

/**
 * Creates a card's views and lays them out. Children get a node adapter from their parent
 * (createNodeAdapter) and are added with it.
 */
interface IViewEngine {
    fun createContainer(context: Context): ViewGroup
    fun createTextView(context: Context): TextView
    fun createImageView(context: Context): ImageView
    /**
     * May return null. BaseWidget keeps the null and passes it to applyLayout and applyStyle.
     */
    fun createNodeAdapter(parent: ViewGroup, child: View): INodeAdapter?
    fun applyLayout(view: View, layout: LayoutViewModel, nodeAdapter: INodeAdapter?)
    fun applyStyle(view: View, style: StyleViewModel, nodeAdapter: INodeAdapter?)
    fun addView(parent: ViewGroup, child: View)
    fun addViewAt(parent: ViewGroup, child: View, index: Int)
    fun addViewWithNode(parent: ViewGroup, child: View, nodeAdapter: INodeAdapter?)
    fun addViewAtWithNode(parent: ViewGroup, child: View, index: Int, nodeAdapter: INodeAdapter?)
    fun indexOfView(parent: ViewGroup, child: View): Int
}
