/*
 * Drives the survey template flow: prepareTemplate first has checkFrequency decide whether the
 * event may show a survey, then fetches the template JSON by event key and question id, parses it,
 * and builds a view for its template type. Results reach the caller only through
 * SNTemplateLifeCycleListener: a failure at any stage becomes onPrepareFailed with a numeric code,
 * and a success becomes onTemplateViewAttached unless onTemplateReady takes the model itself. A
 * local frequency cache, kept across calls, remembers event keys the server has limited. The
 * single instance is built by init and read through instance, so init must run first.
 */
package com.rentatix.sinan.engine

import android.content.Context
import android.util.Log

import com.cytavel.hiubt.HiUBT
import com.cytavel.mapbundle.LocationManager
import com.rentatix.sinan.engine.cache.TemplateLocalFrequencyCache
import com.rentatix.sinan.engine.network.SNTemplateService
import com.rentatix.sinan.engine.network.req.CheckAntiFatigueInfoReq
import com.rentatix.sinan.engine.network.req.SurveySubmitReq
import com.rentatix.sinan.engine.network.resp.CheckFrequencyResult
import com.rentatix.sinan.entity.servicesurvey.SNSurveyTemplateBean
import com.rentatix.sinan.view.outlink.SNOutLinkView
import com.rentatix.sinan.view.outlink.model.SNOutLinkBean
import com.rentatix.sinan.view.pointsurvey.SNPointSurveyView
import com.rentatix.sinan.view.pointsurvey.model.SNPointSurveyBean
import com.rentatix.sinan.view.problemcheck.SNProblemCheckView
import com.rentatix.sinan.view.problemcheck.model.SNProblemCheckBean
import com.rentatix.sinan.view.servicservey.SNServiceSurveyView
import com.rentatix.sinan.view.useguide.SNUseGuideView
import com.rentatix.sinan.view.useguide.model.SNUseGuideBean

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.HashMap

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import retrofit2.Retrofit

class SNTemplateManager private constructor(config: Config) {

    /**
     * Holds event keys the server answered with upinfo = false; while checkEnabled is true, a hit
     * on a key skips the network check for it.
     */
    private val templateCache = TemplateLocalFrequencyCache()

    private val retrofit: Retrofit = config.platformRetrofit
    private val okHttpClient: OkHttpClient = config.okHttpClient
    private val templateBaseUrl: String = config.templateBaseUrl
    val linkStarter: SNLinkStarter = config.snLinkStarter
    /**
     * When false, the local cache is not consulted and prepareTemplate ignores a negative upinfo,
     * so a template is requested whenever the check itself succeeds; server refusals are still
     * recorded in the cache.
     */
    var checkEnabled = true

    private fun checkFrequency(
        business: String,
        eventKey: String
    ): ObservableSource<CheckFrequencyResult> {
        try {
            // When checkEnabled is true, the local limit short-circuits with upinfo = false and no
            // network call.
            val checkObservable = if (checkEnabled && templateCache.isLimited(eventKey)) {
                //本地频次缓存命中时直接返回 upinfo = false
                Observable.just(CheckFrequencyResult().apply {
                    isUpinfo = false
                })

            } else {
                // A service proxy is created on each call; the request carries the current city
                // and area codes, which are null when LocationManager.getInstance() returns null.
                retrofit.create(SNTemplateService::class.java)
                    .checkAntiFatigueInfo(
                        CheckAntiFatigueInfoReq(business, eventKey,
                            LocationManager.getInstance()?.getCityCode(),
                            LocationManager.getInstance()?.getAdCode()))
                    .map {
                        val code = it.code
                        val msg = it.msg

                        when (code) {
                            0 -> {
                                // A zero code counts as success and the payload is required; a
                                // null data field throws here and reaches the subscriber's
                                // onError.
                                val checkFrequencyResult = it.data!!

                                if (!checkFrequencyResult.isUpinfo) {
                                    // Only a server refusal is cached, so the next prepareTemplate
                                    // for this key with checks enabled is answered locally.
                                    templateCache.markLimited(eventKey)
                                }

                                checkFrequencyResult
                            }
                            else -> {
                                // Any nonzero code becomes SNException(-101) carrying the server
                                // message; prepareTemplate's onError reports it with code -1.
                                throw SNException(-101, msg)
                            }
                        }
                    }
            }

            return checkObservable

        } catch (e: InternalError) {
            //出现 InternalError 时返回 upinfo = false
            return Observable.just(CheckFrequencyResult().apply {
                isUpinfo = false
            })
        }
    }

