/*
 * Energy card that shows a fixed label and the points value, and sets a click that passes the
 * target URL through requireLogin. It sends an exposure event on every call to displayActive.
 */
package com.cytavel.userbundle.business.me.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.getStringRes
import com.cytavel.userbundle.business.login.requireLogin
import com.cytavel.userbundle.business.me.model.entity.MeMayiEnegyInfo
import com.cytavel.userbundle.ubt.trackPlatformExposeEvent
import kotlinx.android.synthetic.main.user_view_mayi_energy.view.*

class MeMayiEnergyActiveView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.user_view_mayi_energy, this)
        // The card background is set on the container after the layout has been inflated into it.
        setBackgroundResource(R.drawable.user_me_card_v2_bg)
    }

    private fun trackExpose() {
        trackPlatformExposeEvent(
                "app_myAccount",
                "platform_ant_forest_detail",
                "platform_ant_forest_detail"
        )
    }

    fun displayActive(energy:MeMayiEnegyInfo?) {
        energyStatusTv.text = getStringRes(R.string.user_my_energy)
        // If energy is null or has no points, the value shows "0".
        energyValueTv.text = energy?.points ?: "0"
        // Each call replaces the previous listener, so a click always uses the energy passed to
        // the latest call.
        setOnClickListener {
            // If energy or its targetUrl is null, the click does nothing.
            energy?.targetUrl?.let {
                context.requireLogin(displayActiveAction(this, it))
            }
        }
        // Exposure is tracked on every call, so binding the same view twice sends two events.
        trackExpose()
    }
}
