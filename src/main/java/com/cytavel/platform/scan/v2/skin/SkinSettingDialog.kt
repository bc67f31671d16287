/*
 * Shows a bottom sheet that turns the new skin on or off for a SkinEntity and reports the change
 * through DialogCallback. The sheet's container background is set to transparent when the dialog
 * is built. bindAndShow must be called to attach an entity, set the switch label and show the
 * sheet. Both buttons close the sheet through dismissSafely.
 */
package com.cytavel.platform.scan.v2.skin

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.platform.scan.v2.skin.model.SkinEntity

class SkinSettingDialog @JvmOverloads constructor(context: Context,
                         theme: Int,
                         private val callback: DialogCallback? = null) :
    BottomSheetDialog(context, theme) {
    init {
        setContentView(R.layout.scan_skin_setting)
        window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.run {
            setBackgroundResource(R.color.color_transparent)
        }

        bindButtons()
    }

    /**
     * Its = null initializer runs after the init block, so nothing may assign it during
     * construction; bindAndShow sets it.
     */
    private var skinEntity: SkinEntity? = null

    fun interface DialogCallback {
        fun onSkinChanged(data: SkinEntity)
    }

    private fun bindButtons() {
        findViewById<TextView>(R.id.switchTv)?.run {
            setOnClickListener {
                skinEntity?.run {
                    // The tracked event is chosen from the flag before it is flipped below.
                    trackDisplayChange(this)
                    //取消 选皮肤 则 回复默认皮肤
                    displayNewSkin = !displayNewSkin
                    callback?.onSkinChanged(this)
                }
                // The sheet closes even when no entity was bound, and in that case nothing is
                // changed.
                dismissSafely()
            }
        }
        findViewById<TextView>(R.id.cancelTv)?.run {
            setOnClickListener {
                dismissSafely()
            }
        }
    }

    private fun trackDisplayChange(mSkinData: SkinEntity){
        if (mSkinData.displayNewSkin){
            trackOpenSkin()
        } else {
            trackCloseSkin()
        }
    }


    //region ubt相关
    private fun trackOpenSkin(){
        val exposeEvent = ExposeEvent("platform", "all_sacn", "platform_skin_open", "platform_skin_open", 1)
        HiUBT.getInstance().track(exposeEvent)
    }

    private fun trackCloseSkin(){
        val exposeEvent = ExposeEvent("platform", "all_sacn", "platform_skin_close", "platform_skin_close", 1)
        HiUBT.getInstance().track(exposeEvent)
    }
    //endregion

    fun bindAndShow(data: SkinEntity): SkinSettingDialog {
        skinEntity = data
        if (skinEntity?.displayNewSkin == true) {
            findViewById<TextView>(R.id.switchTv)?.text = context.getString(R.string.scan_skin_close)
        } else {
            findViewById<TextView>(R.id.switchTv)?.text = context.getString(R.string.scan_skin_open)
        }
        show()
        return this
    }

    /**
     * Any exception thrown by dismiss is caught and ignored.
     */
    fun dismissSafely() {
        try {
            dismiss()
        } catch (e: Exception) {
        }
    }

}
