/*
 * Builds a departure/destination panel by inflating a layout into this FrameLayout and forwarding
 * taps on its two address areas to a single callback. refresh pushes text and status into the
 * views. A successful departure shows the address with its prefix, suffix and arrow and caps its
 * width to the screen, while any other status shows only the given text. The other public setters
 * style the backgrounds, address fonts and point images. Each one looks its views up by id on
 * every call, so they can be called in any order after construction.
 */
package com.cytavel.vehicle.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.airbnb.lottie.LottieAnimationView
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.ScreenUtils
import com.cytavel.vehicle.ui.utils.dp2px

class HMUIDepartureAndDestinationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Only one callback is kept; setCallback replaces it, and taps made before any callback is set
     * do nothing.
     */
    private var callback: DepartureAndDestinationCallback? = null

    class DepartureAndDestinationData {
        var departureState: State? = null
        var destinationState: State? = null

        data class State(
            var status: Int,
            var text: String,
        ) {
            companion object {
                const val LOCATION_FAIL = 0
                const val LOCATION_SUCCESS = 1
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.hmui_view_departure_and_destination, this)
        // Must run after inflation, because the click handlers are attached to views found in the
        // inflated layout.
        initViews()
    }

    private fun initViews() {
        findViewById<ConstraintLayout>(R.id.clStartAddress)?.setOnClickListener {
            callback?.clickDeparture()
        }

        findViewById<ConstraintLayout>(R.id.clEndAddress)?.setOnClickListener {
            callback?.clickDestination()
        }
    }

    /**
     * 设置地址栏长度
     * @param cl ConstraintLayout 约束布局
     */
    private fun setAddressLength(cl: ConstraintLayout?, needConstraintView: Int?) {
        val context = context
        if (context == null || cl == null) {
            return
        }
        // Max width left for the address is the screen width minus dp2px(190); e.g. a 1080 px
        // screen with dp2px(190) returning 570 leaves 510 px.
        val hold = ScreenUtils.getScreenWidth(context) - dp2px(190)
        val set = ConstraintSet()
        // Cloning first keeps the existing constraints of cl's children, so applyTo changes only
        // the max width; with a null view id the set is applied unchanged.
        set.clone(cl)
        needConstraintView?.let {
            set.constrainMaxWidth(needConstraintView, hold)
        }
        set.applyTo(cl)
    }

    /**
     * 出发地
     */
    private fun setDeparture(
        departureStateType: Int,
        content: String?,
    ) {

        // Only LOCATION_SUCCESS takes this branch; LOCATION_FAIL and any other value fall to the
        // else branch.
        if (departureStateType == DepartureAndDestinationData.State.LOCATION_SUCCESS) {
            val tvStartPrefix = findViewById<TextView>(R.id.tvStartPrefix)
            // Rewritten on every success because the failure branch puts its own text into this
            // same view.
            tvStartPrefix?.setText("你将从")
            val tvStartAddress = findViewById<TextView>(R.id.tvStartAddress)
            tvStartAddress?.text = content
            tvStartAddress?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvStartSuffix)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivStartAddressArrow)?.visibility = View.VISIBLE
            //设置出发地地址栏宽度
            setAddressLength(
                findViewById<ConstraintLayout>(R.id.clStartAddress),
                tvStartAddress?.id
            )
        } else {
            // On failure the given text replaces the prefix and the address, suffix and arrow are
            // hidden; the previous address text stays in the hidden view.
            findViewById<TextView>(R.id.tvStartPrefix)?.text = content
            findViewById<TextView>(R.id.tvStartAddress)?.visibility = View.GONE
            findViewById<TextView>(R.id.tvStartSuffix)?.visibility = View.GONE
            findViewById<ImageView>(R.id.ivStartAddressArrow)?.visibility = View.GONE
        }
    }

    /**
     * 目的地
     */
    private fun setDestination(content: String?) {
        val tvEndAddress = findViewById<AppCompatTextView>(R.id.tvEndAddress)
        tvEndAddress?.text = content
    }

    /**
     * 根据 DepartureAndDestinationData 刷新出发地和目的地
     */
    fun refresh(
        data: DepartureAndDestinationData,
    ) {
        data.departureState?.let {
            // A null state leaves that side as it was, so one side can be updated alone.
            setDeparture(it.status, it.text)
        }
        data.destinationState?.let {
            // Only the destination's text is used; its status is ignored.
            setDestination(it.text)
        }
    }

    /**
     * Sets the background of the inner root layout, not of this FrameLayout; the Drawable overload
     * below does the same.
     */
    fun setBgDrawable(@DrawableRes resId: Int) {
        val root = this.findViewById<ConstraintLayout>(R.id.clRoot)
        root?.setBackgroundResource(resId)
    }

    fun setBgDrawable(drawable: Drawable) {
        val root = this.findViewById<ConstraintLayout>(R.id.clRoot)
        root?.background = drawable
    }

    fun setCallback(callback: DepartureAndDestinationCallback) {
        this.callback = callback
    }

    fun setDepartureFont(typeface: Typeface) {
        val tvStartAddress = findViewById<TextView>(R.id.tvStartAddress)
        tvStartAddress?.typeface = typeface
    }

    fun setDepartureFontColor(color: Int) {
        val tvStartAddress = findViewById<TextView>(R.id.tvStartAddress)
        tvStartAddress?.setTextColor(color)
    }

    fun setDepartureFontSize(fontSize: Float) {
        val tvStartAddress = findViewById<TextView>(R.id.tvStartAddress)
        // Styles only the address view, so it has no visible effect on failure-state text, which
        // sits in the prefix view.
        tvStartAddress?.textSize = fontSize
    }

    fun setDepartureImage(resId: Int, width: Int, height: Int, rightMargin: Int) {
        val lavStartPoint = findViewById<LottieAnimationView>(R.id.lavStartPoint)
        // Size and margin change only if the view's params are ConstraintLayout params; otherwise
        // they are skipped but the image is still set. Values are raw layout values: pixels, or
        // the MATCH_PARENT/WRAP_CONTENT constants.
        val layoutParams = lavStartPoint?.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.let {
            it.height = height
            it.width = width
            it.rightMargin = rightMargin
            // Reassigning the params is what makes the view request a new layout with the changed
            // size.
            lavStartPoint?.layoutParams = it
        }
        lavStartPoint?.setImageResource(resId)
    }

    fun setDepartureImage(resId: Int,imageAssetsFolder: String, width: Int, height: Int, rightMargin: Int) {
        val lavStartPoint = findViewById<LottieAnimationView>(R.id.lavStartPoint)
        val layoutParams = lavStartPoint?.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.let {
            it.height = height
            it.width = width
            it.rightMargin = rightMargin
            lavStartPoint?.layoutParams = it
        }
        // Set before setAnimation so the animation's image assets are looked up in this folder
        // when it loads.
        lavStartPoint?.imageAssetsFolder = imageAssetsFolder
        lavStartPoint?.setAnimation(resId)
    }

    fun setDestinationBgDrawable(drawable: Drawable) {
        findViewById<ConstraintLayout>(R.id.clEndAddress)?.background = drawable
    }

    fun setDestinationFont(typeface: Typeface) {
        val tvEndAddress = findViewById<AppCompatTextView>(R.id.tvEndAddress)
        tvEndAddress?.typeface = typeface
    }

    fun setDestinationFontColor(color: Int) {
        val tvEndAddress = findViewById<AppCompatTextView>(R.id.tvEndAddress)
        tvEndAddress?.setTextColor(color)
    }

    fun setDestinationFontSize(fontSize: Float) {
        val tvEndAddress = findViewById<AppCompatTextView>(R.id.tvEndAddress)
        tvEndAddress?.textSize = fontSize
    }

    fun setDestinationImage(resId: Int, width: Int, height: Int, rightMargin: Int) {
        val lavEndPoint = findViewById<LottieAnimationView>(R.id.lavEndPoint)
        val layoutParams = lavEndPoint?.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.let {
            it.height = height
            it.width = width
            it.rightMargin = rightMargin
            lavEndPoint?.layoutParams = it
        }
        lavEndPoint?.setImageResource(resId)
    }

    fun setDestinationImage(resId: Int,imageAssetsFolder:String, width: Int, height: Int, rightMargin: Int) {
        val lavEndPoint = findViewById<LottieAnimationView>(R.id.lavEndPoint)
        val layoutParams = lavEndPoint?.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.let {
            it.height = height
            it.width = width
            it.rightMargin = rightMargin
            lavEndPoint?.layoutParams = it
        }
        lavEndPoint?.imageAssetsFolder = imageAssetsFolder
        lavEndPoint?.setAnimation(resId)
    }

    /**
     * Both methods have empty default bodies, so an implementer overrides only the taps it needs.
     */
    interface DepartureAndDestinationCallback {
        /**
         * 点击出发地输入框
         */
        fun clickDeparture() {}

        /**
         * 点击目的地输入框
         */
        fun clickDestination() {}
    }
}
