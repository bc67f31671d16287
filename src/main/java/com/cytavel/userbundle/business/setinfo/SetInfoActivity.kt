/*
 * Shows the personal-info screen and hands every tap, back press and activity result to
 * SetInfoPresenterImpl. The presenter calls back through the View methods here to fill the rows.
 * The activity keeps no state of its own beyond the presenter reference.
 */
package com.cytavel.userbundle.business.setinfo

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.setinfo.presenter.SetInfoPresenter
import com.cytavel.userbundle.business.setinfo.presenter.SetInfoPresenterImpl
import kotlinx.android.synthetic.main.user_activity_set_info.*

/** The personal-info screen (route personCenter/myInfo); "mineInfo" may carry the profile already loaded. */
class SetInfoActivity : BaseBackActivity(), SetInfoPresenter.View {

    // Set in init; a call before init throws.
    private lateinit var presenter: SetInfoPresenter

    override fun getContentView(): Int = R.layout.user_activity_set_info

    override fun init() {
        super.init()
        // Created first, because the click listeners and initData below all go through it.
        presenter = SetInfoPresenterImpl(this, this)
        setPresenter(presenter)
        headImgIv.setOnClickListener { presenter.showUserCameraPopup() }
        nickNameTv.setOnClickListener { presenter.onNicknameClicked() }
        autonymTv.setOnClickListener { presenter.onAutonymClicked() }
        driverAuditLlt.setOnClickListener { presenter.onDriverRegisterClicked() }
        studentCertLlt.setOnClickListener { presenter.onStudentRegisterClicked() }
        drivingLicenseTv.setOnClickListener { presenter.onDrivingLicenseClicked() }
        presenter.initData()
    }

    // Both the toolbar back and the system back go through the presenter, which may set a result
    // before finishing; super.onBackPressed is never called.
    override fun onLeftAction() = presenter.finishWithResult()

    override fun onBackPressed() = presenter.finishWithResult()

    // Results are forwarded after super, for the requests the presenter starts with
    // startActivityForResult.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun setHeadImage(drawable: Drawable?) = headImgIv.setImageDrawable(drawable)

    override fun setHeadImageRes(resId: Int) = headImgIv.setImageResource(resId)

    override fun setNickName(nickName: String?) {
        nickNameTv.text = nickName
    }

    override fun setCreateDate(createDate: String?) {
        createDateTv.text = createDate
    }

    override fun setAutonymText(text: String?) {
        autonymTv.text = text
    }

    override fun setAutonymEnabled(enabled: Boolean) {
        autonymTv.isEnabled = enabled
    }

    // Takes a colour value, whereas setDriverAuditStatus takes a colour resource id that it
    // resolves through ContextCompat.
    override fun setAutonymTextColor(color: Int) = autonymTv.setTextColor(color)

    override fun setDriverAuditVisible(visible: Boolean) {
        driverAuditLlt.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setDriverAuditStatus(text: String?, colorRes: Int) {
        driverAuditTv.text = text
        driverAuditTv.setTextColor(ContextCompat.getColor(this, colorRes))
    }

    override fun setStudentCertVisible(visible: Boolean) {
        studentCertLlt.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // Writes the same TextView as setStudentCertInfo's showValue, so whichever of the two runs
    // last wins.
    override fun setStudentCertText(text: String?) {
        studentCertTv.text = text
    }

    override fun setStudentCertInfo(title: String?, fontColor: String?, showValue: String?) {
        studentCertTitleTv.text = title
        studentCertTv.text = showValue
        // fontColor must be a string that Color.parseColor accepts, such as "#RRGGBB"; null or any
        // other text throws.
        studentCertTv.setTextColor(Color.parseColor(fontColor))
    }
}
