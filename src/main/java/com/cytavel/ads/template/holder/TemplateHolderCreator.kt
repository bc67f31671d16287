/*
 * Builds ad templates for creatives and wires them to listeners held on this creator. Callers set
 * the ad source bean, the data-changed listener, the click-listener map, and the interactive and
 * load listeners first. createTemplate then asks the template manager for a template matching the
 * creative's template id and passes it through bindTemplateData. That method attaches the
 * listeners, fills trackers, binds the mode segment, and then sets up feedback and the recommend
 * tag. Listeners are read only at bind time, so setting one later does not reach templates already
 * bound. createTemplateWithListener is a lighter path: it adds an image load listener but skips
 * trackers, feedback, the recommend tag, impid and the container handler.
 */
package com.cytavel.ads.template.holder

import android.content.Context

import com.cytavel.ads.base.ImageLoadListener
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.feedback.FeedbackInterface
import com.cytavel.ads.template.HBAdGifTemplate
import com.cytavel.ads.template.HBAdImageTemplate
import com.cytavel.ads.template.HBAdLottieAnimationTemplate
import com.cytavel.ads.template.IOnTemplateDataChangedListener
import com.cytavel.ads.template.IOnTemplateInteractiveListener
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.manager.HBAdTemplateManager
import com.cytavel.ads.widget.IOnAdContainerHandler
import com.cytavel.majia.R
import com.cytavel.ui.widget.HMUIToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TemplateHolderCreator(var templateManager:HBAdTemplateManager):HolderCreator {
    private var adSourcesBean:HBAdSourcesBean? = null
    private var mIOnTemplateDataChangedListener:IOnTemplateDataChangedListener? = null
    /**
     * Keyed by template id. A creative with a null id, or with no entry in the map, gets a null
     * insert click listener.
     */
    private var clickListenerMap:HashMap<String,ITemplate.InsertClickListener>? = null
    private var mOnTemplateInteractiveListener:IOnTemplateInteractiveListener? = null
    private var mIOnTemplateLoadListener:ITemplate.IOnTemplateLoadListener? = null

    /**
     * Feedback is set up only when the source ext has openFeedback, the creative's ext
     * openFeedback is non-null and true, and feedbackTypes is non-empty. Otherwise the template is
     * left untouched.
     */
    private fun processFeedBack(context:Context,feedbackInterface: FeedbackInterface?,adCreativeBean: HBAdCreativeBean,template:ITemplate ?){
        feedbackInterface?.adSourcesBeanData?.let {
            it.ext?.let { ext->
                if(ext.openFeedback && adCreativeBean.ext?.openFeedback !=null && adCreativeBean.ext?.openFeedback!!){
                    if (!ext.feedbackTypes.isNullOrEmpty()){
                        // slot type 9 shows feedback style 2, all others style 1
                        template?.processFeedbackView(
                            if (ext.slotType == 9)
                                2
                            else
                                1,
                            ext.feedbackTypes)
                        // On a feedback item click, the work runs on the main dispatcher. It tries
                        // removeItem for this creative, and if that returns false it calls
                        // processAllDetele instead. A toast then confirms the feedback. The
                        // clicked feedbackBean itself is not read.
                        template?.setFeedbackClickListener(object : ITemplate.FeedbackClickListener {
                            override fun feedbackItemClick(feedbackBean: HBAdSourcesBean.AdFeedbackBean?) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    feedbackInterface?.apply {
                                        if (!removeItem(adCreativeBean)){
                                            processAllDetele()
                                        }
                                    }
                                    HMUIToast.toast(context,context.getString(R.string.hb_ad_feedback_recieve))
                                }
                            }
                        })
                    }

                }
            }

        }
    }

    /**
     * Runs only when the feedback source has an ext. It passes whether the slot type is 9, plus
     * the creative's recommend text, which may be null.
     */
    private fun processRecommendTag(feedbackInterface: FeedbackInterface?,adCreativeBean: HBAdCreativeBean,template:ITemplate ?){
        feedbackInterface?.adSourcesBeanData?.ext?.let { ext->
            template?.processRecommendTag(ext.slotType == 9,
                adCreativeBean.ext?.recommendText)
        }
    }

    override fun bindTemplateData(
        context: Context,
        template: ITemplate,
        data: HBAdCreativeBean,
        position: Int,
        feedbackInterface: FeedbackInterface?,
        adContainerHandler: IOnAdContainerHandler?
    ) {
        template.setOnTemplateDataChangedListener(mIOnTemplateDataChangedListener)
        template.setOnOnAdContainerHandler(adContainerHandler)
        // The impid comes from the bean given to setAdSourceBean, not from the feedback
        // interface's data, so it is null if that setter was never called.
        template.bindImpid(adSourcesBean?.impid)
        template.setInsertCLickListener(data.templateId?.let { clickListenerMap?.get(it) })
        template.setOnTemplateInteractiveListener(mOnTemplateInteractiveListener)
        // Only BaseTemplate instances receive the creative bean and the load listener. Other
        // ITemplate implementations skip both.
        if(template is BaseTemplate){
            template.creativeBean = data
            template.setOnTemplateLoadListener(mIOnTemplateLoadListener)
        }
        // Trackers get the feedback source's ext, which may be null, and the list position passed
        // in as index.
        data.fillTracker(feedbackInterface?.adSourcesBeanData?.ext,position)
        template.bindingData(data.modeSegment)
        processFeedBack(context,feedbackInterface,data,template)
        processRecommendTag(feedbackInterface,data,template)
    }

    override fun createTemplate(
        context: Context,
        index: Int,
        any: Any,
        feedbackInterface: FeedbackInterface?,
        adContainerHandler: IOnAdContainerHandler?
    ): ITemplate? {
        // This is an unchecked cast, so any argument that is not an HBAdCreativeBean throws
        // ClassCastException.
        val adCreativeBean = any as HBAdCreativeBean

        // The template is returned from inside apply once bound. If the manager finds no template
        // for the id, the method falls through and returns null.
        templateManager?.getTemplate(context, adCreativeBean.templateId)?.apply {
            bindTemplateData(context, this, adCreativeBean, index, feedbackInterface,adContainerHandler)
            return this
        }

        return null
    }

    override fun createTemplateWithItemViewType(
        context: Context,
        itemType: Int
    ): ITemplate? {
        // The template is looked up by item type only, and no data or listeners are bound here.
        return templateManager.getTemplateByItemType(context,itemType)
    }

    fun createTemplateWithListener(
        context: Context,
        index: Int,
        any: Any,
        imageLoadListener: ImageLoadListener?
    ): ITemplate? {
        val adCreativeBean = any as HBAdCreativeBean

        templateManager?.getTemplate(context, adCreativeBean.templateId)?.apply {
            setInsertCLickListener(adCreativeBean.templateId?.let { clickListenerMap?.get(it) })
            // Each of the three template kinds gets the image load listener through its own
            // setter. A template that is none of them receives no image listener.
            if(this is HBAdImageTemplate){
                setImageLoadListener(imageLoadListener)
            }
            if(this is HBAdGifTemplate){
                setImageLoadListener(imageLoadListener)
            }
            if(this is HBAdLottieAnimationTemplate){
                setImageLoadListener(imageLoadListener)
            }
            setOnTemplateDataChangedListener(mIOnTemplateDataChangedListener)
            bindingData(adCreativeBean.modeSegment)
            if(this is BaseTemplate){
                creativeBean = adCreativeBean
            }

            return this
        }

        return null
    }



    /**
     * Returns this for chaining. The data-changed and click-map setters return Unit, so they
     * cannot be chained.
     */
    fun setAdSourceBean(adSourceBean:HBAdSourcesBean?):TemplateHolderCreator{
        this.adSourcesBean = adSourceBean
        return this
    }

    fun setOnTemplateDataChangedListener(listener: IOnTemplateDataChangedListener){
        this.mIOnTemplateDataChangedListener = listener
    }

    fun setTemplateClickListenerMap(
        listener:HashMap<String,ITemplate.InsertClickListener>
    ){
        this.clickListenerMap = listener
    }

    fun setOnTemplateInteractiveListener(listener: IOnTemplateInteractiveListener):TemplateHolderCreator{
        this.mOnTemplateInteractiveListener = listener
        return this
    }

    fun setOnTemplateLoadListener(listener: ITemplate.IOnTemplateLoadListener):TemplateHolderCreator {
        this.mIOnTemplateLoadListener = listener
        return this
    }

}
