/*
 * Fetches the list of available pay channels from the server and passes the outcome to an
 * IPayChannelListener. Both overloads build the request through
 * PayTypeListRequestHelper.getRequestByAgent, run the call on the io scheduler and deliver results
 * on the main thread, so listener callbacks may update UI. They differ only in whether a Context
 * is passed and in the final boolean flag given to the request helper.
 */
package com.cytavel.allpay.paycomponent.agent

import android.content.Context
import com.cytavel.allpay.net.HelloAllPayNetClient
import com.cytavel.allpay.paycomponent.PayComponetService
import com.cytavel.allpay.paycomponent.PayTypeListRequestHelper
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.networking.http.core.callback.ApiObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 提供一个渠道列表拉取的代理
 */
object PayChannelAgent {

  /**
   * 渠道拉取接口

   * @param businessType 业务类型
   * *
   * @param scene 场景
   * *
   * @param cityCode 城市码
   * *
   * @param adCode 区域码
   * *
   * @param waitPayGuid 代付id
   * *
   * @param orderId 订单id
   * *
   * @param payList 拉取参数 解析自orderInfo
   */
  fun pullTypeChannel(context: Context, businessType: String, scene: String, cityCode: String, adCode: String,
      waitPayGuid: String, orderId: String, payList: List<OrderInfoBean>, iPayChannelListener: IPayChannelListener) {
    // The request is built with the caller's context and the flag true; note that the helper takes
    // adCode before cityCode, the reverse of this method's signature.
    HelloAllPayNetClient.getService(PayComponetService::class.java).checkPayTypeList(
        PayTypeListRequestHelper.getRequestByAgent(context, businessType, adCode, cityCode,
                scene, payList, waitPayGuid, orderId, true))
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : ApiObserver<PayTypeData>() {
          // Each override calls super first, so ApiObserver's own handling runs before the
          // listener is notified.
          override fun onApiSuccess(payTypeData: PayTypeData) {
            super.onApiSuccess(payTypeData)
            iPayChannelListener.pullChannelSuccess(payTypeData)
          }

          override fun onApiFailed(code: Int, msg: String?) {
            super.onApiFailed(code, msg)
            iPayChannelListener.pullChannelFail(code, msg)
          }

          // Session expiry is reported apart from ordinary failures, so the listener can prompt a
          // re-login instead of showing an error.
          override fun notLoginOrTokenInvalid() {
            super.notLoginOrTokenInvalid()
            iPayChannelListener.notLoginOrTokenInvalid()
          }
        })
  }

  /**
   * 不传 context 的渠道拉取
   *
   */
  fun pullTypeChannel(businessType: String, scene: String, cityCode: String, adCode: String,
      waitPayGuid: String, orderId: String, payList: List<OrderInfoBean>, iPayChannelListener: IPayChannelListener) {
    // Same pipeline as the overload above, but the request helper gets a null context and the flag
    // false.
    HelloAllPayNetClient.getService(PayComponetService::class.java).checkPayTypeList(
        PayTypeListRequestHelper.getRequestByAgent(null, businessType, adCode, cityCode,
                scene, payList, waitPayGuid, orderId, false))
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : ApiObserver<PayTypeData>() {
          override fun onApiSuccess(payTypeData: PayTypeData) {
            super.onApiSuccess(payTypeData)
            iPayChannelListener.pullChannelSuccess(payTypeData)
          }

          override fun onApiFailed(code: Int, msg: String?) {
            super.onApiFailed(code, msg)
            iPayChannelListener.pullChannelFail(code, msg)
          }

          override fun notLoginOrTokenInvalid() {
            super.notLoginOrTokenInvalid()
            iPayChannelListener.notLoginOrTokenInvalid()
          }
        })
  }

}