    private fun fetchTemplateModel(eventKey: String, quesId: String): Observable<TemplateModelWrapper> {
        // The URL is templateBaseUrl followed by eventKey/quesId.json, so event key home with
        // quesId 12 gives the base plus home/12.json. The call is enqueued on OkHttp's own
        // threads, and observeOn moves the emissions to the main thread so listener callbacks run
        // there.
        return Observable.create(
            ObservableOnSubscribe<TemplateModelWrapper> { emitter ->
                var request: Request = Request.Builder()
                    .url("$templateBaseUrl$eventKey/$quesId.json")
                    .get()
                    .build()
                okHttpClient.newCall(request)
                    .enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            emitter.onError(e)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            val payload = response.body()!!
                            val jsonString = payload.string()
                            // An empty body string is reported as SNException(-3); otherwise the
                            // JSON must parse before anything is emitted.
                            if (jsonString.isNullOrEmpty()) {
                                emitter.onError(SNException(-3, "服务端返回数据错误"))
                            } else {
                                val templateModel = TemplateModelWrapper(jsonString)
                                try {
                                    templateModel.parse()
                                } catch (e: SNException) {
                                    // Returning right after the error keeps onNext and onComplete
                                    // from being called on a terminated emitter.
                                    emitter.onError(e)
                                    return
                                }

                                emitter.onNext(templateModel)
                                emitter.onComplete()
                            }

                        }
                    })

            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    private fun requestTemplate(context: Context, eventKey: String, quesId: String, listener: SNTemplateLifeCycleListener) {
        fetchTemplateModel(eventKey, quesId).subscribe(object : Observer<TemplateModelWrapper> {

            override fun onComplete() {}

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(templateModel: TemplateModelWrapper) {
                try {
                    // Returning true from onTemplateReady means the listener handles the model
                    // itself, so no view is built.
                    if (listener.onTemplateReady(templateModel)) {
                        return
                    }
                    // Errors from building or attaching the view are split: an SNException keeps
                    // its own code, and any other exception goes through
                    // TemplatePrepareResult.fromException.
                    listener.onTemplateViewAttached(createTemplateView(context, templateModel))
                } catch (e: SNException) {
                    listener.onPrepareFailed(TemplatePrepareResult(e))
                } catch (e: Exception) {
                    listener.onPrepareFailed(TemplatePrepareResult.fromException(e))
                }
            }

            override fun onError(throwable: Throwable) {
                //非 SNException 统一按未知错误处理
                if (throwable is SNException) {
                    listener.onPrepareFailed(TemplatePrepareResult(throwable.code, throwable.msg))
                } else {
                    listener.onPrepareFailed(TemplatePrepareResult(-100, "unknow error"))
                }
            }
        })
    }

    @Throws(SNException::class)
    fun createTemplateView(context: Context, templateModelWrapper: TemplateModelWrapper): TemplateView {

        // The template type string selects the bean class and the view; each branch converts the
        // JSON into that bean with getBean and hands it to a new view.
        val templateType = templateModelWrapper.templateType

        when (templateType) {
            "service_survey_template" -> {
                val snSurveyTemplateBean = templateModelWrapper.getBean(SNSurveyTemplateBean::class.java)
                val snSurveyView = SNServiceSurveyView(context)
                snSurveyView.data = snSurveyTemplateBean
                return snSurveyView
            }
            "nps_link_template" -> {
                val snOutLinkBean = templateModelWrapper.getBean(SNOutLinkBean::class.java)
                val snOutLinkView = SNOutLinkView(context)
                snOutLinkView.setOutLinkData(snOutLinkBean)
                return snOutLinkView
            }
            "operation_guid_template" -> {
                val snUseGuideBean = templateModelWrapper.getBean(SNUseGuideBean::class.java)
                val snUseGuideView = SNUseGuideView(context)
                snUseGuideView.setUseGuideData(snUseGuideBean)
                return snUseGuideView
            }

            "point_survey_template" -> {
                val pointSurveyBean = templateModelWrapper.getBean(SNPointSurveyBean::class.java)
                val pointSurveyView = SNPointSurveyView(context)
                pointSurveyView.snPointSurveyBean = pointSurveyBean
                return pointSurveyView
            }

            "problem_check_template" -> {
                val problemCheckBean = templateModelWrapper.getBean(SNProblemCheckBean::class.java)
                val problemCheckView = SNProblemCheckView(context)
                problemCheckView.setData(problemCheckBean)
                return problemCheckView
            }
            else -> {
                // An unknown type raises SNException(-4), which requestTemplate passes on to
                // onPrepareFailed.
                throw SNException(-4, "模板类型$templateType"+"暂不支持")
            }
        }
    }

