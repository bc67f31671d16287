/*
 * Declares the contract between the personal-info screen and its presenter. The activity forwards
 * taps, back presses and activity results. The presenter fills the rows back through View and
 * closes the screen with setResult and finish.
 */
package com.cytavel.userbundle.business.setinfo.presenter

import android.content.Intent
import android.graphics.drawable.Drawable
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** The personal-info screen: profile rows, head image, driver and student entries. */
interface SetInfoPresenter : BasePresenter {
    fun initData()
    fun showUserCameraPopup()
    fun onNicknameClicked()
    fun onAutonymClicked()
    fun finishWithResult()
    fun onDriverRegisterClicked()
    fun onStudentRegisterClicked()
    fun onDrivingLicenseClicked()
    /**
     * Called by the activity after its own super call, with the values passed on unchanged.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    interface View : ErrorMessageView, LoadingView, LoadingMessageView, MessageView {
        fun setHeadImage(drawable: Drawable?)
        // There are two ways to set the head image: a loaded Drawable or a resource id.
        fun setHeadImageRes(resId: Int)
        fun setNickName(nickName: String?)
        fun setCreateDate(createDate: String?)
        fun setAutonymText(text: String?)
        fun setAutonymEnabled(enabled: Boolean)
        fun setAutonymTextColor(color: Int)
        fun setDriverAuditVisible(visible: Boolean)
        // colorRes is a colour resource id, unlike the colour value that setAutonymTextColor
        // takes.
        fun setDriverAuditStatus(text: String?, colorRes: Int)
        fun setStudentCertVisible(visible: Boolean)
        fun setStudentCertText(text: String?)
        fun setStudentCertInfo(title: String?, fontColor: String?, showValue: String?)
        // These three methods match Activity's own methods, so SetInfoActivity satisfies them
        // without overriding them.
        fun startActivityForResult(intent: Intent, requestCode: Int)
        fun setResult(resultCode: Int, data: Intent?)
        fun finish()
    }
}
