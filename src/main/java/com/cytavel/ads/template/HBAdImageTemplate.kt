/*
 * Shows an ad that is a single image filling the template. bindingData picks a locally cached file
 * named from the URL's hash when FileUtils returns one, else the URL itself. It hands that path to
 * ImageLoaderManager with separate failure and success callbacks, which forward to the optional
 * image-load listener. An empty URL hides the image and reports template failure. Otherwise the
 * template reports success as soon as the request is started, without waiting for the image
 * callbacks.
 */
package com.cytavel.ads.template

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.cytavel.ads.base.ImageLoadListener
import com.cytavel.ads.base.view.RatioImageView
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.ext.imageCallback
import com.cytavel.ads.ext.invisible
import com.cytavel.ads.ext.visible
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.utils.FileUtils
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.imageloader.ImageRequestStrategy
import com.cytavel.imageloader.ImageStrategy
import com.cytavel.majia.R

class HBAdImageTemplate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr) {
    /**
     * Built in code rather than inflated, and added in init to cover the whole template.
     */
    private val imageView: AppCompatImageView = RatioImageView(context)
    private var listener: ITemplate.InsertClickListener? = null

    /**
     * 图片加载监听
     */
    private var imageLoadListener: ImageLoadListener? = null

    fun setImageLoadListener(imageLoadListener: ImageLoadListener?) {
        this.imageLoadListener = imageLoadListener
    }

    init {
        addView(
            imageView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
    }

    override fun getView(): View {
        return this
    }

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {
        listener = insertClickListener
    }

    override fun bindingData(templateBean: TemplateBean?) {
        val url = templateBean?.image?.url
        if (url.isNullOrEmpty()) {
            imageLoadListener?.fail("url is null")
            // Invisible rather than gone, so the view keeps its space in the layout.
            imageView.invisible()
            onTemplateLoadFailed("url is null")
        } else {
            imageView.visible()
            val localPath = FileUtils.getAbsoluteFileName(Math.abs(url.hashCode()).toString())
            val loadPath = if (localPath.isNullOrEmpty()) url else localPath
            with(imageView) {
                // The first callback is the failure path and the second the success path; each
                // forwards to the image-load listener.
                ImageLoaderManager.loadImageWithCallbacks(
                    ImageRequestStrategy.Builder2(
                        loadPath,
                        ImageStrategy.Builder()
                            .placeholder(R.drawable.hb_ad_icon_image_default)
                            .error(R.drawable.hb_ad_icon_image_default)
                            .build()
                    ).build(), imageView, imageCallback {
                        imageLoadListener?.fail("图片加载失败")
                    }, imageCallback {
                        imageLoadListener?.success()
                    }
                )
            }
            // Template success does not depend on the image outcome, which only the image-load
            // listener learns.
            onTemplateLoadSuccess()
        }
    }

    override var templateType: TemplateType = TemplateType("temp_img")
}
