/*
 * Shows a bottom-sheet payment guide dialog built from an EcoPayEntity passed in the fragment
 * arguments, with an image, a price line and three buttons. newInstance stores the entity in the
 * arguments and onCreate reads it back. onViewCreated binds the views and wires the buttons to an
 * optional HZSignCallBack set through setSignCallBack. Page view, button clicks and page out are
 * reported by building a map of order fields in ubtParams and turning each EcoEvent into a HiUBT
 * event in trackEcoEvent. The page-view event is sent when the view is created, and the page-out
 * event on every dismissal, whatever caused it.
 */
package com.cytavel.eco_middle_business.business.pay.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.eco.ubt.event.EcoClickEvent
import com.cytavel.eco.ubt.event.EcoCustomEvent
import com.cytavel.eco.ubt.event.EcoEvent
import com.cytavel.eco.ubt.event.EcoExposeEvent
import com.cytavel.eco.ubt.event.EcoOthersEvent
import com.cytavel.eco.ubt.event.EcoPageEvent
import com.cytavel.eco.ubt.event.EcoPageOutEvent
import com.cytavel.eco_middle_business.business.pay.model.EcoPayEntity
import com.cytavel.eco_middle_business.ubt.EcoClickEventValues
import com.cytavel.eco_middle_business.ubt.EcoPageEventValues
import com.cytavel.eco_middle_business.ubt.EcoPageOutEventValues
import com.cytavel.eco_middle_business.util.loadImageUrl
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.vehicleplatform.utils.formatPrice
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog
import java.util.HashMap

class EcoHuazhiGuideDialog : VehicleBaseDialog() {

  /**
   * Null until onCreate runs, and still null if the arguments hold no EcoPayEntity under
   * KEY_ECO_PAY_ENTITY; every reader handles the null case.
   */
  private var payEntity: EcoPayEntity? = null

  override fun getContentViewId(): Int {
    return R.layout.eco_common_dialog_pay_huazhi
  }

  override fun getTheme(): Int {
    return R.style.AppTheme_Vehicle_BottomSheetDialog_Default
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The safe cast yields null instead of throwing when the key is missing or holds another type.
    payEntity = arguments?.getSerializable(KEY_ECO_PAY_ENTITY) as? EcoPayEntity
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // Runs for every dismissal, including the ones started by the close and pay buttons, so each
    // of those paths reports one page-out event.
    EcoPageOutEventValues.ECO_PAGE_OUT_HZ_PAYMENT.apply {
      businessInfo = ubtParams()
      trackEcoEvent(this)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    //图片
    requireView().findViewById<ImageView>(R.id.ivCenter).loadImageUrl(URL_IV_CENTER)
    //文案
    payEntity?.apply {
      // Only set when payEntity exists; the price is formatted with formatPrice and inserted into
      // the string resource.
      requireView().findViewById<TextView>(R.id.tvPay).text =
        getString(R.string.eco_common_huazhi_sign_pay, price.formatPrice())
    }
    //关闭按钮
    requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
      // dismiss runs before the callback, so the page-out event from onDismiss is tracked before
      // close is called.
      dismiss()
      callback?.close()
    }
    //支付按钮
    requireView().findViewById<TextView>(R.id.tvPay).setOnClickListener {
      // ubtParams still works after dismiss because payEntity stays on this instance.
      dismiss()
      EcoClickEventValues.ECO_CLICK_HZ_PRE_PAY.apply {
        businessInfo = ubtParams()
        trackEcoEvent(this)
      }
      callback?.payOrder()
    }
    //我要签约
    requireView().findViewById<TextView>(R.id.tvSign).setOnClickListener {
      // Unlike the close and pay buttons, this one leaves the dialog open.
      EcoClickEventValues.ECO_CLICK_HZ_INSTANT_OPEN.apply {
        businessInfo = ubtParams()
        trackEcoEvent(this)
      }
      callback?.toSign()
    }
    // Sent once each time the view is created, pairing with the page-out event sent in onDismiss.
    EcoPageEventValues.ECO_PAGE_HZ_PAYMENT.apply {
      businessInfo = ubtParams()
      trackEcoEvent(this)
    }
  }

  override fun useBottomSheet(): Boolean {
    return true
  }

  /**
   * Not kept in the arguments, so a dialog recreated by the system has no callback until
   * setSignCallBack is called again; the buttons then skip it through the safe calls.
   */
  private var callback: HZSignCallBack? = null

  /**
   * Returns this so it can be chained after newInstance.
   */
  fun setSignCallBack(callback: HZSignCallBack): EcoHuazhiGuideDialog {
    this.callback = callback
    return this
  }

  /**
   * Builds a fresh map on each call; a missing entity, ubt block or field becomes an empty string,
   * so all three keys are always present.
   */
  private fun ubtParams(): HashMap<String, String> {
    return hashMapOf<String, String>().apply {
      put("eco_pax_order_guid", payEntity?.ubt?.orderGuid ?: "")
      put("eco_pax_order_type", payEntity?.ubt?.orderPayType ?: "")
      put("eco_pax_order_status", payEntity?.ubt?.orderStatus ?: "")
    }
  }

  //转换为HiUBT事件并上报
  private fun trackEcoEvent(event: EcoEvent) {
    // EcoOthersEvent is handled first as a point event keyed by pointId and categoryId; for any
    // other event the when branches below are tried in order.
    val businessInfo = event.businessInfo
    if (event is EcoOthersEvent) {
      val pointEvent = BasePointUbtEvent(event.pointId, event.categoryId)
      pointEvent.addBusinessInfo(businessInfo)
      HiUBT.getInstance().track(pointEvent)
    } else {
      val eventClass = event.javaClass
      // The first branch whose isAssignableFrom check passes builds the HiUBT event from its ids
      // plus businessInfo; an event matched by no branch gives null and nothing is sent.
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
      if (ubtEvent != null) {
        HiUBT.getInstance().track(ubtEvent)
      }
    }
  }

  companion object {
    /**
     * Key shared by newInstance and onCreate for the serialized entity.
     */
    private const val KEY_ECO_PAY_ENTITY = "key_eco_pay_entity"
    private const val URL_IV_CENTER =
      "https://resource.example/eco_common_ic_huazhi_sign.webp"

    /**
     * Putting the entity in the arguments lets onCreate recover it when the fragment is recreated.
     */
    fun newInstance(entity: EcoPayEntity): EcoHuazhiGuideDialog {
      return EcoHuazhiGuideDialog().apply {
        arguments = Bundle().apply {
          putSerializable(KEY_ECO_PAY_ENTITY, entity)
        }
      }
    }
  }

  /**
   * Implemented by the host to react to the pay, sign and close buttons.
   */
  interface HZSignCallBack {

    fun payOrder()

    fun toSign()

    fun close()
  }

}
