/*
 * Builds an explanation card for either calories burned or carbon saved from one inflated layout,
 * whose shared views each setup method repaints for its mode. A caller first picks a mode with one
 * of the setupUI4 methods. That call fills the header icon, title, subtitle, item image and name,
 * result number and unit. The caller then wraps the view with asBottomDialog or asDialog, and both
 * hook the close text to dismiss the returned dialog. The setup methods and the dialog wrappers
 * touch separate views, so they can be called in either order.
 */
package com.cytavel.userbundle.business.traveldata.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cytavel.bundlelibrary.business.dialog.ShareDialog
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible

class TravelDataSummaryDescView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // The two-argument inflate attaches the layout's views to this LinearLayout, which is why
        // the later findViewById calls resolve on this view.
        LayoutInflater.from(context).inflate(R.layout.view_traveldata_summary_desc, this)
    }

    /**
     * 消耗卡路里说明UI
     */
    fun setupUI4Calorie(thingUrl: String?, thingName: String?, num: String?) {
        findViewById<ConstraintLayout>(R.id.clWhole).setBackgroundResource(R.drawable.shape_bg_traveldata_summary_desc_calorie)
        // Only one of the two header icons is shown per mode; setupUI4Carbon flips this pair the
        // other way.
        findViewById<ImageView>(R.id.ivCalorie).visible()
        findViewById<ImageView>(R.id.ivCarbon).gone()
        findViewById<TextView>(R.id.tvTitle).text = "消耗卡路里说明"
        findViewById<TextView>(R.id.tvSubTitle).text = "消耗卡路里来自于单车出行"
        ImageLoaderManager.loadImageByKey(thingUrl, findViewById<ImageView>(R.id.ivThing))
        findViewById<TextView>(R.id.tvThing).text = thingName
        // Only the color of tvThingNum is set here, never its text; the second row reuses this
        // calorie color, while carbon uses its own.
        findViewById<TextView>(R.id.tvThingNum).setTextColor(Color.parseColor("#EE8C02"))
        findViewById<TextView>(R.id.tvResultNum).text = num
        findViewById<TextView>(R.id.tvResultUnit).text = "千卡"
    }

    /**
     * 消耗卡路里带两个物品说明UI
     */
    fun setupUI4Calorie2(thingUrl: String?, thingName: String?, num: String?,
                         thingUrl2: String?, thingName2: String?, num2: String?) {
        findViewById<ConstraintLayout>(R.id.clWhole).setBackgroundResource(R.drawable.shape_bg_traveldata_summary_desc_calorie)
        findViewById<ImageView>(R.id.ivCalorie).visible()
        findViewById<ImageView>(R.id.ivCarbon).gone()
        findViewById<TextView>(R.id.tvTitle).text = "消耗卡路里说明"
        findViewById<TextView>(R.id.tvSubTitle).text = "消耗卡路里来自于单车出行"
        ImageLoaderManager.loadImageByKey(thingUrl, findViewById<ImageView>(R.id.ivThing))
        findViewById<TextView>(R.id.tvThing).text = thingName
        findViewById<TextView>(R.id.tvThingNum).setTextColor(Color.parseColor("#EE8C02"))
        findViewById<TextView>(R.id.tvResultNum).text = num
        findViewById<TextView>(R.id.tvResultUnit).text = "千卡"
        // The second row is only made visible here; setupUI4Calorie and setupUI4Carbon never hide
        // it, so reusing one instance after this call keeps the second row showing.
        findViewById<ConstraintLayout>(R.id.clContent2).visible()
        ImageLoaderManager.loadImageByKey(thingUrl2, findViewById<ImageView>(R.id.ivThing2))
        findViewById<TextView>(R.id.tvThing2).text = thingName2
        findViewById<TextView>(R.id.tvThingNum2).setTextColor(Color.parseColor("#EE8C02"))
        findViewById<TextView>(R.id.tvResultNum2).text = num2
        findViewById<TextView>(R.id.tvResultUnit2).text = "千卡"
    }

    /**
     * 减少碳排放说明UI
     */
    fun setupUI4Carbon(thingUrl: String?, thingName: String?, num: String?) {
        findViewById<ConstraintLayout>(R.id.clWhole).setBackgroundResource(R.drawable.shape_bg_traveldata_summary_desc_carbon)
        findViewById<ImageView>(R.id.ivCalorie).gone()
        findViewById<ImageView>(R.id.ivCarbon).visible()
        findViewById<TextView>(R.id.tvTitle).text = "减少碳排放说明"
        findViewById<TextView>(R.id.tvSubTitle).text = "碳排放计算单车、助力车、顺风车订单"
        ImageLoaderManager.loadImageByKey(thingUrl, findViewById<ImageView>(R.id.ivThing))
        findViewById<TextView>(R.id.tvThing).text = thingName
        findViewById<TextView>(R.id.tvThingNum).setTextColor(Color.parseColor("#02B357"))
        findViewById<TextView>(R.id.tvResultNum).text = num
        findViewById<TextView>(R.id.tvResultUnit).text = "千克"
    }

    private var mOnCloseClickListener: OnCloseClickListener? = null

    interface OnCloseClickListener {
        fun onCancel()
    }

    fun asBottomDialog(): BottomSheetDialog {
        val dialog = BottomSheetDialog(context, R.style.TravelDataBottomSheetDialogStyle)
        // A color value of 0 gives a fully transparent window background, so only the layout's own
        // drawable shows around the card.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        // A view can have only one parent, so one instance should be handed to a single dialog,
        // through either this method or asDialog, not both.
        dialog.setContentView(this)
        // Each wrapper replaces the close listener, so tvClose dismisses whichever dialog was
        // created last.
        findViewById<TextView>(R.id.tvClose).setOnClickListener {
            // The isShowing check makes further taps do nothing once the dialog is already closed.
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        return dialog
    }

    fun asDialog(): Dialog {
        val dialog = ShareDialog(context)
        dialog.setContentView(this)
        findViewById<TextView>(R.id.tvClose).setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        return dialog
    }
}
