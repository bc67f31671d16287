/*
 * Presenter for the suggestion screen. It tracks the chosen business type and the checked tags,
 * fills the view with labels and a business name, and submits the suggestion. restoreBusiness or
 * onBusinessSelected sets businessType, and onTagChecked fills selectedTags. commitSuggestion then
 * uploads each image, stops if any upload gave no URL, and posts the request. On success a dialog
 * appears, and its button broadcasts the result and finishes the view.
 */
package com.cytavel.userbundle.business.feedback.presenter

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.bundlelibrary.util.Base64
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.majia.R
import com.cytavel.networking.http.core.KotlinExtensions
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.userbundle.business.feedback.model.FeedBackService
import com.cytavel.userbundle.business.feedback.model.api.FeedBackNewRequest
import com.cytavel.userbundle.business.feedback.model.api.FeedbackUploadRequest
import com.cytavel.userbundle.business.feedback.model.api.GetBusinessDetail
import com.cytavel.userbundle.business.feedback.model.entity.BizEntity
import com.cytavel.userbundle.business.feedback.model.entity.UploadResult
import com.cytavel.userbundle.net.UserNetClient

import kotlinx.coroutines.launch

class SuggestionPresenterImpl(context: Context, view: SuggestionPresenter.View) :
    AbstractMustLoginPresenter(context, view),
    SuggestionPresenter {

    var view: SuggestionPresenter.View = view
    private val selectedTags: MutableSet<String> = mutableSetOf()
    /**
     * Stays -1 until restoreBusiness or a different onBusinessSelected sets it, and
     * commitSuggestion sends whatever value is current.
     */
    private var businessType: Int = -1

    /**
     * 查询业务详情
     */
    private fun getBusinessDetail(businessType: Int) {
        coroutine.launch {
            view.showLoading()
            val callImpl =
                UserNetClient.of.create(FeedBackService::class.java).getBusinessDetail(GetBusinessDetail(businessType))
            val result = KotlinExtensions.await(callImpl, this@SuggestionPresenterImpl)
            // The view is updated only on success. A payload that is null or not a BizEntity gives
            // an empty label list and a blank name.
            if (result.isSuccess) {
                view.hideLoading()
                view.showLabels(((result.data as? BizEntity)?.commonType ?: emptyList<String>()).toMutableList())
                view.showBusinessName((result.data as? BizEntity)?.name ?: "")
            }
        }
    }

    override fun onSwitchBusiness() {
        view.startSelectBusiness(businessType)
        HiUBT.getInstance().event(ClickButtonEvent("平台", "APP_我有建议_内容页", "APP_切换业务"))
    }

    override fun onBusinessSelected(businessType: Int, name: String, list: ArrayList<String>?) {
        // Picking the same business again keeps the checked tags and labels. A different one
        // clears the tags, since they came from the old label set.
        if (this.businessType == businessType) {
            return
        }
        this.businessType = businessType
        selectedTags.clear()
        view.showBusinessName(name)
        view.showLabels((list ?: emptyList<String>()).toMutableList())
    }

    override fun restoreBusiness(
        businessType: Int,
        businessName: String,
        list: ArrayList<String>?,
        content: String?
    ) {
        this.businessType = businessType
        // A non-empty list is shown directly. A null or empty list fetches the business detail
        // instead, which also supplies the name, so businessName is ignored on that path.
        if (list.isNullOrEmpty()) {
            getBusinessDetail(businessType)
        } else {
            view.showLabels(list)
            view.showBusinessName(businessName)
        }
        // content is treated as an image and handed to the view's image list.
        if (!content.isNullOrEmpty()) {
            view.addImage(content)
        }
    }

    override fun commitSuggestion(input: String, imageUrls: List<String>?) {
        HiUBT.getInstance().event(ClickButtonEvent("平台", "APP_我有建议_内容页", "APP_提交建议"))
        // Input under four characters, such as "ok!" with three, only shows the limit message and
        // sends nothing.
        if (input.length < 4) {
            view.showMessage(
                getString(R.string.user_str_suggest_input_limit_text)
            )
        } else {
            coroutine.launch {
                view.showLoading()
                val uplodFiles = arrayListOf<String>()
                // 服务器返回地址
                imageUrls.orEmpty().forEach {
                    // Images are encoded with Base64.encodeImage(it, 800) and uploaded one after
                    // another. A failed upload or a null url is skipped and does not stop the
                    // loop.
                    val callImpl =
                        UserNetClient.of.create(FeedBackService::class.java)
                            .uploadImg(FeedbackUploadRequest(Base64.encodeImage(it, 800)))
                    val result = KotlinExtensions.await(callImpl)
                    if (result.isSuccess) {
                        val url = (result.data as? UploadResult)?.url
                        if (url != null) {
                            uplodFiles.add(url)
                        }
                    }
                }

                // Compares URLs gained with images given. For example, 3 images with 2 URLs gives
                // 2 < 3, so the submit stops. Null imageUrls compares against 0 and never stops
                // it.
                if (uplodFiles.size < imageUrls?.size ?: 0) {
                    view.hideLoading()
                    view.showMessage("图片上传失败，请重新提交")
                    return@launch
                }

                val request = FeedBackNewRequest()
                request.businessType = businessType
                // mutableSetOf keeps insertion order, so tags checked as "A" then "B" become
                // "A,B". An empty set sends "".
                request.contentTag = if (selectedTags.isEmpty()) "" else selectedTags.joinToString(",")
                request.content = input
                uplodFiles.forEach {
                    request.imageUrls.add(it)
                }

                val callImpl =
                    UserNetClient.of.create(FeedBackService::class.java).postAdvice(request)
                val result = KotlinExtensions.await(callImpl, this@SuggestionPresenterImpl)
                // Loading is hidden and the dialog shown only when the post succeeds.
                if (result.isSuccess) {
                    view.hideLoading()
                    showSuccessDialog()
                }
            }
        }
    }

    private fun showSuccessDialog() {
        HiUBT.getInstance().event(PageViewEvent("平台", "APP_我有建议_完成弹窗"))
        val builder = HMUIDialogHelper.Builder01(context)
        builder.setMessage(context.getString(R.string.user_str_tks_for_feed_back))
            .setTitle(context.getString(R.string.user_str_feed_back_success_content))
        val buttonParams = IDialogContentProvider.ButtonParams()
        buttonParams.setType(0)
        buttonParams.setCancelable(true)
        buttonParams.text = getString(R.string.confirm)
        buttonParams.setOnButtonClickListener {
            // The confirm button sends the local "action.commit.suggest.success" broadcast before
            // finishing the screens.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("action.commit.suggest.success"))
            view.finishAll()
        }
        builder.setButton(buttonParams)
        val dialog = builder.build()
        // With both cancel paths off, back presses and outside touches cannot close the dialog, so
        // its button is the way out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun onTagChecked(tag: String, isSelected: Boolean) {
        if (isSelected) {
            // Because this is a set, checking a tag twice keeps one entry, and removing an
            // unchecked tag does nothing.
            selectedTags.add(tag)
        } else {
            selectedTags.remove(tag)
        }
    }

}
