/*
 * Builds the scan cover with the original fixed layout and hands view lookup and button wiring to
 * a ScanCoverSkinBasic. It ignores the skin data and has no settings dialog, so dismissing one
 * does nothing. Flashlight changes swap bundled icons, circle backgrounds and label text directly.
 */
package com.cytavel.platform.scan.v2.skin

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.majia.R
import com.cytavel.platform.scan.v2.skin.model.SkinEntity
import com.cytavel.platform.scan.v2.view.ScanCoverView

/**
 * 老皮肤布局
 */
class ScanCoverSkinOldStrategy : IScanCoverSkinStrategy {
    private val basicSkin = ScanCoverSkinBasic()

    override fun getTopRightFrame(): FrameLayout? = basicSkin.getTopRightFrame()

    override fun setTopRightContent(customView: View?) {
        basicSkin.setTopRightContent(customView)
    }

    override fun init(parent: RelativeLayout, skinData: SkinEntity) {
        HiLogger.log("scanskin", "初始化 扫码老皮肤")
        val root = View.inflate(parent.context, R.layout.scan_cover_view, parent)
        // This must run before the other methods; until then the shared views are null and every
        // call has no effect.
        basicSkin.bindViews(root)
    }

    override fun setClickCallback(clickCallback: ScanCoverView.ViewClickCallBack?) {
        basicSkin.clickCallback = clickCallback
    }

    override fun setLightVisible(visible: Boolean) {
        basicSkin.setLightVisible(visible)
    }

    override fun dismissSettingDialog() {
        // 新皮肤二级页
    }

    override fun updateInputCodeLayout(inputMode: Boolean) {
        basicSkin.updateInputCodeLayout(inputMode)
    }

    override fun updateLightState(isOpen: Boolean) {
        // Any state update makes the light entry visible again, even after setLightVisible(false).
        basicSkin.openLightLayout?.apply {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
        }
        // Unlike the dynamic skin, this layout also swaps the circle background along with the
        // icon.
        if (isOpen) {
            basicSkin.openLightIcon?.setBackgroundResource(R.drawable.scan_shape_circle_button_ccffffff_bg)
            basicSkin.openLightIcon?.setImageResource(R.drawable.scan_light_on)
        } else {
            basicSkin.openLightIcon?.setBackgroundResource(R.drawable.scan_shape_circle_button_bg)
            basicSkin.openLightIcon?.setImageResource(R.drawable.scan_light_regular)
        }
        // The label names the next action: while the light is on, it offers to close it.
        basicSkin.openLightText?.setText(
            if (isOpen) {
                basicSkin.context?.getString(R.string.scan_close_light)
            } else {
                basicSkin.context?.getString(R.string.scan_open_light)
            }
        )
    }

    override fun updateCloseAndCancel(inputMode: Boolean) {
        basicSkin.updateCloseAndCancel(inputMode)
    }
}
