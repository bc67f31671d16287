/*
 * Draws one recommended pickup spot on an AMap map as a marker built from a RecommendSpotView,
 * plus an optional pulsing center circle and expanding "breathe" circles in the stroke color. The
 * init block copies options, splits the stroke color into ARGB parts and builds the view, which
 * immediately creates the marker. Visibility, text side and screen bounds are then driven from
 * outside through the public setters, and updateBounds reads the marker's current screen position.
 * Animator start, cancel and end calls are posted through HandlerUtils rather than run inline, and
 * destroy removes the marker and every circle.
 */
package com.cytavel.recommend.component

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.pickupspot.ui.RecommendSpotView
import com.autonavi.base.amap.mapcore.Rectangle
import com.cytavel.recommend.model.IRecommendLatLng
import com.cytavel.recommend.utils.HandlerUtils

class HLRecommendSpotModel(context: Context, aMap: AMap, spotInfo: HLRecommendSpotInfo, recommendSpotOptions: HLRecommendSpotOptions) {

    /**
     * Cached screen rectangle of the marker, filled lazily by getBounds and refreshed by
     * updateBounds; null until the first successful computation.
     */
    private var bounds: Rectangle? = null  //边界
    private var centerCircle: Circle? = null
    private var centerAnimator: ValueAnimator? = null
    /**
     * Kept even while no marker exists, so a marker created later by updateMarker picks up the
     * last requested visibility.
     */
    private var visible = false //marker是否可见
    /**
     * 1 means the text is shown left of the icon; any other value means right.
     */
    private var textPosition = 0
    private var usesBitmap = false
    private var view: RecommendSpotView? = null
    private var icon: BitmapDescriptor? = null
    private var marker: Marker? = null
    private var breatheSet: AnimatorSet? = null  //呼吸动画
    private var breatheAnimators: MutableList<Animator>? = null //呼吸动画
    private var staggerDelay = 0
    private var screenPoint: Point? = null
    private var breatheAlpha = 150
    private var strokeColor = -0xc29101  //默认是蓝色
    private var textColor = -0x44a400  //文字颜色
    private var textSize = 12f   //文字大小
    private var iconRadius = 6
    private var centerMaxRadius = 20 //中心点蓝色放大效果最大是20
    private var breatheMaxRadius = 40 //呼吸效果的范围大小
    /**
     * Alpha, red, green and blue of strokeColor, in that order, as split by splitArgb.
     */
    private var colorComponents = intArrayOf(100, 0xea, 0x20, 0x0d)
    /**
     * One circle per breathe animator, in the same order, so they can be hidden or removed
     * together.
     */
    private val breatheCircles: MutableList<Circle> = ArrayList()
    private var breatheCount = 1 //圈圈数目
    private var breatheDuration = 2000  //呼吸时间
    private var map: AMap? = null
    private lateinit var recommendSpotInfo: HLRecommendSpotInfo
    private var latLng: IRecommendLatLng? = null
    private var customIcon: BitmapDescriptor? = null

