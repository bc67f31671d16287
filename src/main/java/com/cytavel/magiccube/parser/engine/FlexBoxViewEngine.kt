/*
 * Builds views from flexbox-based widgets and turns a LayoutViewModel into
 * FlexboxLayout.LayoutParams, padding and, for flexbox containers, container properties.
 * applyLayout first forces flexbox params on the view, then applies flex factors, sizes, margins
 * and padding in that order, and sets the params back at the end. No node adapter is ever created
 * here, so every method that takes an adapter ignores it, and style is not applied at all.
 */
package com.cytavel.magiccube.parser.engine

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.cytavel.magiccube.model.MagicUnit
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.model.contractmodel.StyleViewModel
import com.cytavel.magiccube.parser.DSLParser
import com.cytavel.magiccube.widget.BorderFlexboxLayout
import com.cytavel.magiccube.widget.BorderImageView
import com.cytavel.magiccube.widget.BorderTextView

internal class FlexBoxViewEngine : IViewEngine {


    override fun createContainer(context: Context): ViewGroup {
        return BorderFlexboxLayout(context)
    }

    override fun createTextView(context: Context): TextView {
        return BorderTextView(context)
    }

    override fun createImageView(context: Context): ImageView {
        return BorderImageView(context)
    }

    /**
     * No node tree backs these views, so callers get null and the adapter-taking methods below
     * never read it.
     */
    override fun createNodeAdapter(parent: ViewGroup, child: View): INodeAdapter? {
        return null
    }

