/*
 * Builds the scan cover for the dynamic-skin layout on top of a ScanCoverSkinBasic. It swaps the
 * input and flashlight icons and a Lottie animation between skin images and bundled drawables.
 * init inflates the layout, applies the saved on/off preference to the passed SkinEntity, reports
 * an exposure event, binds the views and runs the first redraw; it must run before the other
 * methods can find any views. The skin entity and the last flashlight state are kept here so that
 * each redraw matches them. Toggling the skin in the settings dialog changes that entity, stores
 * the new flag and redraws the cover.
 */
package com.cytavel.platform.scan.v2.skin

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.cytavel.magiccube.widget.SafeLottieAnimationView
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.imageloader.loadNormalImage
import com.cytavel.majia.R
import com.cytavel.platform.scan.kernal.utils.loadQiniuLottie
import com.cytavel.platform.scan.kernal.utils.trackScanUbt
import com.cytavel.platform.scan.v2.skin.model.SkinEntity
import com.cytavel.platform.scan.v2.view.ScanCoverView
import com.cytavel.publicbundle.sp.SPHandle

/**
 * 动态皮肤布局
 */
class ScanCoverSkinNewStrategy : IScanCoverSkinStrategy {
    private var skinSettingIcon: ImageView? = null
    private var inputIcon: ImageView? = null
    private var skinLottieView: SafeLottieAnimationView? = null
    private var context: Context? = null
    private val basicSkin = ScanCoverSkinBasic()
    private var skinEntity: SkinEntity? = null
    private var settingDialog: SkinSettingDialog? = null

    /**
     * Holds the last state passed to updateLightState. refreshSkinViews reuses it, so a skin
     * change redraws the light icon in its current on or off form.
     */
    private var lastUpdateLightState = false

    companion object {
        private const val skinPrefsName = "SCAN_SKIN_SP"
        private const val displaySkinKey = "DISPLAY_NEW_SKIN_V2"
    }

    override fun getTopRightFrame(): FrameLayout? = basicSkin.getTopRightFrame()

    override fun setTopRightContent(customView: View?) {
        basicSkin.setTopRightContent(customView)
    }

    override fun init(parent: RelativeLayout, skinData: SkinEntity) {
        HiLogger.log("scanskin", "初始化 扫码新皮肤")
        val root = View.inflate(parent.context, R.layout.scan_cover_view_v2, parent)
        // This must come before readDisplayPref, which reads this field to open the preferences.
        context = parent.context
        skinEntity = skinData

        // 先更新 展示新皮肤的标志
        val displaySkinState = readDisplayPref()
        // A stored 1 or 0 overrides the entity's flag, and -1 means nothing was ever saved, so the
        // incoming value stays. For example, a stored 0 turns displayNewSkin off even if the
        // entity arrived with true.
        if (displaySkinState >= 0) {
            skinData.displayNewSkin = displaySkinState == 1
        }

        // The event is tracked after the stored preference is applied, so it reports the flag that
        // is actually in effect.
        trackSkinExpose(skinData)

        basicSkin.bindViews(root)
        //输入皮肤icon
        inputIcon = root.findViewById(R.id.inputIv)
        // 皮肤动态icon
        skinLottieView = root.findViewById(R.id.skinView)
        //设置皮肤
        val skinSettingView = root.findViewById<ImageView>(R.id.skinSettingView)!!
        skinSettingView.setOnClickListener {
            showSettingDialog(parent, skinData)
        }
        skinSettingIcon = skinSettingView

        //更新动效
        updateSkinAnimation(skinData)
    }

    override fun setClickCallback(clickCallback: ScanCoverView.ViewClickCallBack?) {
        basicSkin.clickCallback = clickCallback
    }

    override fun setLightVisible(visible: Boolean) {
        basicSkin.setLightVisible(visible)
        // After the entries are shown or hidden, the icons are redrawn from the current skin and
        // the last light state.
        refreshSkinViews(skinEntity)
    }

    override fun dismissSettingDialog() {
        settingDialog?.dismissSafely()
    }

    override fun updateInputCodeLayout(inputMode: Boolean) {
        basicSkin.updateInputCodeLayout(inputMode)
    }

    override fun updateLightState(isOpen: Boolean) {
        lastUpdateLightState = isOpen
        // Any light-state update forces the light entry visible, even if setLightVisible(false)
        // hid it earlier.
        basicSkin.openLightLayout?.run {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
        }
        updateLightText(isOpen)
        updateLightIcon(isOpen, skinEntity)
    }

    override fun updateCloseAndCancel(inputMode: Boolean) {
        basicSkin.updateCloseAndCancel(inputMode)
    }

    private fun ensureSettingDialog(rootView: ViewGroup) {
        // The dialog is created once and reused. Its callback keeps the rootView from that first
        // call and uses its context for the preferences.
        if (settingDialog == null) {
            settingDialog = SkinSettingDialog(rootView.context,
                R.style.ScanBottomSheetDialogStyle,
                object : SkinSettingDialog.DialogCallback{
                override fun onSkinChanged(data: SkinEntity) {
                    // The dialog hands back the entity it toggled; storing it here makes later
                    // redraws use the new flag.
                    skinEntity = data
                    updateSkinAnimation(data)
                    saveDisplayPref(data, rootView.context)
                }
            })
        }
    }

