/*
 * Shows an ad as a looping Lottie animation loaded from the bean's image URL. bindingData first
 * tries a composition from Lottie's own network cache, reached through reflection on
 * NetworkFetcher, and falls back to setAnimationFromUrl. It then starts playback and wires the
 * composition-loaded and failure listeners to the optional image-load listener. A blank URL
 * reports failure and returns. Any other bind reports template success in a finally block,
 * whatever the animation outcome.
 */
package com.cytavel.ads.template

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.airbnb.lottie.LottieResult
import com.airbnb.lottie.network.NetworkFetcher
import com.cytavel.ads.base.ImageLoadListener
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.magiccube.widget.SafeLottieAnimationView

@SuppressLint("ViewConstructor")
class HBAdLottieAnimationTemplate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr) {
    /**
     * Set up in init to repeat forever from the start, cache compositions and fill the template.
     */
    private val imageView = SafeLottieAnimationView(getContext())
    private var listener: ITemplate.InsertClickListener? = null

    private val TAG = "HBAdLottieAnimationTemplate"

    /**
     * 图片加载监听
     */
    private var imageLoadListener: ImageLoadListener? = null

    /**
     * Kept as one instance so that bindingData can remove it before adding it again and never
     * registers it twice.
     */
    private val compositionLoadedListener = object : LottieOnCompositionLoadedListener {
        override fun onCompositionLoaded(composition: LottieComposition) {
            imageLoadListener?.success()
        }
    }

    fun setImageLoadListener(imageLoadListener: ImageLoadListener?) {
        this.imageLoadListener = imageLoadListener
    }

    init {
        imageView.apply {
            repeatCount = LottieDrawable.INFINITE
            repeatMode = LottieDrawable.RESTART
            setCacheComposition(true)
            addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }

    override fun getView(): View {
        return this
    }

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {
        listener = insertClickListener
    }

    /**
     * 从Lottie缓存成功获取动画 - 返回结果或null
     */
    private fun loadFromCache(url: String, context: Context): LottieResult<LottieComposition>? {
        // Builds a NetworkFetcher through its declared (Context, String) constructor and calls its
        // declared fetchFromCache method, both made accessible by reflection. A cache miss gives
        // null, and any reflection or fetch exception is printed and also gives null, so the
        // caller simply falls back to the network.
        return try {
            // 1. 创建NetworkFetcher实例
            val constructor = NetworkFetcher::class.java
                .getDeclaredConstructor(
                    Context::class.java,
                    String::class.java
                )
            constructor.isAccessible = true
            val instance = constructor.newInstance(
                context,
                url
            )

            // 2. 调用fetchFromCache方法
            val method = NetworkFetcher::class.java.getDeclaredMethod("fetchFromCache")
            method.isAccessible = true

            // 3. 获取缓存结果
            val composition = (method.invoke(instance) as LottieComposition?)

            composition?.let {
                LottieResult<LottieComposition>(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    override fun bindingData(templateBean: TemplateBean?) {
        val url = templateBean?.image?.url
        // Unlike the other templates this checks for blank, so a URL of only spaces also fails;
        // the return comes before the try, so success is not reported.
        if (url.isNullOrBlank()) {
            imageLoadListener?.fail("url is null")
            onTemplateLoadFailed("url is null")
            return
        }
        try {
            val context = getContext()
            val cacheResult = loadFromCache(url, context)
            val composition = cacheResult?.value
            if (composition != null) {
                imageView.setComposition(composition)
            } else {
                // On a cache miss the animation is fetched from the URL, and its outcome reaches
                // the listeners registered below.
                imageView.setAnimationFromUrl(url)
            }
            imageView.playAnimation()
            // Removing before adding keeps repeated binds to one registration; Lottie calls the
            // listener at once when a composition is already set, so the cached path also reports
            // success.
            imageView.removeLottieOnCompositionLoadedListener(compositionLoadedListener)
            imageView.addLottieOnCompositionLoadedListener(compositionLoadedListener)
            // A failure with a null message is reported as the text "null".
            imageView.setFailureListener { error ->
                imageLoadListener?.fail("${error.message}")
            }
        } finally {
            // Runs on both the cache and network paths, and also when a step throws, so success is
            // reported before the animation has loaded.
            onTemplateLoadSuccess()
        }
    }

    override var templateType: TemplateType = TemplateType("temp_gif_json")
}
