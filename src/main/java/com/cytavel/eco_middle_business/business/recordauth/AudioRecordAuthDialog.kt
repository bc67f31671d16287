/*
 * Shows a full-width, bottom-anchored dialog asking the user to allow audio recording, with a
 * styled title and three explanation items. It reports the choice through callback when the dialog
 * closes. onViewCreated builds the title spans and items, wires the reject, confirm and policy
 * buttons, then fills the list. The two choice buttons only set confirmed and dismiss, so
 * onDismiss delivers the result. The page-view, click and page-out tracking events all carry
 * scenes and orderStatus, and each is sent through the private sendUbtEvent extension, which maps
 * it to a HiUBT event.
 */
package com.cytavel.eco_middle_business.business.recordauth

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.eco.ubt.event.EcoClickEvent
import com.cytavel.eco.ubt.event.EcoCustomEvent
import com.cytavel.eco.ubt.event.EcoEvent
import com.cytavel.eco.ubt.event.EcoExposeEvent
import com.cytavel.eco.ubt.event.EcoOthersEvent
import com.cytavel.eco.ubt.event.EcoPageEvent
import com.cytavel.eco.ubt.event.EcoPageOutEvent
import com.cytavel.eco.web.EcoWebStarter
import com.cytavel.eco_middle_business.business.recordauth.adapter.AudioRecordAuthDialogAdapter
import com.cytavel.eco_middle_business.business.recordauth.data.AudioRecordAuthDialogItem
import com.cytavel.eco_middle_business.ubt.EcoClickEventValues
import com.cytavel.eco_middle_business.ubt.EcoPageEventValues
import com.cytavel.eco_middle_business.ubt.EcoPageOutEventValues
import com.cytavel.eco_middle_business.widget.EcoRvItemDecoration
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.vehicle.ui.richtextview.RichTextDetail
import com.cytavel.vehicle.ui.richtextview.RichTextEntity
import com.cytavel.vehicle.ui.richtextview.RichTextView
import com.cytavel.vehicleplatform.utils.dp
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog

class AudioRecordAuthDialog : VehicleBaseDialog() {

    /**
     * Receives true after confirm. It receives false after reject or any other dismissal, such as
     * a touch outside. onDismiss invokes it once per dismissal, and a null callback is skipped.
     */
    var callback: ((Boolean) -> Unit)? = null

    private val contentAdapter by lazy {
        AudioRecordAuthDialogAdapter()
    }

    /**
     * initData fills this list and initViews copies it into the adapter. initData clears it first,
     * so a recreated view does not end up with six or nine entries instead of three.
     */
    private val items: MutableList<AudioRecordAuthDialogItem> = mutableListOf()

    private val titleText = RichTextEntity()

    /**
     * Set by the caller before showing. It is only read when building tracking business info,
     * where null becomes an empty string.
     */
    var orderStatus : String? = null

    var scenes : String? = null

    override fun getContentViewId() = R.layout.eco_common_dialog_record_auth

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must run before initViews because initViews hands titleText and items to the
        // views. The view lookups work here because the fragment's view already exists in
        // onViewCreated.
        initData()
        bindClickListeners()
        initViews()

