/*
 * A scan-screen overlay layout that chooses a skin strategy when it is built and passes its
 * display and click-wiring calls on to that strategy. Construction reads the skin config from the
 * router service into a SkinEntity. It picks the new strategy when a skin image is configured and
 * the old one otherwise, then lets that strategy build its views inside this layout. The click
 * callback is stored here and handed to the strategy each time it is set.
 */
package com.cytavel.platform.scan.v2.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.platform.scan.v2.skin.IScanCoverSkinStrategy
import com.cytavel.platform.scan.v2.skin.ScanCoverSkinNewStrategy
import com.cytavel.platform.scan.v2.skin.ScanCoverSkinOldStrategy
import com.cytavel.platform.scan.v2.skin.model.SkinEntity
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.homepage.IHomeScanSkinService

class ScanCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    interface ViewClickCallBack {
        fun onClickLight()
        fun onClickClose()
        fun onClickCancel()

        fun onClickInputCode()

        fun onCoverFocusChanged(isFocus: Boolean) {}
    }

    /**
     * Setting this also passes the callback to the existing strategy, so it can be assigned at any
     * time after construction.
     */
    var viewClickCallback: ViewClickCallBack? = null
        set(value) { field = value; strategy?.setClickCallback(value) }


    /**
     * Public and mutable; it is assigned by init, and every delegating method does nothing while
     * it is null.
     */
    var strategy: IScanCoverSkinStrategy? = null

    /**
     * The skin is built first, then single-code style is applied, so close is shown and cancel is
     * hidden by default.
     */
    init {
        init(this)
        showCloseStyle(false)
    }
    /**
     * Without a strategy this returns a new FrameLayout that is not attached to this layout, so
     * content added to it is not displayed.
     */
    fun getTopRightRoot(): FrameLayout {
        return strategy?.getTopRightFrame() ?: FrameLayout(context)
    }

    /**
     * The entity starts from its constructor defaults, and initData then overwrites abNew from the
     * fetched config.
     */
    fun init(root: RelativeLayout) {
        val skinEntity = SkinEntity(true, true)
        initData(skinEntity)

        HiLogger.log("scanskin", "newSkin ${skinEntity.abNew} 默认显示 ${skinEntity.displayNewSkin}")
        strategy = if (skinEntity.abNew) {
            ScanCoverSkinNewStrategy()
        } else {
            ScanCoverSkinOldStrategy()
        }
        strategy?.init(root, skinEntity)
        // When this runs from the constructor the callback is still null, and the property setter
        // supplies the real one later.
        strategy?.setClickCallback(viewClickCallback)
    }

    fun onDestroy() {
        this.strategy?.dismissSettingDialog()
    }
    /**
     * 单码模式显示close按钮，多码模式显示cancel按钮
     */
    fun showCloseStyle(multiCode: Boolean) {
        this.strategy?.updateCloseAndCancel(multiCode)
    }

    fun showLightStyle(on: Boolean) {
        this.strategy?.updateLightState(on)
    }

    fun showInputCode(show: Boolean) {
        this.strategy?.updateInputCodeLayout(show)
    }

    fun showInputCodeAndOpenLight(show: Boolean) {
        HiLogger.log("scanskin", "showInputCodeAndOpenLight, viewClickCallback $viewClickCallback")
        this.strategy?.setClickCallback(viewClickCallback)
        this.strategy?.setLightVisible(show)
    }

    fun showTopRightView(view: View) {
        this.strategy?.setTopRightContent(view)
    }

    /**
     * The five skin fields are copied only when both the router service and its config exist;
     * otherwise they keep their defaults. abNew depends on scanSkinImg alone, so a null or blank
     * image selects the old strategy even if the other URLs are set.
     */
    private fun initData(data: SkinEntity) {
        HelloRouter.getService(IHomeScanSkinService::class.java)?.getSkinConfig(context)?.let { skinConfig ->
            data.scanSkinInputUrl = skinConfig.scanSkinInputUrl
            data.scanSkinLightOffUrl = skinConfig.scanSkinLightOffUrl
            data.scanSkinLightOnUrl = skinConfig.scanSkinLightOnUrl
            data.scanSkinImg = skinConfig.scanSkinImg
            data.scanSkinGuideImg = skinConfig.scanSkinGuideImg
        }
        data.abNew = !data.scanSkinImg.isNullOrBlank()
    }


}
