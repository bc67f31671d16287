/*
 * A map marker view that inflates one layout holding an anchor image and a text bubble, and plays
 * a three-stage frame animation on the anchor while loading. startLoading plays an opening
 * sequence, and its finish listener swaps in a middle sequence. stopLoading stops both of those
 * and plays a closing sequence, and its finish listener puts the opening drawable back as the
 * resting image. The loading flag makes repeated calls do nothing, and onDetachedFromWindow calls
 * stopLoading so a view removed while loading still runs its closing step. showBubble and
 * hideBubble show or hide the bubble, and showBubble sets its margins from the measured text
 * width.
 */
package com.cytavel.vehiclemap.component.anchor

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytavel.majia.R
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/**
 * Declared open, so subclasses may override members such as getBubbleMargin. Every lookup below
 * uses findViewById on the children inflated in the constructors, so those ids must exist in the
 * layout.
 */
open class VehicleAnchor : FrameLayout, IVehicleAnchor {

    /**
     * Starts as "1". businessType, getBizType and setBizType all read or write this one field.
     */
    private var bizType = "1"
    /**
     * True from startLoading until stopLoading. It makes a second start skip restarting the
     * opening sequence, and a second stop skip replaying the closing one.
     */
    private var loading = false

    /**
     * Pixels per dp, taken from the system display metrics rather than this view's context.
     * showBubble multiplies its dp margins by it, e.g. 10 × 3.0 = 30 px.
     */
    private val density = Resources.getSystem().displayMetrics.density

    /**
     * Duration passed to addFrame for every frame of all three sequences. With 11 frames, the
     * opening sequence spans 11 × 40 = 440 of these units.
     */
    private val frameDuration = 40
    private var vehiclePoi: VehiclePoi? = null

    /**
     * Built on first access, so the frame drawables load only when loading is first started or
     * stopped. The same three sequences are then reused for every later cycle.
     */
    private val startAnimDrawableX by lazy { getStartAnimDrawable() }

    private val ingAnimDrawableX by lazy { getIngAnimDrawable() }

    private val endAnimDrawableX by lazy { getEndAnimDrawable() }

    /**
     * 业务类型
     */
    var businessType: String
        get() = bizType
        set(value) {
            bizType = value
        }

    /**
     * Inflating with attachToRoot true adds the layout's views as children of this FrameLayout,
     * and every findViewById call in the class depends on that.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.vehicle_anchor, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.vehicle_anchor, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.vehicle_anchor, this, true)
    }

    override fun getBizType(): String {
        return bizType
    }

    override fun setBizType(type: String) {
        this.bizType = type
    }

    override fun getBubbleContainer(): View {
        return findViewById<ConstraintLayout>(R.id.clBubble)
    }

    /**
     * A value in dp, converted with density in showBubble. It applies only when the text fits
     * within the bubble's maximum width; otherwise a fixed 6 dp is used.
     */
    override fun getBubbleMargin(): Int {
        return 10
    }

    override fun getVehiclePoi(): VehiclePoi? {
        return vehiclePoi
    }

