/*
 * Shows a spotlight overlay that circles a target view inside a container. It measures the
 * target's screen rectangle and sizes a circle from the target's diagonal. It checks that the
 * circle and the content fit the screen, then places the mask, the ring images, the arrow and the
 * content, loads an image or Lottie resource, sets click callbacks and starts a looping pulse.
 * setup must run before showing, since a null config makes the show report Invalid; it also
 * computes contentHeight, the fallback content height. lastTargetRect is shared across show calls,
 * and dismiss and onDestroy stop the pulse.
 */
package com.cytavel.ui.spotlight

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieCompositionFactory
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.imageloader.ImageStrategy
import com.cytavel.imageloader.constant.Config
import com.cytavel.majia.R
import kotlin.math.sqrt

/**
 * The three-argument constructor overloads let it be built from code or inflated from XML.
 */
class SpotLightView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ISpotLightView {

  private var maskView: SpotLightMaskView? = null
  private var arrowImage: ImageView? = null
  private var spotLightImage: ImageView? = null
  private var spotLightDynamicImage: ImageView? = null
  private var contentContainer: ViewGroup? = null
  private var extraExplainImage: SafeRatioImageView? = null
  private var extraExplainLottie: SafeRatioLottieView? = null
  private var loadingLottie: SafeRatioLottieView? = null
  private var dismissImage: ImageView? = null
  /**
   * Holds at most one pulse animator, created lazily by startPulseAnimation and cancelled by
   * dismiss and onDestroy.
   */
  private var pulseAnimator: ValueAnimator? = null
  /**
   * Null until setup is called; showAtTargetViewInContainerView fails with Invalid while it is
   * null.
   */
  private var config: SpotLightViewConfig? = null

  private var clickContentListener: ISpotLightView.OnClickContentListener? = null

  init {
    // Inflates the layout with this FrameLayout as parent, so every findViewById below depends on
    // ids in that layout.
    View.inflate(context, R.layout.hmui_spot_light, this)
    maskView = findViewById(R.id.view_mask_spot_light)
    spotLightImage = findViewById(R.id.iv_spot_light)
    spotLightDynamicImage = findViewById(R.id.iv_spot_light_dynamic)
    arrowImage = findViewById(R.id.iv_spot_light_arrow)
    contentContainer = findViewById(R.id.viewContainer)
    extraExplainImage = findViewById(R.id.iv_extra_explain)
    extraExplainLottie = findViewById(R.id.lottie_view_extra_explain)
    dismissImage = findViewById(R.id.iv_dismiss)
    loadingLottie = findViewById(R.id.imgLoading)
    // The loading animation starts at construction, before any resource is chosen; later load
    // callbacks hide it again.
    loadLoadingAnimation(context)
  }

  /**
   * 严格模式下判定位置时的头部、尾部矫正偏移，默认为 0
   */
  var headerRectOffset = 0
  var footerRectOffset = 0
  /**
   * Chooses the boundary check: when false only the circle's center must lie on screen; when true
   * the whole circle must fit vertically between headerRectOffset and footerRectOffset.
   */
  var strictVisibleRect = false
  /**
   * Starts at -1 values that a measured size, which is never negative, cannot match, so the first
   * show is never skipped as a repeat.
   */
  private var lastTargetRect = Pair<IntArray, IntArray>(IntArray(2), IntArray(2)).apply {
    first[0] = -1
    first[1] = -1
    second[0] = -1
    second[1] = -1
  }

  /**
   * Returns a pair of screen location and measured size; a null target gives an all-zero pair.
   */
  private fun measureTargetRect(targetView: View?): Pair<IntArray, IntArray> {
    targetView ?: return Pair<IntArray, IntArray>(IntArray(2), IntArray(2))
    val location = IntArray(2)
    val windowLocation = IntArray(2)
    targetView.getLocationOnScreen(location)
    targetView.getLocationInWindow(windowLocation)
    // Only x is clamped to the window x when the screen x is larger; y always keeps its screen
    // value.
    if (location[0] > windowLocation[0]) {
      location[0] = windowLocation[0]
    }
    val size = intArrayOf(targetView.measuredWidth, targetView.measuredHeight)
    return Pair(location, size)
  }

