/*
 * Shows an ad template as a dynamic layout loaded from a style URL, falling back to a single
 * default image. bindingData turns the template bean's segment into a DSLBean by a JSON round
 * trip, then either starts an asynchronous MagicBoxLayout load or calls displayRevealImg. Both
 * paths put their view into contentFl, the only child frame. magicLayout is shared state: null
 * means nothing dynamic is showing or pending. onTemplateLoadSuccess runs at the end of every
 * bindingData call, even on an exception, without waiting for the load listener's callbacks.
 */
package com.cytavel.ads.template

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cytavel.ads.HBMobileAds
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.view.RatioImageView
import com.cytavel.ads.dataservice.model.Model
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.ext.imageCallback
import com.cytavel.ads.ext.logd
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.utils.JsonUtils
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.imageloader.ImageRequestStrategy
import com.cytavel.imageloader.ImageStrategy
import com.cytavel.magiccube.parser.DSLParser
import com.cytavel.magiccube.utils.isNotNullOrEmpty
import com.cytavel.magiccube.v2.OnLoadStateListener
import com.cytavel.magiccube.v2.configs.MagicInfo
import com.cytavel.magiccube.widget.MagicBoxLayout
import com.cytavel.majia.R
import java.io.Serializable

/**
 * 基于DSL的动态模板
 */
internal class HBDSLTemplate @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr) {

  /**
   * Fields mirror the segment's JSON keys. _styleId must be non-null for anything to render, and
   * styleUrl chooses the dynamic path over the image.
   */
  data class DSLBean(
    var _styleId: String? = null,
    var data: Map<String, Any?>? = null,
    var defaultImg: String? = null,
    var defaultUrl: String? = null,
    var ext: Model? = null,
    var styleUrl: String? = null
  ) : Serializable

  /**
   * Its templateId is passed to MagicInfo for every dynamic load.
   */
  override var templateType: TemplateType = TemplateType("temp_style")
  var magicLayout: MagicBoxLayout? = null
  lateinit var contentFl: FrameLayout


  init {
    setBackgroundColor(Color.WHITE)
    contentFl = FrameLayout(context)
    contentFl.layoutParams = ViewGroup.LayoutParams(-1, -1)
    addView(contentFl)
  }

  override fun bindingData(templateBean: TemplateBean?) {


    try {
      // Clearing only when no dynamic layout exists keeps the previous layout visible until a new
      // load succeeds and replaces it.
      if (magicLayout == null) {
        contentFl.removeAllViews()
      }

      // Serializing and re-parsing maps a segment of any shape onto DSLBean. If the result is
      // null, nothing is added and the view stays as left above.
      val dslBean =
        JsonUtils.fromJson(JsonUtils.toJson(templateBean?.segment), DSLBean::class.java)

      // The error code is reset on each bind, so markEmptyData below describes only this call.
      DSLParser.ErrorCode.reset()
      if (dslBean != null && dslBean._styleId != null) {
        if (dslBean.styleUrl == null) {
          displayRevealImg(dslBean)
        } else {
          if (magicLayout == null) {
            magicLayout = MagicBoxLayout(context).apply {
              layoutParams = FrameLayout.LayoutParams(-1, -1)
            }
          }
          // An empty map counts as no data and shows the image. A null map still goes on to
          // loadByUrl.
          if (dslBean.data != null && dslBean.data!!.isEmpty()) {
            DSLParser.ErrorCode.markEmptyData()
            displayRevealImg(dslBean)
            return
          }

          if (magicLayout != null) {
            // Clicks inside the dynamic layout open the URL. The click is recorded on creativeBean
            // and exported only when the URL is non-empty.
            val listener: (String) -> Unit = {
              HBMobileAds.openUrl(context, it)
              creativeBean?.run {
                if (it.isNotEmpty()) {
                  link = it
                  BaseAdView.exportClick(context, this)
                }
              }
            }
            val startTime = System.currentTimeMillis()
            val magicInfo =
              MagicInfo.Builder().businessType("ads").templateId(templateType.templateId).build()
            magicLayout!!.loadByUrl(dslBean.styleUrl,
              dslBean.data,
              magicInfo,
              object : OnLoadStateListener {
                override fun onLoadSuccess() {
                  // If displayRevealImg ran meanwhile, magicLayout is null and this late success
                  // is ignored.
                  val layout = magicLayout ?: return
                  val parent = layout.parent
                  // A view can have only one parent, so it is detached before adding, or addView
                  // would throw.
                  if (parent is ViewGroup) {
                    parent.removeView(layout)
                  }

                  contentFl.removeAllViews()
                  contentFl.addView(layout)
                  val endTime = System.currentTimeMillis()
                  "dsl Load success: >> duration: ${endTime - startTime}".logd()
                }

                // The fallback also nulls magicLayout, so the next bind builds a fresh layout.
                override fun onLoadFailed(code: Int, msg: String?) {
                  displayRevealImg(dslBean)
                  val endTime = System.currentTimeMillis()
                  "dsl Load failed [${code}, ${msg}] >> duration:${endTime - startTime}".logd()
                }
              },
              listener)
          }
          return
        }
      }
    } finally {
      onTemplateLoadSuccess()
    }


  }


  private fun displayRevealImg(dslBean: DSLBean) {
    // Nulling makes the next bindingData clear contentFl and create a new MagicBoxLayout.
    magicLayout=null

    val mImageView:RatioImageView = RatioImageView(context).apply {
      layoutParams = FrameLayout.LayoutParams(-1,-1)
    }

    // Without defaultImg it returns before touching contentFl, so the current content stays.
    val defaultImg: String = dslBean.defaultImg ?: return

    ImageLoaderManager.loadImageWithCallbacks(
      ImageRequestStrategy.Builder2(defaultImg,
        ImageStrategy.Builder().placeHolder(R.drawable.hb_ad_icon_image_default)
          .errorHolder(R.drawable.hb_ad_icon_image_default).build()
      )
        .build(),
      mImageView,
      imageCallback {

      }, imageCallback {

      })
    // Unlike the dynamic listener, this click reports nothing to creativeBean.
    if (dslBean.defaultUrl.isNotNullOrEmpty()) {
      mImageView.setOnClickListener {
        HBMobileAds.openUrl(context, dslBean.defaultUrl)
      }
    }
    contentFl.removeAllViews()
    contentFl.addView(mImageView,0)


  }

  /**
   * The template is itself the ad view.
   */
  override fun getView(): View? = this

  override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {

  }

}
