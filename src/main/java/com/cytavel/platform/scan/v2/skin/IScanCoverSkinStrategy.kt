package com.cytavel.platform.scan.v2.skin

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.cytavel.platform.scan.v2.skin.model.SkinEntity
import com.cytavel.platform.scan.v2.view.ScanCoverView

/** One look of the scan cover (old or new skin), driven by ScanCoverView. */
interface IScanCoverSkinStrategy {
    fun init(parent: RelativeLayout, skinData: SkinEntity)
    fun getTopRightFrame(): FrameLayout?
    fun setTopRightContent(customView: View?)
    fun setClickCallback(clickCallback: ScanCoverView.ViewClickCallBack?)
    fun setLightVisible(visible: Boolean)
    fun dismissSettingDialog()
    fun updateInputCodeLayout(inputMode: Boolean)
    fun updateLightState(isOpen: Boolean)
    fun updateCloseAndCancel(inputMode: Boolean)
}
