/*
 * Lets the user supply a front and a back identity-card photo, from a camera screen or the system
 * image picker, shows each on its card, and then drives the presenter's check and submit steps. A
 * card tap stores the side in photoType and requests camera permission. On grant, a popup starts
 * the chosen activity for result, and onActivityResult routes the returned path by photoType into
 * the front or back slot. The confirm button's enabled state tracks whether both slots are filled,
 * and it hands both paths to the presenter. The View callbacks showSuccessPage and
 * submitPhotoSuccess lock both cards; the first wires a next button that submits the given result,
 * and the second an ok button that finishes with RESULT_OK.
 */
package com.cytavel.userbundle.business.certificatedoublelangphone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.majia.R
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.userbundle.business.certificatedoublelangphone.presenter.CertificateDoubleLangPhotoPresenter
import com.cytavel.userbundle.business.certificatedoublelangphone.presenter.CertificateDoubleLangPhotoPresenterImpl
import com.cytavel.userbundle.business.certificatephone.UserBackCameraActivity
import com.cytavel.userbundle.business.certificatephone.datasource.UserCertificatePhotoIdResult
import com.cytavel.userbundle.business.certificatephone.listener.UserCameraPermissionListener
import com.cytavel.userbundle.business.certificatephone.listener.UserCameraPopListener
import com.cytavel.userbundle.business.certificatephone.utils.ImageUtils
import com.cytavel.userbundle.business.certificatephone.utils.UserCameraPermission
import com.cytavel.userbundle.business.certificatephone.view.UserCameraPopup

import kotlin.jvm.JvmStatic

/**
 * Acts as the presenter's View and as the camera-permission listener; onPermissionGranted is the
 * only way the photo popup is opened.
 */
class CertificateDoubleLangPhotoActivity : BaseBackActivity(), CertificateDoubleLangPhotoPresenter.View, UserCameraPermissionListener {

    /**
     * Nullable because it is assigned in init, so every call goes through a safe call.
     */
    private var presenter: CertificateDoubleLangPhotoPresenter? = null

    /** 1 = 人像面 (front), 2 = 国徽面 (back) */
    private var photoType = 0

    /**
     * Set when a path lands in a slot and cleared by resetCurrentCard; after each change the
     * confirm button is re-enabled only if both flags are true.
     */
    private var frontUploaded = false
    private var backUploaded = false

    private var realName = ""
    private var personalId = ""

    /**
     * Passed unchanged to doCheckSihCertifyState; resetCurrentCard clears the flag but leaves the
     * old path here until the next pick overwrites it.
     */
    private var frontPhotoPath = ""
    private var backPhotoPath = ""

    /**
     * Request code for the system picker, matched in onActivityResult next to code 17, whose
     * result is read through UserBackCameraActivity.getImagePath.
     */
    val REQUEST_CODE_PICK_IMAGE = 18

    companion object {
        /**
         * Request code used by launch; in this class RESULT_OK is set only from the ok button
         * wired in submitPhotoSuccess.
         */
        const val REQUEST_CODE_START = 1001

        /**
         * Extra keys read in init; a missing extra becomes an empty string.
         */
        const val KEY_REAL_NAME = "realName"
        const val KEY_PERSONAL_ID = "personalId"

        @JvmStatic
        fun launch(context: Activity, bundle: Bundle? = null) {
            val intent = Intent(context, CertificateDoubleLangPhotoActivity::class.java)
            bundle?.let {
                intent.putExtras(it)
            }
            context.startActivityForResult(intent, REQUEST_CODE_START)
        }
    }

    override fun getContentView(): Int = R.layout.user_activity_certificate_double_lang_picture

    override fun getTopBarResid(): Int = R.id.top_bar