    override fun applyLayout(view: View, layout: LayoutViewModel, adapter: INodeAdapter?) {
        // Must run before the cast below: a view with no params or another params type would
        // otherwise fail the cast.
        ensureFlexLayoutParams(view)
        val lp = view.layoutParams as FlexboxLayout.LayoutParams

        if (view is TextView) {
            // A missing textAlign falls back to left; vertical centering is always added to
            // whatever horizontal gravity is given.
            view.gravity = (layout.textAlign ?: Gravity.LEFT) or Gravity.CENTER_VERTICAL
        }

        // flex sets grow and shrink together, e.g. "2" gives both 2; unparsable text gives 1, and
        // no flex resets both to 0.
        layout.flex?.let {
            val flexValue = runCatching { it.toFloat() }
                .getOrDefault(1f)
            lp.flexGrow = flexValue
            lp.flexShrink = flexValue
        } ?: run {
            lp.flexGrow = 0f
            lp.flexShrink = 0f
        }

        // Runs after flex so explicit values win, e.g. flex "1" with flexShrink "0" gives grow 1
        // and shrink 0; unparsable text gives 0.
        layout.flexGrow?.let {
            val flexGrow = runCatching { it.toFloat() }
                .getOrDefault(0f)
            lp.flexGrow = flexGrow
        }

        layout.flexShrink?.let {
            val flexShrink = runCatching { it.toFloat() }
                .getOrDefault(0f)
            lp.flexShrink = flexShrink
        }

        layout.alignSelf?.let {
            lp.alignSelf = it
        }
        // Pixel widths are set as is and percentages of 100 or more become MATCH_PARENT; smaller
        // percentages and other units leave the width as it was.
        layout.width?.let {
            val width = DSLParser.parseMagicValue(it)
            if (width.unit == MagicUnit.PIXEL) lp.width = width.value.toInt()
            else if (width.unit == MagicUnit.PERCENT && width.value >= 100) lp.width =
                LinearLayout.LayoutParams.MATCH_PARENT
        }
        // Only pixel values set the maximum and minimum bounds; other units are ignored.
        layout.maxWidth?.let {
            val maxWidth = DSLParser.parseMagicValue(it)
            if (maxWidth.unit == MagicUnit.PIXEL) lp.maxWidth = maxWidth.value.toInt()
        }
        layout.minWidth?.let {
            val minWidth = DSLParser.parseMagicValue(it)
            if (minWidth.unit == MagicUnit.PIXEL) lp.minWidth = minWidth.value.toInt()
        }
        layout.height?.let {
            val height = DSLParser.parseMagicValue(it)
            if (height.unit == MagicUnit.PIXEL) lp.height = height.value.toInt()
            else if (height.unit == MagicUnit.PERCENT && height.value >= 100) lp.height =
                LinearLayout.LayoutParams.MATCH_PARENT
        }
        layout.maxHeight?.let {
            val maxHeight = DSLParser.parseMagicValue(it)
            if (maxHeight.unit == MagicUnit.PIXEL) lp.maxHeight = maxHeight.value.toInt()
        }
        layout.minHeight?.let {
            val minHeight = DSLParser.parseMagicValue(it)
            if (minHeight.unit == MagicUnit.PIXEL) lp.minHeight = minHeight.value.toInt()
        }
        // Slots are left, right, top, bottom; horizontal and vertical run after the single sides
        // and overwrite them, and setMargins wants left, top, right, bottom, hence the index order
        // below.
        val margins = intArrayOf(0, 0, 0, 0)
        layout.run {
            marginLeft?.let { margins[0] = DSLParser.parsePixel(it) }
            marginRight?.let { margins[1] = DSLParser.parsePixel(it) }
            marginTop?.let { margins[2] = DSLParser.parsePixel(it) }
            marginBottom?.let { margins[3] = DSLParser.parsePixel(it) }
            marginHorizontal?.let {
                margins[0] = DSLParser.parsePixel(it) // left
                margins[1] = DSLParser.parsePixel(it) // right
            }
            marginVertical?.let {
                margins[2] = DSLParser.parsePixel(it) // top
                margins[3] = DSLParser.parsePixel(it) // bottom
            }
        }
        lp.setMargins(
            margins[0],
            margins[2],
            margins[1],
            margins[3]
        )
        // Same slot order and overriding as margins, but padding goes on the view itself, and
        // every side left unset is reset to 0.
        val paddings = intArrayOf(0, 0, 0, 0)
        layout.run {
            paddingLeft?.let { paddings[0] = DSLParser.parsePixel(it) }
            paddingRight?.let { paddings[1] = DSLParser.parsePixel(it) }
            paddingTop?.let { paddings[2] = DSLParser.parsePixel(it) }
            paddingBottom?.let { paddings[3] = DSLParser.parsePixel(it) }
            paddingHorizontal?.let {
                paddings[0] = DSLParser.parsePixel(it) // left
                paddings[1] = DSLParser.parsePixel(it) // right
            }
            paddingVertical?.let {
                paddings[2] = DSLParser.parsePixel(it) // top
                paddings[3] = DSLParser.parsePixel(it) // bottom
            }
        }
        view.setPadding(
            paddings[0],
            paddings[2],
            paddings[1],
            paddings[3]
        )

        // Container properties apply only to flexbox views, each only when the model gives it.
        if (view is FlexboxLayout) {
            layout.flexDirection?.let { view.flexDirection = it }
            layout.flexWrap?.let { view.flexWrap = it }
            layout.justifyContent?.let { view.justifyContent = it }
            layout.alignItems?.let { view.alignItems = it }
            layout.alignContent?.let { view.alignContent = it }
        }

        // Setting the params again makes the view request a new layout with the changed values.
        view.layoutParams = lp
    }


    /**
     * Empty: this engine leaves style untouched.
     */
    override fun applyStyle(view: View, style: StyleViewModel, adapter: INodeAdapter?) {

    }


    override fun addView(parent: ViewGroup, child: View) {
        parent.addView(child)
    }

    override fun addViewAt(parent: ViewGroup, child: View, index: Int) {
        parent.addView(child, index)
    }


    override fun addViewWithNode(parent: ViewGroup, child: View, adapter: INodeAdapter?) {
        parent.addView(child)
    }

    override fun addViewAtWithNode(
        parent: ViewGroup,
        child: View,
        index: Int,
        adapter: INodeAdapter?
    ) {
        parent.addView(child, index)
    }

    /**
     * Returns -1 when child is not in parent.
     */
    override fun indexOfView(parent: ViewGroup, child: View): Int {
        return parent.indexOfChild(child)
    }


    /**
     * Replaces missing or non-flexbox params with wrap-content ones, dropping any earlier size or
     * margins; existing flexbox params are kept.
     */
    private fun ensureFlexLayoutParams(view: View) {
        if (view.layoutParams !is FlexboxLayout.LayoutParams) {
            view.layoutParams = FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

}