  private fun startPulseAnimation() {
    // Repeated shows reuse the running animator instead of stacking new ones.
    if (pulseAnimator?.isRunning == true) return
    pulseAnimator = ValueAnimator.ofFloat(1f, 1.2f).apply {
      duration = 1000
      repeatCount = ValueAnimator.INFINITE
      repeatMode = ValueAnimator.RESTART
      interpolator = DecelerateInterpolator(0.8f)
      addUpdateListener { animator ->
        val value = animator.animatedValue as Float
        spotLightDynamicImage?.scaleX = value
        spotLightDynamicImage?.scaleY = value
        // Alpha falls as the ring grows: scale 1.0 gives alpha 1.0, 1.1 gives 0.5, and 1.2 gives
        // 0, so each cycle fades out before it restarts.
        spotLightDynamicImage?.alpha = (1.2f - value) * 5
      }
      start()
    }
  }

  private fun loadLoadingAnimation(context: Context) {
    // Loads the asset asynchronously; success shows and plays the loader, and failure hides it.
    LottieCompositionFactory.fromAsset(context, "spotlight_loading.json")
      .addListener {
        loadingLottie?.visibility = VISIBLE
        loadingLottie?.setComposition(it)
        loadingLottie?.playAnimation()
      }
      .addFailureListener {
        loadingLottie?.visibility = GONE
      }
  }

