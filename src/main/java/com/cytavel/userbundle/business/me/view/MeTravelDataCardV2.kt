/*
 * Travel-data card. setup fills a mileage figure, a second business figure with its unit, a corner
 * tip or a plain arrow, a festival image and a bottom text from one TravelDataEntranceInfo. Both
 * numbers go through formatDisplay with a 12sp size and use the DIN Alternate typeface. Calling
 * setup again rebinds every field.
 */
package com.cytavel.userbundle.business.me.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.magiccube.utils.isEmptyText
import com.cytavel.majia.R
import com.cytavel.security.widget.getSp
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.runDelayed
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.ui.model.entity.TypefacesType
import com.cytavel.ui.util.HMUITypefacesTool
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataEntranceInfo
import kotlinx.android.synthetic.main.user_view_traveldata_v2.view.*

class MeTravelDataCardV2 @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.user_view_traveldata_v2, this)
    }


    fun setup(data: TravelDataEntranceInfo?) {
        // Each call replaces the listener. A click runs setupAction through runDelayed.
        setOnClickListener {
            runDelayed { setupAction(this) }
        }
        // If the title is null or blank, such as "  ", the label falls back to "总里程".
        tvMileLabel.text = (data?.mileageTitle?.takeIf { it.isNotBlank() }
            ?: "总里程")
        // If the mileage is null or blank, "0" is formatted instead.
        tvMile.text = formatDisplay(
            data?.totalMileage?.takeIf { it.isNotBlank() } ?: "0",
            getSp(12)
        )
        val context = context
        tvMile.typeface = HMUITypefacesTool.typeface(context, TypefacesType.DIN_ALTERNATE)
        // orEmpty clears the label when the title is null, so text from an earlier bind is not
        // left showing.
        tvSecondLabel.text = data?.bizTitle.orEmpty()
        // Unlike mileage, a null or blank bizNum is formatted as an empty string rather than "0".
        tvSecondValue.text = formatDisplay(
            data?.bizNum?.takeIf { it.isNotBlank() } ?: "", getSp(12)
        )
        tvSecondValue.typeface = HMUITypefacesTool.typeface(context, TypefacesType.DIN_ALTERNATE)
        tvSecondUnit.text = data?.unit.orEmpty()

        var bubbleText = data?.creditDesc
        var showBubble = true
        if (!bubbleText.isEmptyText()) {
            bubbleText = data?.cornerTipCard?.tip
            showBubble = bubbleText.isEmptyText()
        }
        // When showBubble is true, the tip text shows with its corner arrow and the plain arrow is
        // hidden. When it is false, only the plain arrow is shown.
        if (!showBubble) {
            tvCorner.gone()
            ivCornerArrow.gone()
            ivArrow.visible()
        } else {
            tvCorner.text = bubbleText.toString()
            tvCorner.visible()
            ivCornerArrow.visible()
            ivArrow.gone()
        }

        val festivalUrl = data?.specialDateImg?.iconUrl
        if (festivalUrl.isEmptyText()) {
            ImageLoaderManager.loadImageByKey(festivalUrl, ivFestival)
            ivFestival.visible()
        } else {
            ivFestival.gone()
        }
        // A null bottomText clears the bottom line.
        tvSilence.text = data?.bottomText.orEmpty()
    }
}
