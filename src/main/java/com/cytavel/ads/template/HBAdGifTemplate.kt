/*
 * Shows a creative's image in a RatioImageView that fills the template, and reports the result to
 * two listeners. The optional ImageLoadListener hears from the image loader's callbacks when
 * loading ends, while BaseTemplate's load listener hears as soon as the load has been started. A
 * missing or empty URL fails both at once, and nothing is loaded.
 */
package com.cytavel.ads.template

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.cytavel.ads.base.ImageLoadListener
import com.cytavel.ads.base.view.RatioImageView
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.ext.imageCallback
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.utils.FileUtils
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.imageloader.ImageRequestStrategy

/** Animated GIF template: plays the creative's image (the downloaded file when there is one). */
class HBAdGifTemplate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr) {

    private val imageView = RatioImageView(context)
    private var listener: ITemplate.InsertClickListener? = null
    private var imageLoadListener: ImageLoadListener? = null

    override var templateType: TemplateType = TemplateType(TemplateType.TEMP_GIF)

    init {
        addView(imageView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    fun setImageLoadListener(imageLoadListener: ImageLoadListener?) {
        this.imageLoadListener = imageLoadListener
    }

    override fun getView(): View = this

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {
        listener = insertClickListener
    }

    override fun bindingData(templateBean: TemplateBean?) {
        val url = templateBean?.image?.url
        if (url.isNullOrEmpty()) {
            imageLoadListener?.fail("url is null")
            onTemplateLoadFailed("url is null")
            return
        }
        // Looks for a downloaded copy named after the absolute hash code of the URL; when
        // FileUtils gives null, the URL itself is loaded.
        val path = FileUtils.getAbsoluteFileName(Math.abs(url.hashCode()).toString()) ?: url
        ImageLoaderManager.loadImageWithCallbacks(
            ImageRequestStrategy.fromUrl(path), imageView,
            imageCallback { imageLoadListener?.fail("图片加载失败") },
            imageCallback { imageLoadListener?.success() }
        )
        // Success is reported before the image has arrived, so a later load failure reaches only
        // imageLoadListener.
        onTemplateLoadSuccess()
    }
}