  /**
   * Only hides this view; it stays in its container with its tag and lastTargetRect is kept.
   */
  override fun dismiss() {
    this.visibility = GONE
    try {
      pulseAnimator?.cancel()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  fun onDestroy() {
    pulseAnimator?.cancel()
  }

  override fun setOnClickContentListener(clickContentListener: ISpotLightView.OnClickContentListener) {
    this.clickContentListener = clickContentListener
  }

  private var contentHeight = 0

  /**
   * A null config falls back to a ratio of 1.675 and a screen share of 0.89; with a 1080 px screen
   * width, contentHeight is 1080 × 0.89 / 1.675 = 573.
   */
  override fun setup(spotLightViewConfig: SpotLightViewConfig?) {
    this.config = spotLightViewConfig

    extraExplainLottie?.widthHeightRatio =
      spotLightViewConfig?.widthHeightRatio() ?: 1.675f
    extraExplainImage?.widthHeightRatio =
      spotLightViewConfig?.widthHeightRatio() ?: 1.675f
    loadingLottie?.widthHeightRatio =
      spotLightViewConfig?.widthHeightRatio() ?: 1.675f

    extraExplainLottie?.widthRatioBaseScreen =
      spotLightViewConfig?.widthRatioBaseScreen() ?: 0.89f
    extraExplainImage?.widthRatioBaseScreen =
      spotLightViewConfig?.widthRatioBaseScreen() ?: 0.89f
    loadingLottie?.widthRatioBaseScreen =
      spotLightViewConfig?.widthRatioBaseScreen() ?: 0.89f

    contentHeight = (getScreenWidth(context) * (spotLightViewConfig?.widthRatioBaseScreen()
            ?: 0.89f) / (spotLightViewConfig?.widthHeightRatio()
            ?: 1.675f)).toInt()
  }

  override fun showAtTargetViewInContainerView(
    targetView: View?,
    containerView: ViewGroup?,
    successCallback: () -> Unit,
    failedCallback: (SpotLightError) -> Unit,
  ) {
    // The checks run in order: invalid input, hidden target, unchanged rectangle, bounds, then
    // available space. Each failure reports through failedCallback except the unchanged rectangle.
    if (this.config == null || targetView == null || containerView == null) {
      failedCallback(SpotLightError.Invalid)
      return
    }

    if (!targetView.isShown) {
      failedCallback(SpotLightError.TargetViewIsNotShown)
      return
    }

    val currentScreenHeight = getScreenHeight(this.context)
    val currentScreenWidth = getScreenWidth(this.context)
    val targetRect = measureTargetRect(targetView)
    // The same location and size as the last successful show returns with neither callback.
    if (lastTargetRect.first[0] == targetRect.first[0] && lastTargetRect.first[1] == targetRect.first[1] && lastTargetRect.second[0] == targetRect.second[0] && lastTargetRect.second[1] == targetRect.second[1]) {
      return
    }
    // For example, x 100 and width 200 give centerX 200; integer division drops half pixels.
    val centerX = targetRect.first[0] + (targetRect.second[0]) / 2
    val centerY = targetRect.first[1] + (targetRect.second[1]) / 2
    if (!strictVisibleRect) {
      Log.d("homedialog", "非 严格模式 centerY:$centerY screenHeight $currentScreenHeight")
      if (centerX < 0 || centerX > currentScreenWidth || centerY < 0 || centerY > currentScreenHeight) {
        failedCallback(SpotLightError.LocationOutOfBoundary)
        return
      }
    }

    // A 300 × 400 target has a diagonal of 500; with radiusScale 1.2 the diameter is 600 and the
    // radius 300.
    val diagonal = sqrt(
      (targetRect.second[0] * targetRect.second[0] + targetRect.second[1] * targetRect.second[1]).toDouble()
    ).toFloat()

    val finalDiameter = diagonal * (config?.radiusScale() ?: 1.0f)
    val finalRadius = finalDiameter / 2


    if (strictVisibleRect) {
      Log.d("homedialog", "严格模式 centerY:$centerY radius $finalRadius footerRectOffset $footerRectOffset")
      // Only the vertical extent is checked here; the horizontal position is not bounded in strict
      // mode.
      if (centerY < headerRectOffset + finalRadius || centerY > currentScreenHeight - finalRadius - footerRectOffset) {
        failedCallback(SpotLightError.LocationOutOfBoundary)
        return
      }
    }

    // The config offset moves the drawn circle but not the center used in the bound checks above.
    val rectX = centerX - finalRadius + (config?.offset()?.get(0) ?: 0)
    val rectY = centerY - finalRadius + (config?.offset()?.get(1) ?: 0)
    val rectSize = finalDiameter.toInt()
    val arrowHeight = dp2px(this.context, ARROW_HEIGHT)
    val arrowWidth = dp2px(this.context, ARROW_WIDTH)

    // Prefers the container's measured height and uses contentHeight from setup until the
    // container has been measured.
    val contentViewHeight =
      if ((contentContainer?.measuredHeight ?: 0) > 0) (contentContainer?.measuredHeight
        ?: 0) else contentHeight
    val uiHeight = rectSize + arrowHeight + contentViewHeight
    val halfScreenHeight = getScreenHeight(this.context) / 2
    // Circle, arrow and content must fit in half the screen. With a 2000 px screen, a 600 px
    // circle, a 141 px arrow (47 dp at density 3) and 573 px of content, the sum is 1314, which is
    // over 1000, so it fails with ContentNotEnough.
    if (uiHeight > halfScreenHeight) {
      failedCallback(SpotLightError.ContentNotEnough)
      return
    }

    // Recorded only after every check passes, so a failed attempt at the same place can be
    // retried.
    lastTargetRect = targetRect
    //目标位置
    spotLightImage?.x = rectX.toFloat()
    spotLightImage?.y = rectY.toFloat()

    spotLightDynamicImage?.x = rectX.toFloat()
    spotLightDynamicImage?.y = rectY.toFloat()

    // The layout params are assigned back so that the new diameter triggers a layout pass.
    spotLightImage?.let {
      val lp = it.layoutParams
      lp?.width = rectSize
      lp?.height = rectSize
      it.layoutParams = lp
    }
    spotLightDynamicImage?.let {
      val lp = it.layoutParams
      lp?.width = rectSize
      lp?.height = rectSize
      it.layoutParams = lp
    }

    maskView?.updateCircleLocation(rectX, rectY, finalRadius)
    // A circle whose top lies in the upper half gets its arrow and content below it; otherwise
    // they go above, with the arrow turned 180 degrees.
    if (rectY <= halfScreenHeight) {
      // Centers the arrow on the circle; arrowWidth / 2 is integer division before it is
      // subtracted.
      arrowImage?.translationX = rectX + finalRadius - arrowWidth / 2
      arrowImage?.translationY = rectSize + rectY.toFloat()
      arrowImage?.rotation = 0f

      contentContainer?.translationY = rectY + rectSize + arrowHeight.toFloat()
      dismissImage?.translationX = -getScreenWidth(this.context) * 0.05f
    } else {
      arrowImage?.translationX = rectX + finalRadius - arrowWidth / 2
      arrowImage?.translationY = rectY - arrowHeight.toFloat()
      arrowImage?.rotation = 180f

      // Places the content so that its bottom edge meets the top of the arrow.
      contentContainer?.translationY = (rectY - arrowHeight - contentViewHeight).toFloat()
      dismissImage?.translationX = -getScreenWidth(this.context) * 0.05f
    }

    when (this.config?.resourceStyle()) {
      SpotLightViewConfig.ResourceStyle.ImageResource -> {
        extraExplainImage?.visibility = View.VISIBLE
        extraExplainImage?.scaleType = ImageView.ScaleType.FIT_XY

        val strategy = ImageStrategy.Builder().scale(Config.SCALE.FIT_CENTER)
          .build(config?.size())

        ImageLoaderManager.loadImage(strategy, extraExplainImage!!)
        extraExplainLottie?.visibility = View.GONE

        // In the image branch the loader is hidden at once instead of waiting for the image load.
        loadingLottie?.visibility = GONE
      }

      SpotLightViewConfig.ResourceStyle.LottieResource -> {
        extraExplainLottie?.scaleType = ImageView.ScaleType.FIT_XY

        extraExplainLottie?.visibility = View.VISIBLE
        // Stops any animation left from an earlier show before the new composition is loaded.
        extraExplainLottie?.cancelAnimation()
        // This listener reports through failedCallback, which can run after successCallback
        // because the load is asynchronous.
        extraExplainLottie?.setFailureListener { error ->
          failedCallback(SpotLightError.LottieLoadFailed)
          loadingLottie?.visibility = GONE
        }

        //加载 lottie 资源
        extraExplainLottie?.lottieTask(config?.size())?.apply {
          addListener {
            // Clears the background once the composition arrives, together with hiding the loader.
            extraExplainLottie?.background = null
            loadingLottie?.visibility = GONE
          }
          addFailureListener {
            loadingLottie?.visibility = GONE
          }
        }

        // INVISIBLE keeps the image's layout space while the Lottie view is shown.
        extraExplainImage?.visibility = View.INVISIBLE
      }
      else -> {

      }
    }

    // Click codes: 2 is a tap elsewhere on the overlay, 3 is the dismiss button, 0 is either ring
    // and 1 is the explanatory content. Each show replaces the listeners.
    this.setOnClickListener {
      clickContentListener?.onDismissClick(this, 2)
    }
    dismissImage?.setOnClickListener {
      clickContentListener?.onDismissClick(this, 3)
    }
    spotLightImage?.setOnClickListener {
      clickContentListener?.onContentClick(this, 0)
    }
    spotLightDynamicImage?.setOnClickListener {
      clickContentListener?.onContentClick(this, 0)
    }
    extraExplainImage?.setOnClickListener {
      clickContentListener?.onContentClick(this, 1)
    }
    extraExplainLottie?.setOnClickListener {
      clickContentListener?.onContentClick(this, 1)
    }
    startPulseAnimation()

    this.visibility = View.VISIBLE
    // Adds this view only if no view with this tag is in the container, and successCallback runs
    // only on that add; later shows reposition the view silently.
    if (containerView.findViewWithTag<SpotLightView>(R.id.layout_spot_light) == null) {
      this.setTag(R.id.layout_spot_light)
      containerView.addView(this)
      successCallback()
    }
  }

  override fun showAtRecyclerViewInContainerView(
    recyclerView: RecyclerView?,
    position: Int,
    containerView: ViewGroup?,
    successCallback: () -> Unit,
    failedCallback: (SpotLightError) -> Unit,
  ) {
    // findViewByPosition gives null when the item is not laid out, and that null then fails as
    // Invalid.
    val targetView = recyclerView?.layoutManager?.findViewByPosition(position)
    showAtTargetViewInContainerView(targetView, containerView, successCallback, failedCallback)
  }

  fun getScreenWidth(context: Context): Int {
    return context.resources.displayMetrics.widthPixels
  }

  fun getScreenHeight(context: Context): Int {
    return context.resources.displayMetrics.heightPixels
  }

// 工具方法

  fun dp2px(context: Context, dp: Float): Int {
    // Scales by display density and truncates, so 47 dp at density 2.75 becomes 129 px.
    return TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP,
      dp,
      context.resources.displayMetrics
    ).toInt()
  }

  companion object {
    const val TAG = "SpotLight"

    /**
     * Both arrow dimensions are in dp and go through dp2px before use.
     */
    const val ARROW_HEIGHT = 47f
    const val ARROW_WIDTH = 20f
  }
}