        //上报埋点
        val businessInfo =     hashMapOf<String,String>(
            "scenes" to scenes.orEmpty(),
            "orderStatus" to orderStatus.orEmpty()
        )
        // The business info is written onto a shared event object before sending, so each send
        // carries the values of the most recent dialog.
        EcoPageEventValues.ECO_PAGE_RECORD_AUTH.businessInfo = businessInfo
        EcoPageEventValues.ECO_PAGE_RECORD_AUTH.sendUbtEvent()
    }

    private fun initData() {
        titleText.apply {
            // Builds three spans with the same size and weight: the title text, a second string in
            // another color, and a trailing full-width colon.
            richTextDetailList =
                listOf(
                    RichTextDetail().apply {
                        text = getString(R.string.eco_common_audio_auth_title)
                        textColor = "#242729"
                        textFontSize = 20F
                        textFontWeight = "medium"
                    },
                    RichTextDetail().apply {
                        text = getString(R.string.eco_common_audio_auth_title_style)
                        textColor = "#00A393"
                        textFontSize = 20F
                        textFontWeight = "medium"
                    },
                    RichTextDetail().apply {
                        text = "："
                        textColor = "#242729"
                        textFontSize = 20F
                        textFontWeight = "medium"
                    }
                )
        }

        // Each item pairs a main title with a subtitle taken from string resources.
        items.clear()
        items.add(
            AudioRecordAuthDialogItem().apply {
                mainTitle = getString(R.string.eco_common_audio_auth_content_title1)
                subTitle = getString(R.string.eco_common_audio_auth_content_sub_title1)
            }
        )
        items.add(
            AudioRecordAuthDialogItem().apply {
                mainTitle = getString(R.string.eco_common_audio_auth_content_title2)
                subTitle = getString(R.string.eco_common_audio_auth_content_sub_title2)
            }
        )
        items.add(
            AudioRecordAuthDialogItem().apply {
                mainTitle = getString(R.string.eco_common_audio_auth_content_title3)
                subTitle = getString(R.string.eco_common_audio_auth_content_sub_title3)
            }
        )

    }

    private fun bindClickListeners() {
        // The !! assertions require the layout to contain these ids. A missing view throws
        // NullPointerException here.
        view?.findViewById<TextView>(R.id.tvDriverReject)!!.setOnClickListener { onRejectClick(it) }
        view?.findViewById<TextView>(R.id.tvDriverConfirm)!!.setOnClickListener { onConfirmClick(it) }
        view?.findViewById<TextView>(R.id.tvAudioRecordPolicy)!!.setOnClickListener { onPolicyClick(it) }
    }

    private fun initViews() {
        view?.findViewById<RichTextView>(R.id.rvMainTitle)!!.run {
            setRichText(this@AudioRecordAuthDialog.titleText)
        }
        // Shows the items in a vertical list with a decoration built from 0 and 20 dp, converted
        // to pixels by the dp extension.
        view?.findViewById<RecyclerView>(R.id.rvContent)!!.run {
            adapter = contentAdapter
            layoutManager = LinearLayoutManager(this@AudioRecordAuthDialog.context).also {
                it.orientation = LinearLayoutManager.VERTICAL
            }
            addItemDecoration(
                EcoRvItemDecoration(
                    0,
                    20.dp
                )
            )
        }
        // Passes a copy typed as a list of Any, so later changes to items do not reach the
        // adapter.
        contentAdapter.setNewData(items.toMutableList<Any>())
    }

    /**
     * Defaults to false, so any dismissal that does not go through confirm reports false. Reject
     * sets it to false explicitly as well.
     */
    private var confirmed = false

    private fun onRejectClick(view: View) {
        confirmed = false
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        confirmed = true
        dismiss()
    }

    private fun onPolicyClick(view: View) {
       //跳转到h5协议
        context?.let {
            @Suppress("SpellCheckingInspection")
            EcoWebStarter.startUrl(it, "https://m.bike.example/ebike-h5/latest/article.html?guid=c1e6bb37345d478b9fbf6be6489ec4a9")
        }
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume. Because outside touches cancel the dialog, they also lead to
        // onDismiss with confirmed still false.
        setDialogWidth(1f)
        setDialogBottom()
        setCanceledOnTouchOutside(true)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The callback runs before tracking. The click event then sent is the confirm event when
        // confirmed is true and the back event otherwise.
        callback?.invoke(confirmed)
        //上报埋点
        val businessInfo =     hashMapOf<String,String>(
            "scenes" to scenes.orEmpty(),
            "orderStatus" to orderStatus.orEmpty()
        )
        val clickEvent = if(confirmed){
            EcoClickEventValues.ECO_CLICK_RECORD_AUTH
        }else{
            EcoClickEventValues.ECO_CLICK_RECORD_AUTH_BACK
        }
        clickEvent.businessInfo = businessInfo
        clickEvent.sendUbtEvent()

    }
    override fun onDestroyView() {
        super.onDestroyView()
        //上报埋点
        val businessInfo =     hashMapOf<String,String>(
            "scenes" to scenes.orEmpty(),
            "orderStatus" to orderStatus.orEmpty()
        )
        // The page-out event is sent from onDestroyView, with the same scenes and orderStatus
        // business info as the page-view event.
        EcoPageOutEventValues.ECO_PAGE_OUT_RECORD_AUTH.businessInfo = businessInfo
        EcoPageOutEventValues.ECO_PAGE_OUT_RECORD_AUTH.sendUbtEvent()
    }

    // Converts the eco event into the matching HiUBT event and reports it
    private fun EcoEvent?.sendUbtEvent() {
        // A null receiver returns without tracking anything.
        val event = this ?: return
        val businessInfo = event.businessInfo
        // EcoOthersEvent is matched first with an is check. It becomes a BasePointUbtEvent keyed
        // by pointId and categoryId, and its business info is added with putBusinessInfo rather
        // than putAllBusinessInfo.
        if (event is EcoOthersEvent) {
            val pointEvent = BasePointUbtEvent(event.pointId, event.categoryId)
            pointEvent.putBusinessInfo(businessInfo)
            HiUBT.getInstance().track(pointEvent)
            return
        }
        val eventClass = event.javaClass
        // Each branch tests eventClass.isAssignableFrom(X), which is true when X is the event's
        // runtime class or a subclass of it. Branches are tried in order and the first match wins.
        val ubtEvent: BaseUbtEvent? = when {
            eventClass.isAssignableFrom(EcoPageEvent::class.java) -> {
                val pageEvent = event as EcoPageEvent
                PageViewEvent(pageEvent.categoryId, pageEvent.pageId).apply {
                    putAllBusinessInfo(businessInfo)
                }
            }
            eventClass.isAssignableFrom(EcoPageOutEvent::class.java) -> {
                val pageOutEvent = event as EcoPageOutEvent
                PageViewOutEvent(pageOutEvent.categoryId, pageOutEvent.pageId).apply {
                    putAllBusinessInfo(businessInfo)
                }
            }
            eventClass.isAssignableFrom(EcoClickEvent::class.java) -> {
                val clickEvent = event as EcoClickEvent
                ClickButtonEvent(clickEvent.categoryId, clickEvent.pageId, clickEvent.buttonName).apply {
                    putAllBusinessInfo(businessInfo)
                }
            }
            eventClass.isAssignableFrom(EcoExposeEvent::class.java) -> {
                val exposeEvent = event as EcoExposeEvent
                // Unlike the other kinds, an expose event also forwards module id, content id and
                // exposure count.
                ExposeEvent(
                    exposeEvent.categoryId,
                    exposeEvent.pageId,
                    exposeEvent.moduleId,
                    exposeEvent.contentId,
                    exposeEvent.exposureTimes
                ).apply {
                    putAllBusinessInfo(businessInfo)
                }
            }
            eventClass.isAssignableFrom(EcoCustomEvent::class.java) -> {
                val customEvent = event as EcoCustomEvent
                CustomUbtEvent(customEvent.eventId, customEvent.categoryId).apply {
                    putAllBusinessInfo(businessInfo)
                }
            }
            else -> null
        }
        // null means no branch matched, and such an event is dropped without tracking.
        if (ubtEvent != null) {
            HiUBT.getInstance().track(ubtEvent)
        }
    }
}
