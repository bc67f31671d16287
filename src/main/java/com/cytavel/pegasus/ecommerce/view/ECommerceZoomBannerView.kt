/*
 * Wraps an ECommerceZoomViewPager and forwards its events to one OnBannerViewListener. initImages
 * wires everything in order: it clears reportRecords, chooses autoplay, installs page-select,
 * delay and click callbacks, sizes the items and finally sets the pages. The callbacks read
 * onBannerViewListener when they fire, so the listener can be set before or after initImages.
 * reportRecords is shared state that limits onPageSelected to one report per position until the
 * next non-empty initImages call.
 */
package com.cytavel.pegasus.ecommerce.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.exts.toPxFromInt
import com.cytavel.pegasus.ecommerce.model.entity.BrandSaleGood
import com.cytavel.pegasus.ecommerce.utils.EcommerceCache

class ECommerceZoomBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    interface OnBannerViewListener{
        fun onRemoveDelay()
        fun onStartDelay()
        fun onClicked(position:Int)
        fun onPageSelected(position:Int)
    }

    private var viewPager: ECommerceZoomViewPager? = null
    private var onBannerViewListener: OnBannerViewListener?=null

    /**
     * Keys are page positions from the pager's select callback; a true value means that position
     * was already reported.
     */
    private val reportRecords = HashMap<Int, Boolean>()

    fun setOnBannerViewListener(bannerViewListener:OnBannerViewListener) {
        onBannerViewListener = bannerViewListener
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.ec_home_zoom_banner_view, this, true)

        viewPager = findViewById(R.id.zoom_vp)

    }

    private fun startReport() {
        reportRecords.clear()
    }

    fun initImages(images: ArrayList<BrandSaleGood>) {
        // An empty list returns before anything is reset, so earlier pages, callbacks and report
        // records stay in place.
        if (images.isEmpty()) {
            return
        }
        startReport()
        viewPager?.apply {
            // Autoplay is enabled only when there are at least two images to cycle through.
            if (images.size > 1) {
                setCanAutoPlay(true)
            } else {
                setCanAutoPlay(false)
            }
            // report each page selection only once per image set
            setOnPageSelectListener {
                if (reportRecords[it] != true) {
                    onBannerViewListener?.onPageSelected(it)
                    reportRecords[it] = true
                }
            }
            setZoomViewPagerListener(object : ECommerceZoomViewPager.OnZoomViewPagerListener{
                override fun onRemoveDelay() {
                    onBannerViewListener?.onRemoveDelay()
                }

                override fun onStartDelay() {
                    onBannerViewListener?.onStartDelay()
                }
            })
            // Narrow item width minus twice 8.toPxFromInt(); e.g. width 360 and a result of 24 for
            // 8 gives 312. The second argument to setItemRatio adds 24.toPxFromInt() to that
            // width. When the result is not positive, setItemRatio is skipped and the pager keeps
            // its current ratio.
            val adapterWidth = EcommerceCache.getNarrowItemWidth() - 8.toPxFromInt() * 2
            if (adapterWidth > 0) {
                setItemRatio(adapterWidth, 24.toPxFromInt() + adapterWidth)
            }
            setPages(images)
            setOnClickListener { onBannerViewListener?.onClicked(it) }
        }
    }

    /**
     * Does nothing if the pager id was not found in the inflated layout.
     */
    fun setViewPagerCurrentItem(){
        viewPager?.setViewPagerCurrentItem()
    }

}