    fun prepareTemplate(context: Context, business: String, eventKey: String, listener: SNTemplateLifeCycleListener) {

        // The frequency check has to pass before any template request; each emitted check result
        // starts at most one template fetch.
        checkFrequency(business, eventKey).subscribe(object : Observer<CheckFrequencyResult>{

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(checkFrequencyResult: CheckFrequencyResult) {
                // A refusal is reported as -2 only while checks are on; with checkEnabled false,
                // upinfo = false still falls through to the template request using the result's
                // quesId.
                if (!checkFrequencyResult.isUpinfo && checkEnabled) {
                    listener.onPrepareFailed(TemplatePrepareResult(-2, "防疲劳"))
                } else {
                    try {
                        val quesId = checkFrequencyResult.quesId
                        requestTemplate(context, eventKey, quesId, listener)
                    } catch (e: Exception) {
                        // Synchronous failures while starting the request are routed through the
                        // same -1 reporting path as a failed check.
                        onError(e)
                    }
                }
            }

            override fun onError(e: Throwable) {
                val templatePrepareResult: TemplatePrepareResult = if (e is IOException) {
                    //频次检查网络失败
                    TemplatePrepareResult(-1, e.message)
                } else {
                    TemplatePrepareResult(-1, e.message)
                }
                listener.onPrepareFailed(templatePrepareResult)
            }
        })
    }


    fun submitSurvey(businessInfo: HashMap<String, String>) {
        // An empty map submits nothing. Missing keys default to empty strings and score to 0; a
        // present score must be an integer string, so "5" gives 5 while "5.0" throws
        // NumberFormatException out of this method.
        if (businessInfo.size > 0) {
            val surveySubmitReq = SurveySubmitReq()

            surveySubmitReq.surveyGuid = businessInfo["surveyGuid"] ?: ""
            surveySubmitReq.optionGuid = businessInfo["optionGuid"] ?: ""
            surveySubmitReq.tagList = businessInfo["tagList"] ?: ""
            surveySubmitReq.score =  businessInfo["score"]?.toInt() ?: 0
            surveySubmitReq.extra = businessInfo["extra"] ?: ""
            surveySubmitReq.templateKey = businessInfo["templateKey"] ?: ""

            // The submission result is not observed; a failure is only logged.
            retrofit.create(SNTemplateService::class.java).submitSurvey(surveySubmitReq).subscribe({}, { e -> Log.e("SNTemplateManager", "submitSurvey...error ${e.message}") })
        }
    }


    fun trackEvent(businessInfo: HashMap<String, String>) {
        // The map is forwarded unchanged as the event's attributes, together with two fixed string
        // arguments.
        HiUBT.getInstance().trackEvent("compassSurvey", "平台", businessInfo)
    }

    companion object {

        /**
         * Volatile makes a manager set by init on one thread visible to readers on another;
         * calling init again replaces the instance.
         */
        @Volatile
        private lateinit var manager: SNTemplateManager

        @JvmStatic
        fun init(config: Config) {
            manager = SNTemplateManager(config)
        }

        @JvmStatic
        val instance: SNTemplateManager
            get() {
                check(manager != null) { "must call init() method before getInstance() method" }
                return manager
            }
    }

}
