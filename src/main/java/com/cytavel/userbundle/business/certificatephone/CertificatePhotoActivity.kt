/*
 * Runs an identity-card photo upload screen: the user taps the front or back card area, passes a
 * camera permission check, picks camera or gallery in a popup, and the returned image path is
 * stored and previewed for that side. mCardType carries the tapped side (1 front, 2 back) from the
 * click, through the permission callback and popup, into onActivityResult, and it is kept across
 * instance-state saves. The submit button's enabled state is recomputed from mHasFrontPhoto &&
 * mHasBackPhoto whenever either flag changes. Identity info and submission go through the
 * presenter, which answers through the View callbacks here. Page views and button clicks are
 * reported to HiUBT.
 */
package com.cytavel.userbundle.business.certificatephone

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.majia.R
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.userbundle.business.certificatedoublelangphone.CertificateDoubleLangPhotoActivity
import com.cytavel.userbundle.business.certificatephone.listener.UserCameraPermissionListener
import com.cytavel.userbundle.business.certificatephone.listener.UserCameraPopListener
import com.cytavel.userbundle.business.certificatephone.presenter.CertificatePhotoPresenter
import com.cytavel.userbundle.business.certificatephone.presenter.CertificatePhotoPresenterImpl
import com.cytavel.userbundle.business.certificatephone.utils.ImageUtils
import com.cytavel.userbundle.business.certificatephone.utils.UserCameraPermission
import com.cytavel.userbundle.business.certificatephone.view.UserCameraPopup

/**
 * The presenter created in init gets this activity both as its context and as its View, and it
 * reports identity info, submit success and invalid photos back through the overridden callbacks.
 */
class CertificatePhotoActivity : BaseBackActivity(), UserCameraPermissionListener, CertificatePhotoPresenter.View {

    companion object {
        @JvmStatic
        fun launch(context: Context, bundle: Bundle? = null) {
            val intent = Intent(context, CertificatePhotoActivity::class.java)
            bundle?.let {
                intent.putExtras(it)
            }
            context.startActivity(intent)
        }
    }

    private var mCertificatePhotoPresenter: CertificatePhotoPresenter? = null

    /**
     * Gallery request code; onActivityResult tells it apart from 17 (camera path), 3 (submit
     * success) and 1001 (finish).
     */
    val mPickImageRequestCode = 18

    /**
     * Stays 0 until a card area is tapped. With 0, or any value other than 1 or 2, the popup title
     * is empty, and onImagePicked and resetPhotoState change nothing.
     */
    private var mCardType = 0
    private var mHasFrontPhoto = false
    private var mHasBackPhoto = false
    /**
     * Filled only by showIdentityInfo and forwarded to the double-language screen; it stays empty
     * if that callback has not run yet.
     */
    private var mRealName: String = ""
    private var mPersonalId: String = ""
    /**
     * Passed as-is to submitPhotos. The invalid callbacks clear the matching flag but leave the
     * path as it is.
     */
    private var mFrontPhotoPath: String = ""
    private var mBackPhotoPath: String = ""

    override fun getTopBarResid(): Int = R.id.top_bar

    override fun getContentView(): Int = R.layout.user_activity_certificate_picture