    /**
     * Binds the presenter before any click listener can call it, and each card click sets
     * photoType before asking for permission, because the popup title, the camera start and the
     * result routing all read it later.
     */
    override fun init() {
        super.init()
        trackPageView()

        val photoPresenter = CertificateDoubleLangPhotoPresenterImpl(this, this)
        presenter = photoPresenter
        // Kept both here and in the base class through setPresenter.
        setPresenter(photoPresenter)

        realName = intent.getStringExtra(KEY_REAL_NAME).orEmpty()
        personalId = intent.getStringExtra(KEY_PERSONAL_ID).orEmpty()
        showIdentityInfo()

        findViewById<ImageView>(R.id.id_picture_people)?.let {
            ImageLoaderManager.loadImageByKey("https://images.example/user_id_card_people.png", it)
        }
        findViewById<ImageView>(R.id.id_picture_nation)?.let {
            ImageLoaderManager.loadImageByKey("https://images.example/user_id_card_nation.png", it)
        }

        findViewById<RelativeLayout>(R.id.id_card_people).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                photoType = 1
                requestCameraPermission()
                trackPeopleUploadClick()
            }
        })

        findViewById<RelativeLayout>(R.id.id_card_nation).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                photoType = 2
                requestCameraPermission()
                trackNationUploadClick()
            }
        })

        // onImagePicked and resetCurrentCard keep this button enabled exactly when frontUploaded
        // && backUploaded, so both paths are normally set when it fires.
        findViewById<TextView>(R.id.autonym_confirm_tv).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                presenter?.doCheckSihCertifyState(frontPhotoPath, backPhotoPath)
                trackSubmitClick()
            }
        })
    }

    override fun isTintStatusBar(): Boolean = true

    override fun onEmptyStep() {

    }

    /**
     * The info group is enabled when at least one value is non-empty; for example, a name of "A"
     * with an empty id still enables it.
     */
    private fun showIdentityInfo() {
        findViewById<TextView>(R.id.upload_click_mid)?.text = realName
        findViewById<TextView>(R.id.id_card_number)?.text = personalId
        findViewById<Group>(R.id.id_card_infornation_group)?.run {
            isEnabled = realName.isNotEmpty() || personalId.isNotEmpty()
        }
    }

    /**
     * The grant comes back through onPermissionGranted, which opens the photo popup for the
     * current photoType.
     */
    private fun requestCameraPermission() {
        UserCameraPermission(this, this).request()
    }

    override fun onPermissionGranted() {
        showPhotoPopup()
    }

    fun showErrorMessage() {
    }

    /**
     * A non-OK result, such as a cancelled picker, returns without touching either card.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Only codes 17 and REQUEST_CODE_PICK_IMAGE yield a path; other request codes are ignored
        // by the check below.
        val imgPath = when (requestCode) {
            17 -> UserBackCameraActivity.getImagePath(data)
            REQUEST_CODE_PICK_IMAGE -> resolveImagePath(data)
            else -> ""
        }
        if (requestCode == 17 || requestCode == REQUEST_CODE_PICK_IMAGE) {
            // A null path resets the current side, while an empty string is ignored inside
            // onImagePicked.
            if (imgPath != null) {
                onImagePicked(imgPath)
            } else {
                resetCurrentCard()
            }
        }
    }

    /**
     * photoType is saved because the activity can be recreated while the camera or picker is in
     * front, and onActivityResult needs it to pick the side.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("photoType", photoType)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Keeps the current value when the key is absent.
        photoType = savedInstanceState.getInt("photoType", photoType)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the page-view event sent at the start of init.
        trackPageViewOut()
    }

    /**
     * Final state: swaps texts and buttons, hides tips and edit icons, and removes the card
     * listeners so photos can no longer be changed; the ok button then returns RESULT_OK to the
     * launcher.
     */
    override fun submitPhotoSuccess() {
        findViewById<TextView>(R.id.upload_exprss)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.submit_success)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.upload_click)?.text = getString(R.string.person_autonym)
        findViewById<TextView>(R.id.upload_click_end)?.text = getString(R.string.personal_identity_information)
        findViewById<TextView>(R.id.autonym_confirm_tv)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.next_tv)?.visibility = View.GONE
        findViewById<TextView>(R.id.ok_tv)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.id_card_warm_tip)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.id_card_warm_tip_words)?.visibility = View.GONE
        findViewById<View>(R.id.id_nation_camera_edit)?.visibility = View.INVISIBLE
        findViewById<View>(R.id.id_picture_camera_edit)?.visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.id_card_people)?.setOnClickListener(null)
        findViewById<RelativeLayout>(R.id.id_card_nation)?.setOnClickListener(null)
        findViewById<TextView>(R.id.ok_tv)?.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    /**
     * Locks both cards and shows the next button; the result captured here is what that button
     * passes to submitCertificatePhoto, so a later call replaces it.
     */
    override fun showSuccessPage(data: UserCertificatePhotoIdResult?) {
        findViewById<TextView>(R.id.autonym_confirm_tv)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.next_tv)?.visibility = View.VISIBLE
        findViewById<View>(R.id.id_nation_camera_edit)?.visibility = View.INVISIBLE
        findViewById<View>(R.id.id_picture_camera_edit)?.visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.id_card_people)?.setOnClickListener(null)
        findViewById<RelativeLayout>(R.id.id_card_nation)?.setOnClickListener(null)
        findViewById<TextView>(R.id.next_tv)?.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                presenter?.submitCertificatePhoto(data)
            }
        })
    }

    /**
     * Resolve the image file path from the gallery/system picker intent.
     * Supports both file:// URIs and content:// URIs via ContentResolver.
     */
    private fun resolveImagePath(data: Intent?): String? {
        // A null intent or URI gives null, which onActivityResult turns into a reset of the
        // current card.
        data ?: return null
        val uri = data.data ?: return null
        // File URIs carry the path directly, with no query.
        if ("file" == uri.scheme) {
            return uri.path
        }
        // For other schemes the first row's DATA column is read; a null cursor, an empty result or
        // a missing column leaves path null.
        val cursor = contentResolver.query(uri, null, null, null, null) ?: return null
        var path: String? = null
        if (cursor.moveToFirst()) {
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            if (idx != -1) {
                path = cursor.getString(idx)
            }
        }
        cursor.close()
        return path
    }

    /**
     * With photoType 0, before any card tap, nothing is stored but the button is still recomputed.
     * For example, with front set and back not, it stays disabled; a back pick makes both true and
     * enables it.
     */
    private fun onImagePicked(imgPath: String) {
        if (TextUtils.isEmpty(imgPath)) {
            return
        }
        when (photoType) {
            1 -> {
                frontUploaded = true
                frontPhotoPath = imgPath
                showPeopleImage(imgPath)
            }
            2 -> {
                backUploaded = true
                backPhotoPath = imgPath
                showNationImage(imgPath)
            }
        }
        findViewById<TextView>(R.id.autonym_confirm_tv)?.isEnabled = frontUploaded && backUploaded
    }

    /**
     * Decodes through ImageUtils.decodeBitmap, then hides the empty-state group and shows the
     * image with its edit icon; that icon's visibility later decides which tracking event a tap
     * sends.
     */
    private fun showPeopleImage(imgPath: String) {
        if (TextUtils.isEmpty(imgPath)) {
            return
        }
        val bitmap = ImageUtils.decodeBitmap(imgPath, 800, 500)
        findViewById<ImageView>(R.id.id_picture_camera)?.setImageBitmap(bitmap)
        findViewById<Group>(R.id.id_card_people_group_bottom)?.visibility = View.GONE
        findViewById<ImageView>(R.id.id_picture_camera)?.visibility = View.VISIBLE
        findViewById<View>(R.id.id_picture_camera_edit)?.visibility = View.VISIBLE
    }

    /**
     * Mirrors showPeopleImage for the back-side views.
     */
    private fun showNationImage(imgPath: String) {
        if (TextUtils.isEmpty(imgPath)) {
            return
        }
        val bitmap = ImageUtils.decodeBitmap(imgPath, 800, 500)
        findViewById<ImageView>(R.id.id_nation_camera)?.setImageBitmap(bitmap)
        findViewById<Group>(R.id.id_card_nation_group_bottom)?.visibility = View.GONE
        findViewById<ImageView>(R.id.id_nation_camera)?.visibility = View.VISIBLE
        findViewById<View>(R.id.id_nation_camera_edit)?.visibility = View.VISIBLE
    }

    /**
     * Called from the camera popup's photo option.
     * Launches the system image picker.
     */
    private fun openGallery() {
        // Limited to images in external media storage; if no activity can handle it, the exception
        // is printed and the tap has no effect.
        val pickIntent = Intent(Intent.ACTION_PICK)
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        try {
            startActivityForResult(pickIntent, REQUEST_CODE_PICK_IMAGE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showPhotoPopup() {
        // With photoType 0 the popup title is empty.
        val popupTitle = when (photoType) {
            1 -> getString(R.string.user_camera_pop_front_tip)
            2 -> getString(R.string.user_camera_pop_back_tip)
            else -> ""
        }
        val popup = UserCameraPopup(this)
        popup.setTitle(popupTitle)
            .setUserCameraPopClickListener(object : UserCameraPopListener {
                override fun onCameraClick() {
                    // The side is passed to the camera screen, and its path is read back in the
                    // code-17 branch of onActivityResult.
                    UserBackCameraActivity.start(this@CertificateDoubleLangPhotoActivity, photoType)
                }

                override fun onAlbumClick() {
                    openGallery()
                }
            })
            .showPopupWindow()
    }

    /**
     * Restores the empty-state view for the current side and clears its flag, so confirm is
     * disabled again.
     */
    private fun resetCurrentCard() {
        when (photoType) {
            1 -> {
                findViewById<Group>(R.id.id_card_people_group_bottom)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.id_picture_camera)?.visibility = View.GONE
                findViewById<View>(R.id.id_picture_camera_edit)?.visibility = View.GONE
                frontUploaded = false
                findViewById<TextView>(R.id.autonym_confirm_tv)?.isEnabled = frontUploaded && backUploaded
            }
            2 -> {
                findViewById<Group>(R.id.id_card_nation_group_bottom)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.id_nation_camera)?.visibility = View.GONE
                findViewById<View>(R.id.id_nation_camera_edit)?.visibility = View.GONE
                backUploaded = false
                findViewById<TextView>(R.id.autonym_confirm_tv)?.isEnabled = frontUploaded && backUploaded
            }
        }
    }

    /**
     * Each tracking helper builds an event with the same two leading fields and posts it to the
     * tracker singleton.
     */
    private fun trackPageView() {
        val event = PageViewEvent("usr", "usr_dual_documents")
        HiUBT.getInstance().event(event)
    }

    private fun trackPageViewOut() {
        val event = PageViewOutEvent("usr", "usr_dual_documents")
        HiUBT.getInstance().event(event)
    }

    private fun trackModifyClick() {
        val event = ClickButtonEvent("usr", "usr_dual_documents", "usr_modify_dual_documents")
        HiUBT.getInstance().event(event)
    }

    private fun trackPeopleUploadClick() {
        // A GONE edit icon means no front photo is shown yet, so the tap counts as a first upload;
        // otherwise it is sent as a modify event.
        if (findViewById<View>(R.id.id_picture_camera_edit)?.visibility == View.GONE) {
            val event = ClickButtonEvent("usr", "usr_dual_documents", "usr_upload_portrait_dual_documents")
            HiUBT.getInstance().event(event)
        } else {
            trackModifyClick()
        }
    }

    private fun trackNationUploadClick() {
        // Same rule as trackPeopleUploadClick, using the back side's edit icon.
        if (findViewById<View>(R.id.id_nation_camera_edit)?.visibility == View.GONE) {
            val event = ClickButtonEvent("usr", "usr_dual_documents", "usr_upload_emblem_dual_documents")
            HiUBT.getInstance().event(event)
        } else {
            trackModifyClick()
        }
    }

    /**
     * Sent on every confirm tap, whatever the presenter's check later decides.
     */
    private fun trackSubmitClick() {
        val event = ClickButtonEvent("usr", "usr_dual_documents", "usr_dual_documents_submit")
        HiUBT.getInstance().event(event)
    }
}
