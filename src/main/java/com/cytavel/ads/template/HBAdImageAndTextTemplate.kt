/*
 * Shows an ad made of an optional title, an optional description and an image, inside a layout
 * inflated to fill the template. bindingData stores the bean, hides each text view whose text is
 * null or empty, and loads the image from a locally cached file when FileUtils names one, or from
 * the URL otherwise. It always ends by reporting template success. onSizeChanged later reads the
 * stored bean to size the image view so that it fits below the two texts. The click listener and
 * the image-load listener are only held here, and the image-load listener is told only of a
 * missing URL.
 */
package com.cytavel.ads.template

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cytavel.ads.base.ImageLoadListener
import com.cytavel.ads.base.view.RatioImageView
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.ext.getDp2px
import com.cytavel.ads.ext.gone
import com.cytavel.ads.ext.invisible
import com.cytavel.ads.ext.visible
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.utils.FileUtils
import com.cytavel.imageloader.ImageRequestStrategy
import com.cytavel.imageloader.ImageStrategy
import com.cytavel.imageloader.loadImage
import com.cytavel.majia.R

class HBAdImageAndTextTemplate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr) {
    private var templateBean: TemplateBean? = null
    private var listener: ITemplate.InsertClickListener? = null

    /**
     * 图片加载监听
     */
    private var imageLoadListener: ImageLoadListener? = null

    fun setImageLoadListener(imageLoadListener: ImageLoadListener?) {
        this.imageLoadListener = imageLoadListener
    }

    init {
        // Inflating with a null parent drops the root's layout attributes, so full-size, centred
        // parameters are set by hand before the view is added.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.hb_ad_temp_text_image, null)
        val mFrameLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        mFrameLayoutParams.gravity = Gravity.CENTER
        view.layoutParams = mFrameLayoutParams
        addView(view)
    }

    override fun getView(): View {
        return this
    }

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {
        listener = insertClickListener
    }

    /**
     * Because of the finally block, onTemplateLoadSuccess runs even when the URL is empty or a
     * lookup or image request throws; a thrown exception still propagates after it.
     */
    override fun bindingData(templateBean: TemplateBean?) {
        try {
            this.templateBean = templateBean
            if(templateBean?.title.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(R.id.titleTextViewAds).gone()
            }else {
                findViewById<AppCompatTextView>(R.id.titleTextViewAds).visible()
            }
            // Text is assigned after the visibility change, so a null title also clears any text
            // left from an earlier bind.
            findViewById<AppCompatTextView>(R.id.titleTextViewAds).text = templateBean?.title
            if(templateBean?.desc.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(R.id.descTextViewAds).gone()
            }else {
                findViewById<AppCompatTextView>(R.id.descTextViewAds).visible()
            }
            findViewById<AppCompatTextView>(R.id.descTextViewAds).text = templateBean?.desc
            val url = templateBean?.image?.url
            if (url.isNullOrEmpty()) {
                imageLoadListener?.fail("url is null")
                findViewById<RatioImageView>(R.id.imageViewAds).invisible()
            } else {
                findViewById<RatioImageView>(R.id.imageViewAds).visible()
                // The cache file name is the absolute value of the URL's hash code written as
                // decimal text; when FileUtils gives null or empty, the remote URL is loaded
                // instead.
                val localPath = FileUtils.getAbsoluteFileName(Math.abs(url.hashCode()).toString())
                val loadPath = if (localPath.isNullOrEmpty()) url else localPath
                // The same default drawable serves as the placeholder while loading and as the
                // error image.
                findViewById<ImageView>(R.id.imageViewAds).loadImage(
                    ImageRequestStrategy.Builder2(
                        loadPath,
                        imageStrategy = ImageStrategy.Builder()
                            .placeholder(R.drawable.hb_ad_icon_image_default)
                            .error(R.drawable.hb_ad_icon_image_default)
                            .build()
                    ).build()
                )
             }
        }finally {
            onTemplateLoadSuccess()
        }
    }

    /**
     * Does nothing until bindingData has stored a bean with an image, because the run block is
     * skipped on null.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        templateBean?.image?.run {
            // The bean's width and height are halved and then converted from dp to px, so a
            // 300x200 image becomes 150x100 dp before conversion.
            val imageWidth = getDp2px(width.toFloat()/2)
            val imageHeight = getDp2px(height.toFloat()/2)
            // There is nothing to fit until the image has a width and height and this view has a height.
            if (imageWidth <=0 || imageHeight <=0 || h <=0 ) {
                return
            }
            val titleHeight = findViewById<AppCompatTextView>(R.id.titleTextViewAds).measuredHeight
            val descHeight = findViewById<AppCompatTextView>(R.id.descTextViewAds).measuredHeight
            val layoutParams = findViewById<RatioImageView>(R.id.imageViewAds).layoutParams
            // The space left for the image is this view's measured height minus the last measured
            // heights of the title and description.
            val realImageHeight = measuredHeight - titleHeight - descHeight
            // The natural size is kept when it fits. Otherwise the image is scaled to fit both the
            // remaining height and this view's width, keeping its aspect ratio, so 400x200 px into
            // 100 px gives 200x100.
            if (imageHeight <= realImageHeight && imageWidth <= measuredWidth) {
                layoutParams.width = imageWidth.toInt()
                layoutParams.height = imageHeight.toInt()
            }else{
                val scale = minOf(realImageHeight / imageHeight, measuredWidth / imageWidth)
                layoutParams.width = (imageWidth * scale).toInt()
                layoutParams.height = (imageHeight * scale).toInt()
            }
            // Reassigning the params requests a new layout with the computed size.
            findViewById<RatioImageView>(R.id.imageViewAds).layoutParams = layoutParams
        }
    }

    override var templateType: TemplateType = TemplateType("temp_img_text")
}