    /**
     * The presenter is created and registered before loadIdentityInfo, so its results have a view
     * to reach.
     */
    override fun init() {
        super.init()
        mCertificatePhotoPresenter = CertificatePhotoPresenterImpl(this, this)
        setPresenter(mCertificatePhotoPresenter)
        mCertificatePhotoPresenter?.loadIdentityInfo()

        updateDoubleLangHelp()

        trackPageView()

        findViewById<ImageView>(R.id.id_picture_people)?.let {
            ImageLoaderManager.loadImageByKey("https://resource.cdn.example/user_id_card_people.png", it)
        }

        findViewById<ImageView>(R.id.id_picture_nation)?.let {
            ImageLoaderManager.loadImageByKey("https://resource.cdn.example/user_id_card_nation.png", it)
        }

        // mCardType must be set before the permission check, because the grant callback and the
        // popup read it to choose the side. Tracking runs afterwards but still sees this side's
        // warning and edit markers as they were before the tap.
        findViewById<RelativeLayout>(R.id.id_card_people).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                mCardType = 1
                checkCameraPermission()
                trackFrontPhotoClick()
            }
        })

        findViewById<RelativeLayout>(R.id.id_card_nation).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                mCardType = 2
                checkCameraPermission()
                trackBackPhotoClick()
            }
        })

        // Sends whatever paths are stored, which may be empty strings if a side was never picked.
        findViewById<TextView>(R.id.autonym_confirm_tv).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                mCertificatePhotoPresenter?.submitPhotos(mFrontPhotoPath, mBackPhotoPath)
                trackSubmitClick()
            }
        })

        // The name and ID sent here are the values last stored by showIdentityInfo.
        val doubleLangHelpView = findViewById<ImageView>(R.id.id_double_lang_help)
        doubleLangHelpView?.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                trackQuestionMarkClick()
                val bundle = Bundle()
                bundle.putString("realName", mRealName)
                bundle.putString("personalId", mPersonalId)
                CertificateDoubleLangPhotoActivity.launch(this@CertificatePhotoActivity, bundle)
            }
        })
    }

    override fun isTintStatusBar(): Boolean = true

    /**
     * The info group is enabled when at least one value is non-empty. For example, realName ""
     * with personalId "123" enables it, and both empty disables it.
     */
    override fun showIdentityInfo(realName: String, personalId: String) {
        mRealName = realName
        mPersonalId = personalId
        findViewById<TextView>(R.id.upload_click_mid)?.text = realName
        findViewById<TextView>(R.id.id_card_number)?.text = personalId
        findViewById<Group>(R.id.id_card_infornation_group)?.isEnabled = !TextUtils.isEmpty(realName) || !TextUtils.isEmpty(personalId)
    }

    /**
     * Switches to the finished state. The submit button and edit markers are hidden and OK is
     * shown. The card areas lose their listeners so no new photo can be chosen, and OK closes the
     * screen.
     */
    override fun showSubmitSuccess() {
        findViewById<TextView>(R.id.upload_exprss)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.submit_success)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.upload_click)?.text = getString(R.string.person_autonym)
        findViewById<TextView>(R.id.upload_click_end)?.text = getString(R.string.personal_identity_information)
        findViewById<TextView>(R.id.autonym_confirm_tv)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.ok_tv)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.id_card_warm_tip)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.id_card_warm_tip_words)?.visibility = View.GONE
        findViewById<View>(R.id.id_nation_camera_edit)?.visibility = View.INVISIBLE
        findViewById<View>(R.id.id_picture_camera_edit)?.visibility = View.INVISIBLE
        findViewById<View>(R.id.id_picture_card_warning)?.visibility = View.GONE
        findViewById<View>(R.id.id_card_warning)?.visibility = View.GONE
        findViewById<ImageView>(R.id.id_double_lang_help)?.visibility = View.GONE
        findViewById<RelativeLayout>(R.id.id_card_people)?.setOnClickListener(null)
        findViewById<RelativeLayout>(R.id.id_card_nation)?.setOnClickListener(null)
        findViewById<TextView>(R.id.ok_tv)?.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                finish()
            }
        })
    }

    override fun onPermissionGranted() {
        showCameraPopup()
    }

    override fun onPermissionDenied() {
    }

    /**
     * Returns the front area to its warning state and clears the front flag, which disables
     * submit. The visible warning makes the next front tap count as a re-upload in
     * trackFrontPhotoClick.
     */
    override fun showFrontPhotoInvalid() {
        findViewById<Group>(R.id.id_card_people_group_bottom)?.visibility = View.GONE
        findViewById<ImageView>(R.id.id_picture_camera)?.visibility = View.VISIBLE
        findViewById<View>(R.id.id_picture_card_warning)?.visibility = View.VISIBLE
        findViewById<View>(R.id.id_picture_camera_edit)?.visibility = View.GONE

        mHasFrontPhoto = false
        findViewById<TextView>(R.id.autonym_confirm_tv)?.isEnabled = mHasFrontPhoto && mHasBackPhoto
    }

    /**
     * Mirrors showFrontPhotoInvalid for the back side, which has its own views and flag.
     */
    override fun showBackPhotoInvalid() {
        findViewById<Group>(R.id.id_card_nation_group_bottom)?.visibility = View.GONE
        findViewById<ImageView>(R.id.id_nation_camera)?.visibility = View.VISIBLE
        findViewById<View>(R.id.id_card_warning)?.visibility = View.VISIBLE
        findViewById<View>(R.id.id_nation_camera_edit)?.visibility = View.GONE

        mHasBackPhoto = false
        findViewById<TextView>(R.id.autonym_confirm_tv)?.isEnabled = mHasFrontPhoto && mHasBackPhoto
    }

    fun refreshView() {
    }

    /**
     * Any result other than RESULT_OK returns at once, so a cancelled camera or gallery leaves the
     * photo state unchanged. Codes 17 and 18 produce a path, 3 shows the success state, and 1001
     * closes the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        var imagePath: String? = null
        if (requestCode == 17) {
            imagePath = UserBackCameraActivity.getImagePath(data)
        } else if (requestCode == mPickImageRequestCode) {
            imagePath = resolveImagePath(data)
        } else if (requestCode == 3) {
            showSubmitSuccess()
        } else if (requestCode == 1001) {
            finish()
        }
        // Only the two image-producing codes reach the path handling. A null path from either one
        // resets the side named by mCardType.
        if (requestCode == 17 || requestCode == mPickImageRequestCode) {
            if (imagePath == null) {
                // No usable image path: mark the current side as invalid
                resetPhotoState()
            } else {
                onImagePicked(imagePath)
            }
        }
    }

    /**
     * Saving the tapped side means a result that arrives after the activity is recreated is still
     * applied to the correct card side.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("cardType", mCardType)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The current value is the fallback when the key is absent.
        mCardType = savedInstanceState.getInt("cardType", mCardType)
    }

    override fun onDestroy() {
        super.onDestroy()
        trackPageViewOut()
    }

    /**
     * Reads the "user_bilingual_certificate" flag from the "Platform" config module, with false as
     * the default. The help icon is shown only when the value equals true; any other value hides
     * it.
     */
    private fun updateDoubleLangHelp() {
        val accessor = ConfigCenterManager.requireInstance().getModuleAccessor("Platform")
        val isDoubleLangEnabled = accessor.getValue("user_bilingual_certificate", false)
        val doubleLangHelpView = findViewById<ImageView>(R.id.id_double_lang_help)
        doubleLangHelpView?.visibility = if (isDoubleLangEnabled == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * A new helper is made for each request, and its outcome arrives through onPermissionGranted
     * or onPermissionDenied on this activity.
     */
    private fun checkCameraPermission() {
        // 权限校验
        val mUserCameraPermission = UserCameraPermission(this, this)
        mUserCameraPermission.request()
    }

    /**
     * The title follows mCardType: the front tip for 1, the back tip for 2, and an empty title
     * otherwise. The camera path passes mCardType to UserBackCameraActivity.start.
     */
    private fun showCameraPopup() {
        val userCameraPopup = UserCameraPopup(this)
        val tipText = when (mCardType) {
            1 -> getString(R.string.user_camera_pop_front_tip)
            2 -> getString(R.string.user_camera_pop_back_tip)
            else -> ""
        }
        userCameraPopup.setTitle(tipText)
            .setUserCameraPopClickListener(object : UserCameraPopListener {
                override fun onAlbumClick() {
                    pickImageFromGallery()
                }

                override fun onCameraClick() {
                    UserBackCameraActivity.start(this@CertificatePhotoActivity, mCardType)
                }
            })
            .showPopupWindow()
    }

    /**
     * Asks for an image from external media storage. If starting the picker throws, for example
     * when no app handles ACTION_PICK, the exception is printed and no result comes back.
     */
    private fun pickImageFromGallery() {
        val pickIntent = Intent(Intent.ACTION_PICK)
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        try {
            startActivityForResult(pickIntent, mPickImageRequestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun resolveImagePath(data: Intent?): String? {
        var path: String? = null
        data?.let {
            val uri = it.data
            if (uri != null && ContentResolver.SCHEME_FILE == uri.scheme) {
                path = uri.path
            } else if (uri != null) {
                val cursor = contentResolver.query(uri, null, null, null, null)
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                        if (index != -1) {
                            path = cursor.getString(index)
                        }
                    }
                    cursor.close()
                }
            }
        }
        return path
    }

    /**
     * An empty path returns early without marking the side invalid. Example: with the front
     * already set, picking the back sets mHasBackPhoto, and true && true enables submit.
     */
    private fun onImagePicked(imagePath: String) {
        if (TextUtils.isEmpty(imagePath)) {
            return
        }
        if (mCardType == 1) {
            mHasFrontPhoto = true
            mFrontPhotoPath = imagePath
            showFrontPhoto(mFrontPhotoPath)
        } else if (mCardType == 2) {
            mHasBackPhoto = true
            mBackPhotoPath = imagePath
            showBackPhoto(mBackPhotoPath)
        }
        findViewById<TextView>(R.id.autonym_confirm_tv)?.isEnabled = mHasFrontPhoto && mHasBackPhoto
    }

    /**
     * The file is decoded through ImageUtils.decodeBitmap with 800 and 500 as arguments. After
     * that the warning is hidden and the edit marker shown, so the next front tap counts as a
     * modification.
     */
    private fun showFrontPhoto(path: String) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        val bitmap: Bitmap = ImageUtils.decodeBitmap(path, 800, 500)
        findViewById<ImageView>(R.id.id_picture_camera)?.setImageBitmap(bitmap)
        findViewById<Group>(R.id.id_card_people_group_bottom)?.visibility = View.GONE
        findViewById<ImageView>(R.id.id_picture_camera)?.visibility = View.VISIBLE
        findViewById<View>(R.id.id_picture_card_warning)?.visibility = View.GONE
        findViewById<View>(R.id.id_picture_camera_edit)?.visibility = View.VISIBLE
    }

    /**
     * Does the same as showFrontPhoto, using the back side's views.
     */
    private fun showBackPhoto(path: String) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        val bitmap: Bitmap = ImageUtils.decodeBitmap(path, 800, 500)
        findViewById<ImageView>(R.id.id_nation_camera)?.setImageBitmap(bitmap)
        findViewById<Group>(R.id.id_card_nation_group_bottom)?.visibility = View.GONE
        findViewById<ImageView>(R.id.id_nation_camera)?.visibility = View.VISIBLE
        findViewById<View>(R.id.id_card_warning)?.visibility = View.GONE
        findViewById<View>(R.id.id_nation_camera_edit)?.visibility = View.VISIBLE
    }

    /**
     * A card type of 0 matches neither branch and leaves both sides unchanged.
     */
    private fun resetPhotoState() {
        if (mCardType == 1) {
            showFrontPhotoInvalid()
        } else if (mCardType == 2) {
            showBackPhotoInvalid()
        }
    }

    /**
     * It is sent from init and paired with trackPageViewOut in onDestroy under the same page id.
     */
    private fun trackPageView() {
        val event = PageViewEvent("usr", "usr_upload_ID_photo")
        HiUBT.getInstance().track(event)
    }

    private fun trackPageViewOut() {
        val event = PageViewOutEvent("usr", "usr_upload_ID_photo")
        HiUBT.getInstance().track(event)
    }

    /**
     * Classifies the front tap from the views' current visibility. A visible warning counts as a
     * re-upload and stops there. Otherwise a visible edit marker counts as a modification, and
     * neither counts as a first portrait upload.
     */
    private fun trackFrontPhotoClick() {
        val frontHasWarning = findViewById<View>(R.id.id_picture_card_warning)?.visibility == View.VISIBLE
        if (frontHasWarning) {
            trackReUploadClick()
            return
        }
        val frontHasEdit = findViewById<View>(R.id.id_picture_camera_edit)?.visibility == View.VISIBLE
        if (frontHasEdit) {
            trackModifyPhotoClick()
        } else {
            val uploadFrontBtnEvent = ClickButtonEvent("usr", "usr_upload_ID_photo", "usr_upload_portrait")
            HiUBT.getInstance().track(uploadFrontBtnEvent)
        }
    }

    /**
     * Uses the same classification as trackFrontPhotoClick, but with the back side's views and the
     * emblem id for a first upload.
     */
    private fun trackBackPhotoClick() {
        val backHasWarning = findViewById<View>(R.id.id_card_warning)?.visibility == View.VISIBLE
        if (backHasWarning) {
            trackReUploadClick()
            return
        }
        val backHasEdit = findViewById<View>(R.id.id_nation_camera_edit)?.visibility == View.VISIBLE
        if (backHasEdit) {
            trackModifyPhotoClick()
        } else {
            val uploadBackBtnEvent = ClickButtonEvent("usr", "usr_upload_ID_photo", "usr_upload_emblem")
            HiUBT.getInstance().track(uploadBackBtnEvent)
        }
    }

    /**
     * Shared by both sides; because the event carries only a button id, a front modification and a
     * back modification look the same.
     */
    private fun trackModifyPhotoClick() {
        val modifyPhotoBtnEvent = ClickButtonEvent("usr", "usr_upload_ID_photo", "usr_modify_photo")
        HiUBT.getInstance().track(modifyPhotoBtnEvent)
    }

    /**
     * Also shared by both sides, and sent instead of the per-side event whenever that side's
     * warning is showing.
     */
    private fun trackReUploadClick() {
        val reUploadBtnEvent = ClickButtonEvent("usr", "usr_upload_ID_photo", "usr_re_upload")
        HiUBT.getInstance().track(reUploadBtnEvent)
    }

    private fun trackQuestionMarkClick() {
        val questionMarkBtnEvent = ClickButtonEvent("usr", "usr_upload_ID_photo", "usr_question_mark")
        HiUBT.getInstance().track(questionMarkBtnEvent)
    }

    private fun trackSubmitClick() {
        val submitBtnEvent = ClickButtonEvent("usr", "usr_upload_ID_photo", "usr_ID_photo_submit")
        HiUBT.getInstance().track(submitBtnEvent)
    }
}