    /**
     * Ends any loading animation when the view leaves the window. When not loading, stopLoading
     * returns at once.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopLoading()
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden corner image takes no layout space.
     */
    override fun setArrowVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.ivBubbleCorner).visibility =
            if (visible) VISIBLE else View.GONE
    }

    override fun setVehiclePoi(poi: VehiclePoi?) {
        vehiclePoi = poi
    }

    /**
     * Sets both texts and hides the description when it is null or empty. It then picks margins
     * from how wide the main text would draw with the bubble's paint, and finally shows the bubble
     * container.
     */
    override fun showBubble(text: CharSequence, desc: CharSequence?) {
        findViewById<TextView>(R.id.tvBubble).text = text
        findViewById<TextView>(R.id.tvBubbleDesc).text = desc
        if (desc.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvBubbleDesc).visibility = GONE
        } else {
            findViewById<TextView>(R.id.tvBubbleDesc).visibility = VISIBLE
        }
        val tipWidth = findViewById<TextView>(R.id.tvBubble).paint.measureText(text.toString())
        val maxWidth =
            (findViewById<TextView>(R.id.tvBubble).layoutParams as ConstraintLayout.LayoutParams).matchConstraintMaxWidth
        // Adding density allows about one dp over the maximum width. Example with density 3 and a
        // maximum width of 450 px: text measuring 300 px gives 300 ≤ 453, so the margin is 30 px;
        // text measuring 500 px gives 18 px. The main text gets a bottom margin only when there is
        // no description; otherwise the description carries it.
        val bubbleMargin =
            if (tipWidth <= maxWidth + density) (getBubbleMargin() * density).toInt() else (6 * density).toInt()
        (findViewById<TextView>(R.id.tvBubble).layoutParams as ConstraintLayout.LayoutParams).topMargin =
            bubbleMargin
        (findViewById<TextView>(R.id.tvBubble).layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
            if (desc.isNullOrEmpty()) bubbleMargin else 0
        (findViewById<TextView>(R.id.tvBubbleDesc).layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
            bubbleMargin
        findViewById<ConstraintLayout>(R.id.clBubble).visibility = VISIBLE
    }

    /**
     * The cast selects the CharSequence overload; without it, this call would resolve to itself
     * and recurse.
     */
    override fun showBubble(text: String, desc: String?) {
        showBubble(text as CharSequence, desc)
    }

    /**
     * INVISIBLE keeps the bubble's space in the layout, unlike the GONE used for the arrow.
     */
    override fun hideBubble() {
        findViewById<ConstraintLayout>(R.id.clBubble).visibility = INVISIBLE
    }

    override fun startLoading() {
        if (loading) return
        loading = true
        // The listener is set on every start so the opening sequence hands off to the middle one:
        // it stops itself, makes the middle drawable the anchor background and starts it.
        startAnimDrawableX.setOnFinishListener {
            startAnimDrawableX.stop()
            findViewById<ImageView>(R.id.ivAnchor).background = ingAnimDrawableX
            ingAnimDrawableX.start()
        }
        // Stops a middle or closing sequence left running from an earlier cycle, e.g. when start
        // is called while the closing sequence still plays.
        if (ingAnimDrawableX.isRunning) ingAnimDrawableX.stop()
        if (endAnimDrawableX.isRunning) endAnimDrawableX.stop()
        // Reassigns the background only when another drawable is showing.
        if (findViewById<ImageView>(R.id.ivAnchor).background != startAnimDrawableX) findViewById<ImageView>(
            R.id.ivAnchor
        ).background = startAnimDrawableX
        startAnimDrawableX.start()
    }

    override fun stopLoading() {
        if (!loading) return
        loading = false
        if (startAnimDrawableX.isRunning) startAnimDrawableX.stop()
        if (ingAnimDrawableX.isRunning) ingAnimDrawableX.stop()
        // When the closing sequence finishes, this listener restores the opening drawable as the
        // background. postInvalidate requests a redraw and may be called from any thread.
        endAnimDrawableX.setOnFinishListener {
            endAnimDrawableX.stop()
            findViewById<ImageView>(R.id.ivAnchor).background = startAnimDrawableX
            findViewById<ImageView>(R.id.ivAnchor).postInvalidate()
        }
        findViewById<ImageView>(R.id.ivAnchor).background = endAnimDrawableX
        endAnimDrawableX.start()
    }

    /**
     * The three builders share boundary frames: opening runs anchor00 to 10, middle 10 to 20,
     * closing 20 to 35 then 00. Each hand-off therefore begins on the image the previous sequence
     * ended on.
     */
    private fun getStartAnimDrawable(): CallbackAnimationDrawable {
        return CallbackAnimationDrawable().also {
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor00, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor01, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor02, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor03, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor04, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor05, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor06, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor07, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor08, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor09, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor10, context.theme),
                frameDuration
            )
        }
    }

    /**
     * Middle sequence, started only from the opening sequence's finish listener, never directly by
     * startLoading.
     */
    private fun getIngAnimDrawable(): CallbackAnimationDrawable {
        return CallbackAnimationDrawable().also {
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor10, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor11, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor12, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor13, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor14, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor15, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor16, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor17, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor18, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor19, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor20, context.theme),
                frameDuration
            )
        }
    }

    /**
     * Closing sequence with 17 frames, so it spans 17 × 40 = 680 units before its finish listener
     * runs.
     */
    private fun getEndAnimDrawable(): CallbackAnimationDrawable {
        return CallbackAnimationDrawable().also {
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor20, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor21, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor22, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor23, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor24, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor25, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor26, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor27, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor28, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor29, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor30, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor31, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor32, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor33, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor34, context.theme),
                frameDuration
            )
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor35, context.theme),
                frameDuration
            )
            // Ending on frame 00 leaves the anchor showing the opening sequence's first image once
            // the closing sequence finishes.
            it.addFrame(
                resources.getDrawable(R.drawable.hitch_anim_anchor00, context.theme),
                frameDuration
            )
        }
    }
}
