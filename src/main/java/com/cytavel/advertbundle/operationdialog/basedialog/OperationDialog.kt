/*
 * Base class for operation popups tied to the host's lifecycle. It observes the context when that
 * context is a LifecycleOwner, and on destroy it dismisses its dialog and push view and tears down
 * its coroutines. Subclasses supply loadDialog and the UbtModel. The three tracking helpers merge
 * business info from extras, caller params and mode-based source fields into one map, then send a
 * click, page view or expose event through AdUbtUtils.
 */
package com.cytavel.advertbundle.operationdialog.basedialog

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.cytavel.advertbundle.model.MsgContentModel
import com.cytavel.advertbundle.operationdialog.LoadDialogCallBack
import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.view.ActionPush
import com.cytavel.advertbundle.ubt.UbtModel
import com.cytavel.advertbundle.ubt.UbtPage
import com.cytavel.advertbundle.utils.AdUbtUtils
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport

abstract class OperationDialog(var context: Context): LifecycleObserver{

    val sourceKey = "source"
    val sourceTcp = "tcp"
    val sourceDefault = "default"
    val businessIdKey = "businessId"

    val coroutineSupport: CoroutineSupport by lazy {
        CoroutineSupport()
    }

    /**
     * createUbtModel is called while this base class is being built, before the subclass's own
     * properties are set, so an override must not read them.
     */
    protected var ubtModel:UbtModel = createUbtModel()

    var dialogState = -1

    init {
        // If the context isn't a LifecycleOwner, the cast throws and the error is only printed.
        // The object is still built, but onDestroy then never runs on its own.
        try{
            (context as LifecycleOwner).lifecycle.addObserver(this)
        }catch (e:Throwable){
            e.printStackTrace()
        }
    }

    /**
     * MODE_DEFAULT or MODE_TCP decides which source fields putCommonParams adds. Any other value
     * adds none.
     */
    var mode = Companion.MODE_DEFAULT
    var contentModel: MsgContentModel? = null

    var actionPush: ActionPush? = null

    var extras: Bundle? = null

    var ubtPage : UbtPage? = null

    var baseDialog: ActionBaseDialog? = null

    var dialogTag: String? = null

    abstract fun loadDialog(callback: LoadDialogCallBack? = null)


    /**
     * Sources are merged in order, so later ones win: extras business info, then params, then the
     * common source and businessId keys.
     */
    protected fun addClickBtnEvent(name: String, params: HashMap<String,String>? = null){
        val eventParams = HashMap<String,String>()
        extras?.apply {
            if(containsKey(BUSINESS_INFO_KEY)){
                val data = getSerializable(BUSINESS_INFO_KEY) as HashMap<String, String>
                eventParams.putAll(data)
            }
        }
        params?.apply {
            eventParams.putAll(this)
        }
        putCommonParams(eventParams)
        // With no page set, the home page is used as a fallback. addPageViewEvent has no such
        // fallback and sends nothing while ubtPage is null.
        if(ubtPage == null){
            ubtPage = UbtPage("app_home_new","platform","平台")
        }
        ubtPage?.apply {
            AdUbtUtils.trackClick(categoryId,pageId,name,eventParams)
        }

    }

    /**
     * For example, MODE_TCP with businessId "42" adds source=tcp and businessId=42. MODE_DEFAULT
     * adds only source=default.
     */
    private fun putCommonParams(eventParams: HashMap<String, String>) {
        if(mode == MODE_DEFAULT){
            eventParams[sourceKey] = sourceDefault
        }else if(mode == MODE_TCP){
            eventParams[sourceKey] = sourceTcp
            contentModel?.apply {
                businessId?.apply {
                    eventParams[businessIdKey] = this
                }
            }
        }
    }

    protected fun addPageViewEvent(params: HashMap<String,String>? = null){
        val eventParams = HashMap<String,String>()
        extras?.apply {
            if(containsKey(BUSINESS_INFO_KEY)){
                val data = getSerializable(BUSINESS_INFO_KEY) as HashMap<String, String>
                eventParams.putAll(data)
            }
        }
        params?.apply {
            eventParams.putAll(this)
        }
        putCommonParams(eventParams)

        ubtPage?.apply {
            AdUbtUtils.trackPageView(categoryId,pageId,eventParams)
        }

    }

    protected fun addModelExposeEvent(params: HashMap<String,String>? = null){
        val eventParams = HashMap<String,String>()
        extras?.apply {
            if(containsKey(BUSINESS_INFO_KEY)){
                val data = getSerializable(BUSINESS_INFO_KEY) as HashMap<String, String>
                eventParams.putAll(data)
            }
        }
        params?.apply {
            eventParams.putAll(this)
        }
        putCommonParams(eventParams)
        if(ubtPage == null){
            ubtPage = UbtPage("app_home_new","platform","平台")
        }
        ubtPage?.apply {
            // modelId is passed for both of the model arguments.
            AdUbtUtils.trackExpose(categoryId,pageId,ubtModel.modelId,ubtModel.modelId,eventParams)
        }
    }



    protected abstract fun createUbtModel(): UbtModel



    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Closing both views before destroying the coroutines ensures no dialog stays on screen
        // after its host is gone.
        baseDialog?.dismiss()
        actionPush?.dismiss()
        coroutineSupport.destroy()
    }


    companion object {
        const val MODE_DEFAULT = 0
        const val MODE_TCP = 1
        /**
         * Key for a Serializable HashMap<String,String> in extras. Its entries are copied into
         * every tracked event.
         */
        const val BUSINESS_INFO_KEY = "businessInfo"
        const val CONTENT_ID_KEY = "contentId"
    }
}
