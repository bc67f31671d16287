/*
 * Shows one banner ad in a list row. create inflates the row; bind sizes the frame from the
 * entity's ratio and starts an ad load. The load listener shows the view on success or hides it on
 * failure. The adLoaded and bannerId fields persist across binds, so after a successful load later
 * binds on this holder return early.
 */
package com.cytavel.pegasus.ecommerce.adapter.items.types

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.adapter.items.base.ECommerceBaseItemHolder
import com.cytavel.pegasus.ecommerce.model.entity.ECommerceEntity

class ECommerceBannerItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ECommerceBaseItemHolder {

    /**
     * Set only in onAdLoaded; once it is true, every later bind returns before doing anything.
     */
    private var adLoaded: Boolean = false

    /**
     * Ad unit id of the last successful load; a null id is stored as an empty string.
     */
    private var bannerId: String = ""

    companion object {
        fun create(context: Context, parent: ViewGroup): ECommerceBannerItemHolder {
            val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.ec_home_banner_item_layout, parent, false)
            return ECommerceBannerItemHolder(itemView)
        }
    }

    private fun hideBanner() {
        itemView.findViewById<HBContainerAdView>(R.id.ec_home_banner).visibility = View.GONE
    }

    override fun bind(data: ECommerceEntity, senseKey: String) {
        // Skips all work if this holder already loaded an ad or already shows this entity's unit.
        if (adLoaded || bannerId == data.bannerId) {
            return
        }

        // A null or non-positive ratio leaves the frame's layout ratio as it was.
        data.widthToDepthRatio?.takeIf {
            it > 0.0
        }?.apply {
            val bannerItemFrame = itemView.findViewById<FrameLayout>(R.id.ec_home_banner_item)
            val bannerItemFrameParams = bannerItemFrame.layoutParams as ConstraintLayout.LayoutParams
            // For example, a ratio of 2.5 becomes "2.5:1", so the width is 2.5 times the height.
            bannerItemFrameParams.dimensionRatio = "${data.widthToDepthRatio}:1"
            bannerItemFrame.layoutParams = bannerItemFrameParams
        }

        itemView.findViewById<HBContainerAdView>(R.id.ec_home_banner).apply {
            setAdUnitId(data.bannerId)
            setOnAdEventListener(object : HBContainerAdView.OnHBContainerAdViewEventListener() {
                override fun onAdLoaded() {
                    // Ignores a repeat load callback for the unit already recorded.
                    if (bannerId == data.bannerId) {
                        return
                    }
                    visibility = View.VISIBLE
                    adLoaded = true
                    bannerId = data.bannerId ?: ""
                }

                override fun onAdFailedToLoad(errorCode: Int, message: String?) {
                    // Failure hides the view but leaves adLoaded false, so a later bind tries the
                    // load again.
                    hideBanner()
                }
            }).loadAd()
        }
    }
}
