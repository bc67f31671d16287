/*
 * Runs an agreement-signing flow for one pay channel and reports the outcome through a static
 * CallBack. doHoldSign stores the callback and starts the activity. onCreate reads the channel,
 * scene and charge info from the intent and hands them to that channel's signing module. When the
 * user returns after leaving the app, the sign result for the current scene is queried from the
 * server. The callback is then told of success or failure, and the activity finishes.
 */
package com.cytavel.allpay.sign

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.cytavel.allpay.R
import com.cytavel.allpay.base.AllPayBaseActivity
import com.cytavel.allpay.net.HelloAllPayNetClient
import com.cytavel.allpay.paycomponent.PayComponetService
import com.cytavel.allpay.sign.model.api.CheckSignResultRequest
import com.cytavel.allpay.sign.paywx.HBWXSignModule
import com.cytavel.networking.http.core.callback.ApiObserver
import com.cytavel.ui.app.dialog.HMUILoadingDialog
import io.reactivex.android.schedulers.AndroidSchedulers

class SignHelperActivity : AllPayBaseActivity() {

  var channel: String = ""
  /**
   * Incremented on each onStop and decremented once a result is reported; onResume queries the
   * server only when it equals 1, that is, after the app was left once.
   */
  private var count = 0 //切换app 弹框弹出时才统计
  var currentScene: String = ""

  private var loadingDialog: HMUILoadingDialog? = null

  override fun getContentView(): Int {
    return 0
  }

  companion object {

    const val KEY_CHANNLE = "channel"
    const val KEY_CHARGE_INFO = "chargeInfo"
    const val KEY_SCENE = "key_scene"

    /**
     * Static, so the caller's callback outlives the activity start; it is cleared in onDestroy, so
     * any later result reaches nobody.
     */
    var signCallback: CallBack? = null

    fun doHoldSign(context: Context, channel: String, scene: String? = "", chargeInfo: String, callback: CallBack) {
      signCallback = callback
      val intent = Intent(context, SignHelperActivity::class.java)
          .apply {
            putExtra(KEY_CHANNLE, channel)
            putExtra(KEY_CHARGE_INFO, chargeInfo)
            putExtra(KEY_SCENE, scene)
          }
      context.startActivity(intent)
    }
  }


  /**
   * Back is swallowed, so the user cannot leave before a result is reported.
   */
  override fun onBackPressed() {
    // do nothing
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    channel = intent.getStringExtra(KEY_CHANNLE) ?: ""
    currentScene = intent.getStringExtra(KEY_SCENE) ?: ""
    val chargeInfo = intent.getStringExtra(KEY_CHARGE_INFO) ?: ""
    doSign(channel, chargeInfo)

  }

  private fun doSign(channel: String, chargeInfo: String) {
    showLoading()
    when (channel) {
      "wechat" -> {
        wechatSign(chargeInfo)
      }
      else -> {
        // Only "wechat" is handled; any other channel fails at once with code -1.
        closeLoading()
        signCallback?.onFail(-1, "签约失败")
        finish()
      }
    }
  }


  override fun onStop() {
    count++
    super.onStop()
  }

  override fun onDestroy() {
    super.onDestroy()
    signCallback = null
  }

  override fun onResume() {
    super.onResume()
    if (count == 1) {
      // The query runs 3000 ms after resuming, and inquireSignResult checks again that the
      // activity is still alive.
      Handler().postDelayed({
        inquireSignResult()
      }, 3000)
    }
  }

  private fun inquireSignResult() {
    if (isFinishing || isDestroyed) return
    val checkSignResultRequest = HelloAllPayNetClient.getService(PayComponetService::class.java)
    val request = CheckSignResultRequest()
    request.sceneList = listOf(currentScene)
    checkSignResultRequest.checkSignResult(request)

        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : ApiObserver<List<Any>>() {
          override fun onApiSuccess(t: List<Any>?) {
            count--
            closeLoading()
            // A null or empty list from the server counts as failed signing; any entry counts as
            // success.
            if (t.isNullOrEmpty()) {
              signCallback?.onFail(-1, "签约失败")
            } else {
              signCallback?.onSuccess()
            }
            finish()
          }

          override fun onApiFailed(code: Int, msg: String?) {
            onCheckFail(code, msg)
          }

          override fun notLoginOrTokenInvalid() {
            onCheckFail(103, "登录失效，请重新登录")
          }
        })
  }

  private fun onCheckFail(code: Int, msg: String?) {
    count--
    closeLoading()
    signCallback?.onFail(code, msg ?: "")
    finish()
  }

  private fun showLoading() {
    val builder = HMUILoadingDialog.Builder(this)
    builder.setText("正在加载中")
    loadingDialog = builder.create()
    loadingDialog?.setCanceledOnTouchOutside(false)
    loadingDialog?.setCancelable(false)
    loadingDialog?.show()
  }

  fun closeLoading() {
    loadingDialog?.dismiss()
  }


  private fun wechatSign(data: String) {
    val baseSignModule = HBWXSignModule(this)
    // If the module reports it is unsupported, fail with -1001 and the not-installed message
    // instead of starting.
    if (baseSignModule.isSupport()) {
      baseSignModule.data = data
      baseSignModule.startSign()
    } else {
      val message = resources.getString(R.string.pay_wx_app_not_install)
      closeLoading()
      signCallback?.onFail(-1001, message)
      finish()

    }
  }

  override fun finish() {
    super.finish()
    // Disables the exit transition animation.
    overridePendingTransition(0, 0)
  }

  interface CallBack {

    fun onSuccess()

    fun onFail(code: Int, msg: String)
  }

}