    /**
     * Any exception here is only printed, which can leave the view or marker unset while the
     * object still exists.
     */
    init {
        try {
            map = aMap
            this.recommendSpotInfo = spotInfo
            latLng = spotInfo.location

            textColor = recommendSpotOptions.textColor
            strokeColor = recommendSpotOptions.strokeColor
            textSize = recommendSpotOptions.textSize
            iconRadius = recommendSpotOptions.iconRadius
            customIcon = recommendSpotOptions.customIcon
            centerMaxRadius = recommendSpotOptions.centerMaxRadius
            breatheMaxRadius = recommendSpotOptions.breatheMaxRadius

            colorComponents = splitArgb(strokeColor)
            setupView(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns a standalone ARGB_8888 copy of the view's drawing cache, or null if measuring or
     * copying throws.
     */
    private fun captureView(view: View): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // Turning off horizontal scrolling lets TextViews wrap during the unconstrained
            // measure below instead of growing to one long line.
            disableScrollRecursive(view)
            view.destroyDrawingCache()
            // UNSPECIFIED lets the view take its natural size, which then becomes the layout
            // bounds and the bitmap size.
            val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(spec, spec)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            view.buildDrawingCache()
            bitmap = view.drawingCache.copy(Bitmap.Config.ARGB_8888, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Picks bitmap mode only when a custom icon exists and its bitmap is not recycled; otherwise
     * the icon is a filled circle in the stroke color.
     */
    private fun setupView(context: Context) {
        if (customIcon != null && !customIcon!!.bitmap.isRecycled) {
            usesBitmap = true
        }
        val spotView = RecommendSpotView(context)
        if (usesBitmap) {
            spotView.circleImageView.setBitmap(customIcon?.bitmap)
            spotView.circleImageView.setDrawMode(DRAW_MODE_BITMAP)
        } else {
            spotView.circleImageView.setCircleFillColor(Color.argb(colorComponents[0], colorComponents[1], colorComponents[2], colorComponents[3]))
            // The icon radius is multiplied by the map's scalePerPixel, so its drawn size depends
            // on the zoom at construction time.
            spotView.circleImageView.setCircleRadius((iconRadius * map!!.scalePerPixel).toInt())
            spotView.circleImageView.setDrawMode(DRAW_MODE_COLOR)
        }
        val strokeTextView = spotView.strokeTextView
        if (strokeTextView != null) {
            strokeTextView.text = recommendSpotInfo.title
            // Together with the disabled horizontal scrolling in captureView, this caps each text
            // line at about six ems so long titles wrap.
            strokeTextView.maxEms = 6
            strokeTextView.setTextColor(textColor)
            strokeTextView.setStrokeColor(Color.parseColor("#ffffff"))
            strokeTextView.setStrokeWidth(5)
            strokeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        }
        view = spotView
        updateMarker()
    }


    fun updateMarker() {
        // Each call replaces any earlier marker. It stays hidden unless setSpotVisible(true) ran earlier,
        // and its zIndex 11 keeps it below the center circle at 12.
        icon = BitmapDescriptorFactory.fromView(view)
        if (map != null) {
            marker?.remove()
            // Anchoring to the view's own anchor point keeps the icon center on the spot whichever
            // side the text is on.
            marker = map!!.addMarker(MarkerOptions()
                    .position(latLng?.toALatLng())
                    .icon(icon)
                    .visible(visible)
                    .zIndex(11f))
            marker!!.setAnchor(if (view == null) 0f else view!!.anchorX, if (view == null) 0f else view!!.anchorY)
        }
    }

    /**
     * A positive zoom moves and zooms together; zero or negative only pans to the spot and keeps
     * the current zoom.
     */
    fun moveCamera(zoom: Float) {
        val update = if (zoom > 0) {
            CameraUpdateFactory.newLatLngZoom(latLng?.toALatLng(), zoom)
        } else {
            CameraUpdateFactory.changeLatLng(latLng?.toALatLng())
        }
        map!!.animateCamera(update)
    }

    /**
     * Does nothing when the position is unchanged; otherwise the view is re-laid out and
     * re-captured, because the marker holds a bitmap, not the live view.
     */
    fun setTextPosition(position: Int) {
        if (textPosition != position) {
            textPosition = position
            if (textPosition == 1) {
                view?.showTextLeft(true)
            } else {
                view?.showTextLeft(false)
            }
            if (marker != null) {
                icon = BitmapDescriptorFactory.fromBitmap(captureView(view!!))
                marker!!.setIcon(icon)
                marker!!.setAnchor(view!!.anchorX, view!!.anchorY)
            }
        }
    }

    /**
     * Hiding also resets the radius to 0, so the circle does not flash at its old size when shown
     * again.
     */
    fun setCenterVisible(visible: Boolean) {
        if (centerCircle != null) {
            centerCircle!!.isVisible = visible
            if (!visible) {
                centerCircle!!.radius = 0.0
            }
        }
    }

    /**
     * Returns false when no marker exists, since a String never equals null.
     */
    fun isSpotMarker(spotMarkerId: String): Boolean {
        var status = false
        try {
            status = spotMarkerId == if (marker == null) null else marker!!.id
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return status
    }

    fun stopBreathe() {
        HandlerUtils.post {
            endBreatheSet(
                this@HLRecommendSpotModel
            )
        }
    }

    /**
     * Circles follow the marker only when a marker exists; with no marker just the flag is stored.
     */
    fun setSpotVisible(visible: Boolean) {
        this.visible = visible
        if (marker != null) {
            marker!!.isVisible = visible
            setCenterVisible(visible)
            setBreatheVisible(visible)
        }
    }

    fun getLatLng(): IRecommendLatLng? {
        return latLng
    }

    fun getTextPosition(): Int {
        return textPosition
    }

    /**
     * Computes the marker's screen rectangle from its projected point and the icon size, measured
     * from the icon center. Example: point (200, 300), icon 100x40, iconRadius 6 gives left 194,
     * right 294, top 280, bottom 320; with text on the left (textPosition 1) left becomes 200 - 94
     * = 106 and right 206.
     */
    fun updateBounds() {//更新边界
        try {
            val projection = map!!.projection
            screenPoint = projection.toScreenLocation(marker!!.position)
            // Horizontal offset of the icon center inside the whole marker image: half the custom
            // bitmap width, or iconRadius for the drawn circle.
            val centerX = if (usesBitmap) customIcon!!.width / 2 else iconRadius
            var right = screenPoint!!.x + icon!!.width - centerX
            var left = screenPoint!!.x - centerX
            var bottom = screenPoint!!.y + icon!!.height - icon!!.height / 2
            val top = screenPoint!!.y - icon!!.height / 2
            if (textPosition == 1) {
                left = screenPoint!!.x - (icon!!.width - centerX)
                right = left + icon!!.width
            }
            // An existing Rectangle is updated in place so callers holding the object returned by
            // getBounds see new values.
            if (bounds == null) {
                bounds = Rectangle(left.toFloat(), right.toFloat(), bottom.toFloat(), top.toFloat())
            } else {
                bounds!!.left = left.toFloat()
                bounds!!.right = right.toFloat()
                bounds!!.bottom = bottom.toFloat()
                bounds!!.top = top.toFloat()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only computes once on first use; later screen moves need an explicit updateBounds call.
     */
    fun getBounds(): Rectangle? {
        if (bounds == null) {
            updateBounds()
        }
        return bounds
    }


    /**
     * Marker removal also posts the stop of both animations; the circles themselves are removed
     * here directly.
     */
    fun destroy() {
        removeMarker()
        centerCircle?.remove()
        for (circle in breatheCircles) circle.remove()
    }

    fun removeMarker() {  //移除marker
        if (marker != null) {
            marker!!.remove()
            marker = null
        }
        stopCenterPulse()
        stopBreathe()
    }

    /**
     * The center circle and its 800 ms animator are created once and reused on later calls; any
     * breathe animation is stopped before the pulse is posted to start.
     */
    fun startCenterPulse() { //开启中心呼吸效果
        try {
            if (centerCircle == null) { //呼吸效果
                centerCircle = map!!.addCircle(CircleOptions()
                        .center(latLng?.toALatLng())
                        .fillColor(Color.argb(200, colorComponents[1], colorComponents[2], colorComponents[3]))
                        .radius((iconRadius * map!!.scalePerPixel).toDouble())
                        .strokeColor(Color.argb(255, colorComponents[1], colorComponents[2], colorComponents[3]))
                        .strokeWidth(0f)
                        .zIndex(12f))
                centerAnimator = ValueAnimator.ofFloat(0f, centerMaxRadius.toFloat())
                centerAnimator!!.duration = 800L
                centerAnimator!!.addUpdateListener { animation: ValueAnimator -> updateCenterCircle(this@HLRecommendSpotModel, animation) }
                centerAnimator!!.addListener(object : AnimatorListenerAdapter() {
                    // After each pulse the fill is reset to its starting alpha and the circle is
                    // hidden, which also resets its radius to 0.
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        centerCircle!!.setFillColor(Color.argb(200, colorComponents[1], colorComponents[2], colorComponents[3]))
                        setCenterVisible(false)
                    }

                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        setCenterVisible(true)
                    }
                })
            }
            stopBreathe()
            if (!centerAnimator!!.isStarted || !centerAnimator!!.isRunning) {
                HandlerUtils.post { startCenterAnimator(this@HLRecommendSpotModel) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopCenterPulse() { //关闭中心呼吸效果
        HandlerUtils.post { cancelCenterAnimator(this@HLRecommendSpotModel) }
    }

    fun isVisible(): Boolean {
        return visible
    }

    fun getSpotInfo(): HLRecommendSpotInfo {
        return recommendSpotInfo
    }

    /**
     * Builds breatheCount circles and infinitely repeating animators played together, each delayed
     * by i * staggerDelay. Example: duration 2000 and count 1 give staggerDelay 2000 and one
     * circle with no delay; count 4 would give delays of 0, 500, 1000 and 1500 ms.
     */
    private fun createBreatheAnimations() { //创建给呼吸效果
        try {
            staggerDelay = breatheDuration / breatheCount
            breatheAnimators = ArrayList()
            breatheSet = AnimatorSet()
            breatheSet!!.interpolator = LinearInterpolator()
            for (i in 0 until breatheCount) {
                val circle: Circle = map!!.addCircle(CircleOptions().center(latLng?.toALatLng()).fillColor(Color.argb(breatheAlpha, colorComponents[1], colorComponents[2],
                        colorComponents[3])).radius((iconRadius * map!!.scalePerPixel).toDouble()).strokeColor(Color.argb(0, colorComponents[1], colorComponents[2], colorComponents[3])).strokeWidth(0f))
                breatheCircles.add(circle)
                val animator = ValueAnimator.ofFloat(0f, breatheMaxRadius.toFloat())
                animator.duration = breatheDuration.toLong()
                animator.startDelay = (i * staggerDelay).toLong()
                animator.repeatMode = ValueAnimator.RESTART
                animator.repeatCount = ValueAnimator.INFINITE
                animator.addUpdateListener { animation: ValueAnimator -> updateBreatheCircle(this@HLRecommendSpotModel, circle, animation) }
                animator.addListener(object : AnimatorListenerAdapter() {
                    // Each repeat run starts from the full alpha and the base icon radius.
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        if (map != null) {
                            circle.fillColor = Color.argb(breatheAlpha, colorComponents[1], colorComponents[2], colorComponents[3])
                            circle.radius = (iconRadius * map!!.scalePerPixel).toDouble()
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (map != null) {
                            circle.radius = (iconRadius * map!!.scalePerPixel).toDouble()
                        }
                    }
                })
                breatheAnimators!!.add(animator)
            }
            breatheSet!!.playTogether(breatheAnimators)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts a cancel, matches circle visibility to the marker, then posts a restart only if the
     * set is neither running nor started.
     */
    private fun resumeBreathe() { //回复呼吸动画状态
        try {
            cancelBreatheAsync()
            if (marker != null) {
                setBreatheVisible(marker!!.isVisible)
            }
            if (breatheSet != null && (!breatheSet!!.isRunning && !breatheSet!!.isStarted)) {
                HandlerUtils.post { startBreatheSet(this@HLRecommendSpotModel) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun cancelBreatheAsync() {
        try {
            HandlerUtils.post { cancelBreatheSet(this@HLRecommendSpotModel) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hidden circles get radius 0, matching setCenterVisible, so they reappear from the center.
     */
    private fun setBreatheVisible(visible: Boolean) {
        try {
            for (circle in breatheCircles) {
                circle.isVisible = visible
                if (!visible) {
                    circle.radius = 0.0
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Masks each channel, then shifts it down; infix calls apply left to right. Example:
     * 0x80FF8000 gives [128, 255, 128, 0], with ushr keeping alpha positive.
     */
    private fun splitArgb(strokeColor: Int): IntArray { //获取argb的值
        return intArrayOf(0x00ffffff.inv() and strokeColor ushr 24, 0x00ff0000 and strokeColor shr 16, 0x0000ff00 and strokeColor shr 8, 0x000000ff and strokeColor)
    }

    /**
     * Walks the whole view tree depth first, touching only TextViews, so nested labels wrap too.
     */
    private fun disableScrollRecursive(view: View) { //禁用文字横向滚动
        if (view is ViewGroup) {
            var i = 0
            val count = view.childCount
            while (i < count) {
                val childView = view.getChildAt(i)
                disableScrollRecursive(childView)
                i++
            }
        } else if (view is TextView) {
            view.setHorizontallyScrolling(false) //设置是否可以滚动
        }
    }


    companion object {
        const val DRAW_MODE_BITMAP = 0
        const val DRAW_MODE_COLOR = 1

        //更新呼吸动画
        private fun updateBreatheCircle(spotModel: HLRecommendSpotModel, circle: Circle, animation: ValueAnimator) {
            // Radius grows with the animated value converted through scalePerPixel; alpha falls
            // from breatheAlpha by up to 100. Example: breatheAlpha 150 and breatheMaxRadius 40
            // give alpha 100 at value 20 and 50 at value 40.
            if (spotModel.map != null) {
                circle.radius = (animation.animatedValue as Float * spotModel.map!!.scalePerPixel).toDouble()
                circle.setFillColor(Color.argb((spotModel.breatheAlpha - animation.animatedValue as Float * (100.0 / spotModel.breatheMaxRadius)).toInt(), spotModel.colorComponents[1], spotModel.colorComponents[2],
                        spotModel.colorComponents[3]))
            }
        }

        //更新中心点动画
        private fun updateCenterCircle(spotModel: HLRecommendSpotModel, animation: ValueAnimator) {
            // Alpha falls linearly from 200 to 0 as the value reaches centerMaxRadius. Example:
            // with 20, value 10 gives alpha 100.
            if (spotModel.map != null) {
                spotModel.centerCircle!!.radius = animation.animatedValue as Float * spotModel.map!!.scalePerPixel.toDouble()
                spotModel.centerCircle!!.setFillColor(Color.argb((200.0 - animation.animatedValue as Float * (200.0 / spotModel.centerMaxRadius)).toInt(), spotModel.colorComponents[1], spotModel.colorComponents[2],
                        spotModel.colorComponents[3]))
            }
        }

        private fun startBreatheSet(spotModel: HLRecommendSpotModel) { //开始动画
            spotModel.breatheSet!!.start()
        }

        /**
         * Hides the circles before ending the set; end() jumps animators to their final value and
         * fires the end listeners.
         */
        private fun endBreatheSet(spotModel: HLRecommendSpotModel) {
            spotModel.setBreatheVisible(false)
            if (spotModel.breatheSet != null) {
                spotModel.breatheSet!!.end()
            }
        }

        private fun cancelBreatheSet(spotModel: HLRecommendSpotModel) { //取消呼吸动画
            if (spotModel.breatheSet != null) {
                spotModel.breatheSet!!.cancel()
            }
        }

        private fun startCenterAnimator(spotModel: HLRecommendSpotModel) { //启动动画
            spotModel.centerAnimator!!.start()
        }

        /**
         * Hiding first resets the radius; cancel() then stops the pulse, and the end listener
         * hides it again.
         */
        private fun cancelCenterAnimator(spotModel: HLRecommendSpotModel) {
            spotModel.setCenterVisible(false)
            if (spotModel.centerAnimator != null) {
                spotModel.centerAnimator!!.cancel()
            }
        }
    }

}
