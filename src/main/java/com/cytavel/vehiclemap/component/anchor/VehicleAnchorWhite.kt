/*
 * Styles the map anchor's bubble in a white variant. Each of the three constructors lets
 * VehicleAnchor build the view, then replaces the bubble background and resets the text's margins,
 * size and colour. It then applies the business type "1" widths and hides the corner image. Later
 * calls to setBizType change the text width caps for types "1" and "2". showBubble and hideBubble
 * attach the platform fade animations to the bubble container, then hand off to the base class.
 */
package com.cytavel.vehiclemap.component.anchor

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytavel.majia.R
import com.cytavel.vehicle.ui.utils.dp2px
import android.R as AR

class VehicleAnchorWhite : VehicleAnchor {

    /**
     * Uses the system display metrics, not the context's resources. Kotlin runs this initializer
     * after super returns and before any constructor body, so the margin math below can use it.
     */
    private val systemDensity = Resources.getSystem().displayMetrics.density

    constructor(context: Context) : super(context) {
        findViewById<ConstraintLayout>(R.id.clBubble)
            .setBackgroundResource(R.drawable.bg_anchor_bubble_white)
        findViewById<TextView>(R.id.tvBubble).apply {
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                // Values are dp times density, truncated by toInt. At density 2.0 the 8 dp top and
                // bottom margins become 16 px. At 2.75 the 14 dp start margin becomes 38 px (38.5
                // truncated).
                topMargin = (8 * systemDensity).toInt()
                bottomMargin = (8 * systemDensity).toInt()
                marginStart = (14 * systemDensity).toInt()
                // ConstraintLayout applies goneEndMargin only when the view the end edge is
                // constrained to is GONE. The normal end margin is zero.
                goneEndMargin = (14 * systemDensity).toInt()
                marginEnd = 0
                // Assigning the edited params back makes the TextView request a layout with them.
                layoutParams = this
            }
        }
        findViewById<TextView>(R.id.tvBubble)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        findViewById<TextView>(R.id.tvBubble)
            .setTextColor(Color.parseColor("#2C364A"))
        // Starts every instance at type "1", so a bubble shown before any other setBizType call
        // keeps the narrower width caps.
        setBizType("1")
        // GONE also removes the corner image from layout, so it takes no space.
        findViewById<ImageView>(R.id.ivBubbleCorner).visibility = View.GONE
    }

    /**
     * Repeats the one-argument constructor's setup step for step. A style change has to be made in
     * all three constructors.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        findViewById<ConstraintLayout>(R.id.clBubble)
            .setBackgroundResource(R.drawable.bg_anchor_bubble_white)
        findViewById<TextView>(R.id.tvBubble).apply {
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = (8 * systemDensity).toInt()
                bottomMargin = (8 * systemDensity).toInt()
                marginStart = (14 * systemDensity).toInt()
                goneEndMargin = (14 * systemDensity).toInt()
                marginEnd = 0
                layoutParams = this
            }
        }
        findViewById<TextView>(R.id.tvBubble)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        findViewById<TextView>(R.id.tvBubble)
            .setTextColor(Color.parseColor("#2C364A"))
        setBizType("1")
        findViewById<ImageView>(R.id.ivBubbleCorner).visibility = View.GONE
    }

    /**
     * Third copy of the same setup, used when a default style attribute is passed.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        findViewById<ConstraintLayout>(R.id.clBubble)
            .setBackgroundResource(R.drawable.bg_anchor_bubble_white)
        findViewById<TextView>(R.id.tvBubble).apply {
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = (8 * systemDensity).toInt()
                bottomMargin = (8 * systemDensity).toInt()
                marginStart = (14 * systemDensity).toInt()
                goneEndMargin = (14 * systemDensity).toInt()
                marginEnd = 0
                layoutParams = this
            }
        }
        findViewById<TextView>(R.id.tvBubble)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        findViewById<TextView>(R.id.tvBubble)
            .setTextColor(Color.parseColor("#2C364A"))
        setBizType("1")
        findViewById<ImageView>(R.id.ivBubbleCorner).visibility = View.GONE
    }

    /**
     * Constant handed to VehicleAnchor wherever it asks for the bubble margin. The unit is
     * whatever the base class applies it as.
     */
    override fun getBubbleMargin(): Int = 8

    /**
     * Attaches the platform fade_in animation to the bubble container, then lets the base class
     * take the text and description and show the bubble.
     */
    override fun showBubble(text: CharSequence, desc: CharSequence?) {
        findViewById<ConstraintLayout>(R.id.clBubble)
            .animation = AnimationUtils.loadAnimation(context, AR.anim.fade_in)
        super.showBubble(text, desc)
    }

    /**
     * Mirrors showBubble: attaches fade_out first, then runs the base class's hide logic.
     */
    override fun hideBubble() {
        findViewById<ConstraintLayout>(R.id.clBubble)
            .animation = AnimationUtils.loadAnimation(context, AR.anim.fade_out)
        super.hideBubble()
    }

    override fun setBizType(type: String) {
        super.setBizType(type)
        // Only "1" and "2" change widths. Any other type leaves the previous caps in place after
        // the base call.
        when (type) {
            "1" -> {
                findViewById<TextView>(R.id.tvBubble).layoutParams =
                    (findViewById<TextView>(R.id.tvBubble).layoutParams as ConstraintLayout.LayoutParams).apply {
                        // Type "1" gets two limits: a constraint max width of 99 for a
                        // match-constraint width, and the TextView's own maxWidth of 100. Both
                        // values are passed through dp2px.
                        matchConstraintMaxWidth = 99.dp2px()
                    }
                findViewById<TextView>(R.id.tvBubble).maxWidth = 100.dp2px()
            }
            "2" -> {
                findViewById<TextView>(R.id.tvBubble).layoutParams =
                    (findViewById<TextView>(R.id.tvBubble).layoutParams as ConstraintLayout.LayoutParams).apply {
                        // Type "2" widens both caps to 193 and 194.
                        matchConstraintMaxWidth = 193.dp2px()
                    }
                findViewById<TextView>(R.id.tvBubble).maxWidth = 194.dp2px()
            }
            else -> return
        }
    }
}
