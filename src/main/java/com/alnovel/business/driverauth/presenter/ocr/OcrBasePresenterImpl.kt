/*
 * Runs a step-by-step OCR capture flow: onParamsReceived fills actionManager with steps, and each
 * step becomes actionModel, which gets its own IOcrHandle and background through applyModelToView.
 * The user captures or picks an image, which arrives in onActivityResult; confirm uploads it and
 * onUploadSuccess passes the URL to the handle's parse. A successful parse stores the result and
 * moves to the next step, or returns a JSON payload to the caller and closes the page. Parse
 * failures are counted, and the third one is turned into a timeout result that goes down the
 * success path. onParamsReceived must run before the other calls, because they all act on
 * actionModel and ocrHandle.
 */
package com.alnovel.business.driverauth.presenter.ocr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.publicbundle.utils.JsonUtils
import com.alnovel.business.driverauth.handle.BackgroundHandle
import com.alnovel.business.driverauth.handle.IOcrHandle
import com.alnovel.business.driverauth.handle.OcrActionManager
import com.alnovel.business.driverauth.model.OcrActionModel
import com.alnovel.business.driverauth.model.OcrPareParams
import com.alnovel.business.hybrid.model.OcrModelConfig
import com.alnovel.business.hybrid.model.OcrParseParam
import com.alnovel.business.repo.api.AuthApi
import com.cytavel.ocr.model.res.ImageUploadRes
import com.alnovel.business.repo.model.ocr.OcrResult
import com.alnovel.business.repo.model.ocr.OcrResults
import com.alnovel.business.repo.model.ocr.OcrTimesOutResult
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import java.util.ArrayList
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST", "TYPE_INFERENCE_ONLY_INPUT_TYPES_WARNING", "TYPE_INFERENCE_EXPECTED_TYPE_MISMATCH_WARNING")
open class OcrBasePresenterImpl(context: Context, val view: OcrPresenter.View) :
    AbstractMustLoginPresenter(context, view as ErrorMessageView), OcrPresenter {

    /**
     * Status values sent to the view; setStatus is also called with the literals 0, 2 and 4.
     */
    companion object {
        const val STATUS_EDITING = 1
        const val STATUS_UPLOADING = 3
        const val STATUS_DONE = 5

        const val PHOTO_OCR_TYPE = 101
        const val VIDEO_OCR_TYPE = 102

        const val MAX_TIMES = 9

        const val UPLOAD_BIZ_TYPE = 12

        const val DELAY_MS = 800
        const val DELAY_MILLIS = 800L
    }

    // ---OCR处理逻辑开始--- //
    private var callbackId: String? = null
    /**
     * The step being worked on; fetchActionModel and restoreOcrState replace it, and it becomes
     * null once the manager has no steps left.
     */
    var actionModel: OcrActionModel? = null
    var parseParam: OcrParseParam? = null
    var actionManager = OcrActionManager()

    var ocrHandle: IOcrHandle? = null //OCR处理对象
    private var modelConfig: OcrModelConfig? = null //OCR配置

    val backgroundHandle by lazy {
        BackgroundHandle()
    }

    /**
     * Counts parse failures across steps; only checkAnalyzeTimeout resets it, after the third
     * failure.
     */
    private var failedCount = 0


    protected var currentKey: String? = null


    /**
     * Joins the lines with newlines, strips the angle brackets and colours each bracketed section
     * with the current scene's colour. For "a<bc>d<e>" the text becomes "abcde": the first match
     * (1..5, count 0) spans 1..3 ("bc"), and the second (6..9, count 1) spans 4..5 ("e").
     */
    private fun buildHighlightedText(list: MutableList<String>?): CharSequence {
        val spanableInfo = SpannableStringBuilder("")

        list?.forEachIndexed { index: Int, i: String ->
            val pattern = Pattern.compile("<.*?>")
            val matcher = pattern.matcher(i)

            var spanInfo = SpannableStringBuilder(i.replace("<", "").replace(">", ""))


            var start = 0
            var end = 0
            var count = 0
            while (matcher.find()) {
                start = matcher.start()
                end = matcher.end()

                // 去掉尖括号后，每个已处理的标记使后续位置前移两个字符
                spanInfo.setSpan(
                    ForegroundColorSpan(
                        context.resources.getColor(
                            backgroundHandle.createBackgroundInfo(actionModel?.getMBizScene())
                                .color
                        )
                    ), start - count * 2, end - ++count * 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )


            }
            if (index < list.size - 1) {
                spanInfo.append("\n")
            }
            spanableInfo.append(spanInfo)

        }
        return spanableInfo;
    }

    /**
     * Marks the step done, stamps the result with the step's ocr type and image source, then
     * either advances or ends the page.
     */
    private suspend fun handleParseSuccess(result: OcrResult?) {
        setStatus(STATUS_DONE)
        result?.let {
            it.setOcrType(actionModel?.let { model ->
                model.getConfig()?.ocrType?.toString()
            });
        }
        result?.let {
            it.setImageSourceType(actionModel?.getFromType())
        }
        actionModel?.setOcrResult(result)
        // fetchActionModel already moves actionModel to the next step here, so after the last step
        // actionModel is null when the result is built.
        if (fetchActionModel() != null) {
            view.refreshView()
            return //说明还有下一个操作
        }

        view.setResult(
            Activity.RESULT_OK,
            Intent().apply {
                putExtra("key_callback_id", callbackId)

                // With no parseParam the payload is null, so only the callback id is returned.
                buildResultPayload()?.let {
                    putExtra("key_scan_code_result", JsonUtils.toJson(it))
                }

            }
        )
        // Keeps the done status on screen briefly before the page closes.
        delay(DELAY_MILLIS)
        view.finish()
    }


    /**
     * Returns true only when a timeout result was submitted. An empty URL or a video step returns
     * false without counting; the first and second failures return false, and the third submits
     * the timeout result and resets the count.
     */
    private suspend fun checkAnalyzeTimeout(mImgUrl: String?): Boolean {
        if (TextUtils.isEmpty(mImgUrl) || isVideoOcr()) {
            return false
        }
        failedCount++
        if (failedCount < 3) {
            return false
        }
        submitTimeoutResult(mImgUrl!!)
        failedCount = 0
        return true
    }

    /**
     * Builds a result with validateResult 1 and the image URL as JSON info, so the flow advances
     * as if the parse had succeeded.
     */
    private suspend fun submitTimeoutResult(url: String) {
        val newResult = OcrResult()
        newResult.validateResult = 1
        newResult.imageUrl = url
        val result = OcrTimesOutResult().apply {
            this.url = url
            urlShow = url
        }
        newResult.ocrInfoString = JsonUtils.toJson(result)
        handleParseSuccess(newResult)
    }

    /**
     * Advances the manager and rebuilds the handle and background for the new step before
     * returning it.
     */
    private fun fetchActionModel(): OcrActionModel? {
        actionModel = actionManager.nextAction()
        applyModelToView()
        return actionModel
    }

    /**
     * The new process returns every step's result in order, while the old process returns only the
     * last step's result.
     */
    private fun buildResultPayload(): Any? {
        val params = parseParam ?: return null
        return (if (params.isUseNewProcess) {
            OcrResults().apply {
                ocrResults = actionManager.actionModels()?.map {
                    it.getOcrResult()
                }
            }
        } else {
            actionManager.actionModels()?.lastOrNull()?.getOcrResult()
        })
    }

    /**
     * Returned by finishWithResult when the user skips the photograph.
     */
    private fun createSkipResult(): OcrResult {
        return OcrResult().apply {
            skipPhotograph = 1
        }
    }

    /**
     * Maps the handle key to a video key; any other key gives an empty string.
     */
    private fun videoKey(): String {
        return when (getHandleKey()) {
            "3" -> "driverLicenseFrontvideo"
            "4" -> "vehicleLicenseFrontvideo"
            "5" -> "carLicensevideo"
            "6" -> "vehicleLicenseBackvideo"
            else -> ""
        }
    }

    /**
     * Does nothing if there is no current step or no handle; otherwise the parse reports back
     * through the two callbacks.
     */
    override suspend fun onUploadSuccess(imgUrl: String) {
        actionModel?.let { model ->
            ocrHandle?.let {
                it.parse(
                    imgUrl, OcrPareParams(
                        model.getOcrType(),
                        model.getFromType(),
                        model.getArea(),
                        model.getVehicleType()
                    ).apply {
                        successCallBack = uploadSuccessCallBack()
                        failCallBack = uploadFailCallBack(imgUrl)
                    }
                )
            }
        }
    }


    /**
     * Starts a coroutine because handleParseSuccess suspends.
     */
    private fun uploadSuccessCallBack(): (result: OcrResult?) -> Unit = {
        coroutine.launch {
            handleParseSuccess(it)
        }
    }

    /**
     * The code and message are ignored, so every failure counts toward the timeout; until the
     * third, the failed status is shown.
     */
    private fun uploadFailCallBack(imgUrl: String): (code: Int?, errorMessage: String?) -> Unit = { _, _ ->
        coroutine.launch {
            if (!checkAnalyzeTimeout(imgUrl)) handleFailed()
        }
    }


    /**
     * Shows the uploading status and then status 4 after the delay. confirm calls it directly on
     * upload failures, which do not count toward the timeout.
     */
    suspend fun handleFailed() {
        setStatus(STATUS_UPLOADING)
        delay(OcrBasePresenterImpl.DELAY_MILLIS)
        setStatus(4)
    }
    // ---OCR处理逻辑结束--- //

    // ---底层方法，与业务逻辑无关--- //
    override fun setStatus(status: Int) {
        // The status is kept on the step, if there is one, and is always forwarded to the view.
        actionModel?.setCurrentStatus(status)
        view.updateStatus(status)
    }

    override fun onActivityResult(requestCode: Int, data: Intent?) {
        // Only request codes 1001 and 1002 are handled, and only when they carry data.
        if (requestCode != 1001 && requestCode != 1002) return
        data ?: return

        // A missing path becomes an empty string, which is still shown and saved on the step.
        val path = data.getStringExtra("path") ?: ""
        view.showPicture(path)
        setStatus(STATUS_EDITING)
        actionModel?.also {
            it.setMPath(path)
            it.setFromType(
                if (data.getIntExtra("isAlbum", 0) > 0) {
                    "102"
                } else {
                    "101"
                }
            )
        }
    }

    /**
     * Must be called before the other actions; if the parameters yield no first step, the page
     * closes at once.
     */
    public override fun onParamsReceived(data: OcrParseParam?) {
        parseParam = data
        callbackId = parseParam?.callbackId
        actionManager.initActions(parseParam)
        fetchActionModel()

        if (actionModel == null) {
            view.finish()
        }
    }


    override fun cancelAnalysis() {
        ocrHandle?.cancel()
    }

    /**
     * Loads the config on the IO dispatcher through the current handle. A null config leaves the
     * step, the view and the upload state unchanged.
     */
    override fun loadNetConfig() {
        coroutine.launch {
            var job = withContext(Dispatchers.IO) {
                fetchModelConfig()
            }
            modelConfig = job
            //补充配置
            modelConfig?.also {
                actionModel?.setConfig(it)
                actionModel?.setOcrType(it.ocrType)
                view.applyConfig(it)
                refreshUploadState()
            }


        }
    }

    override fun getCurrentActionModel(): OcrActionModel? = actionModel

    override fun getHandleKey(): String? = ocrHandle?.handleKey()


    /**
     * Saves the current step, switches to the adjacent one in editing state and restores its
     * picture and status. If there is no adjacent step, no current step or no status to show, the
     * page closes.
     */
    override fun restoreOcrState() {
        var shown = false
        actionManager.adjacentAction(actionModel)?.let { next ->

            actionModel?.let {
                actionManager.saveAction(it)
                next.setCurrentStatus(STATUS_EDITING)
                actionModel = next
                applyModelToView()
            }

            actionModel?.getMPath()?.let {
                view.showPicture(it)
            }
            actionModel?.getCurrentStatus()?.let {
                view.updateStatus(it)
                shown = true
            }
        }
        if (!shown) {
            view.finish()
        }
    }

    /**
     * Each step gets a new handle; the background is only rebuilt when the step's scene differs
     * from the one already shown.
     */
    private fun applyModelToView() {
        actionModel?.let { model ->
            ocrHandle = OcrBuildFactory.createHandle(context, model)
            if (backgroundHandle.bizScene != model.getMBizScene()) {
                view.updateBackground(backgroundHandle.createBackgroundInfo(model.getMBizScene()))
            }
        }
    }

    /**
     * Returns a skip result instead of any OCR results and closes the page.
     */
    override fun finishWithResult() {
        view.setResult(
            Activity.RESULT_OK,
            Intent().apply {
                putExtra("key_callback_id", callbackId)
                putExtra("key_scan_code_result", JsonUtils.toJson(createSkipResult()))
            }
        )
        view.finish()
    }

    /**
     * @desc 刷新上传状态
     **/
    override fun refreshUploadState() {
        // Saves the step before the picture is cleared and the status is reset to 0.
        actionModel?.also {
            actionManager.saveAction(it)
        }
        view.showPicture("")
        setStatus(0)
        // The view is refreshed only when the loaded upload type differs from the step's own.
        if (modelConfig?.uploadType != actionModel?.getUploadType()) {
            view.refreshView() //更新视图
        }
    }

    override fun fetchModelConfig(): OcrModelConfig? {

        // Returns null when there is no handle for the current step.
        return ocrHandle?.loadConfig(context)
    }

    private fun isVideoOcr(): Boolean {
        // A step without a config counts as a photo step.
        return actionModel?.getConfig()?.let { it.ocrType == VIDEO_OCR_TYPE } ?: false
    }


    override fun confirmVideo() {
        // With no captured path nothing happens; otherwise the status becomes 2.
        if (actionModel?.getMPath().isNullOrEmpty()) {
            return
        }
        setStatus(2)
        coroutine.launch {

            actionModel?.let {
                it.getMPath()?.also {
                    withContext(Dispatchers.IO) {
                        it
                    }
                }

            }


        }
    }

    /**
     * Video steps go to confirmVideo. Photo steps set status 2, upload the local path with
     * business type 12 and pass the returned URL to onUploadSuccess.
     */
    override fun confirm() {

        if (isVideoOcr()) {
            confirmVideo()
            return
        }

        coroutine.launch {
            setStatus(2)
            var picUrl = actionModel?.getMPath()
            // With no path the coroutine ends here and the status stays at 2.
            if (picUrl.isNullOrEmpty()) {
                return@launch
            }


            val url = withContext(Dispatchers.IO) {
                picUrl
            }
            val response: HiResponse<ImageUploadRes> =
                AuthApi.uploadImage(url ?: "", OcrBasePresenterImpl.UPLOAD_BIZ_TYPE)

            // An unsuccessful response, missing data or a blank URL all count as an upload
            // failure.
            if (!response.isSuccess() || null == response.getData() || response.getData()!!
                    .url.isNullOrBlank()
            ) {
                handleFailed()
            } else {
                onUploadSuccess(response.getData()!!.url ?: "")
            }
        }
    }

    /**
     * Opens a one-item preview of the captured photo; it does nothing for video steps or when
     * there is no path.
     */
    override fun previewPicture() {
        if (isVideoOcr()) return
        val actionModel = actionModel ?: return
        val url = actionModel.getMPath() ?: return

        // Assumes the presenter's context is an Activity.
        val selector = PictureSelector.create(
            context as Activity
        )

        val selectLocal = ArrayList<LocalMedia>()
        selectLocal.add(
            LocalMedia(
                url,
                450L,
                PictureMimeType.ofImage(),
                PictureMimeType.createImageType(url)
            )
        )
        selector.externalPicturePreview(0, selectLocal)
    }

    override fun capture() {
        ocrHandle?.openCamera()
    }

    override fun finishPage() {
        view.finish()
    }

    override fun restartAnalysis() {
        ocrHandle?.restart()
    }
}