    /**
     * 展示皮肤设置的弹窗
     */
    private fun showSettingDialog(rootView: ViewGroup, mSkinData: SkinEntity) {
        trackSkinClick(mSkinData)
        ensureSettingDialog(rootView)
        settingDialog?.bindAndShow(mSkinData)

    }

    private fun updateLightIcon(isOpen: Boolean, mSkinData: SkinEntity?) {
        if (isOpen) {
            val openLightUrl = mSkinData?.scanSkinLightOnUrl
            // A remote image is used only when the URL is non-blank and the new skin is on. For
            // example, with displayNewSkin false the bundled drawable is shown even when a URL is
            // present.
            if (!openLightUrl.isNullOrBlank() && mSkinData?.displayNewSkin == true) {
                basicSkin.openLightIcon?.loadNormalImage(openLightUrl)
            } else {
                basicSkin.openLightIcon?.setImageResource(R.drawable.scan_light_on)
            }
        } else {
            val offLightUrl = mSkinData?.scanSkinLightOffUrl
            if (!offLightUrl.isNullOrBlank() && mSkinData?.displayNewSkin == true) {
                basicSkin.openLightIcon?.loadNormalImage(offLightUrl)
            } else {
                basicSkin.openLightIcon?.setImageResource(R.drawable.scan_light_regular)
            }
        }
    }

    private fun updateLightText(isOpen: Boolean) {
        basicSkin.openLightText?.setText(
            if (isOpen) {
                context?.getString(R.string.scan_close_light)
            } else {
                context?.getString(R.string.scan_open_light)
            }
        )
    }

    /**
     * 输入页面的icon
     */
    private fun updateInputIcon(mSkinData: SkinEntity?) {
        if (!mSkinData?.scanSkinInputUrl.isNullOrBlank() && mSkinData?.displayNewSkin == true) {
            inputIcon?.loadNormalImage(mSkinData.scanSkinInputUrl)
        } else {
            inputIcon?.setImageResource(R.drawable.scan_input_num)
        }
    }

    private fun updateSkinAnimation(mSkinData: SkinEntity) {
        // The Lottie view is shown only for an enabled skin with a non-blank animation URL. The
        // icons are redrawn on every path.
        if (mSkinData.displayNewSkin && !mSkinData.scanSkinImg.isNullOrBlank()) {
            skinLottieView?.run {
                visibility = View.VISIBLE
                val lottieTask = loadQiniuLottie(this, mSkinData.scanSkinImg)
                if (lottieTask == null) {
                    refreshSkinViews(mSkinData)
                } else {
                    // A load failure is reported with the URL of the skin held at failure time,
                    // which can differ from mSkinData if the skin changed in the meantime.
                    lottieTask.addFailureListener { throwable ->
                        trackScanUbt("scan_skin_img_display", throwable, mapOf("url" to (skinEntity?.scanSkinImg ?: "")))
                    }
                    refreshSkinViews(mSkinData)
                }
            } ?: refreshSkinViews(mSkinData)
        } else {
            skinLottieView?.run {
                visibility = View.GONE
            }
            refreshSkinViews(mSkinData)
        }
    }

    private fun refreshSkinViews(mSkinData: SkinEntity?) {
        updateInputIcon(mSkinData)
        updateLightIcon(lastUpdateLightState, mSkinData)
    }

    /**
     * 缓存设置是否展示新的皮肤
     */
    private fun saveDisplayPref(mSkinData: SkinEntity, context: Context?) {
        // The flag is stored as 1 or 0, leaving -1 free for readDisplayPref to mean "never set".
        SPHandle.getInstance(context, skinPrefsName).putInt(displaySkinKey,
            if (mSkinData.displayNewSkin) 1 else 0
        )
    }

    private fun readDisplayPref(): Int {
        return SPHandle.getInstance(context, skinPrefsName).getInt(displaySkinKey, -1)
    }


    //region ubt相关
    private fun trackSkinExpose(mSkinData: SkinEntity){
        val exposeEvent = ExposeEvent("platform", "all_sacn", "platform_skin_switch", "platform_skin_switch", 1)
        // skin_switch is 1 when the new skin is on and 0 otherwise.
        exposeEvent.putBusinessInfo("skin_switch", if (mSkinData.displayNewSkin) 1 else 0)
        HiUBT.getInstance().track(exposeEvent)
    }

    /**
     * 打开皮肤二级页
     */
    private fun trackSkinClick(mSkinData: SkinEntity){
        val clickEvent = ClickButtonEvent("platform", "all_sacn", "platform_skin_switch")
        clickEvent.putBusinessInfo("skin_switch", if (mSkinData.displayNewSkin) 1 else 0)
        HiUBT.getInstance().track(clickEvent)
    }
    //endregion
}
