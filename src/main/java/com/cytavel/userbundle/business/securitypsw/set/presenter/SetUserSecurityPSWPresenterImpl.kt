/*
 * Drives setting the security password. The text is first checked by SecurityPSWMatcherUtil, and
 * each failure status is turned into an error message on the view. Otherwise it is encrypted
 * asynchronously with HelloSecurityKit. On success, a coroutine sends the first encrypted entry
 * and its kToken to UserSecurityPSWService, shows a success or fail message and finishes the view.
 * Loading is shown before encryption and hidden on each reached path. Callbacks stop early once
 * the activity is destroyed.
 */
package com.cytavel.userbundle.business.securitypsw.set.presenter

import android.content.Context

import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.securitykit.HelloSecurityKit
import com.cytavel.securitykit.listener.OnSecurityInfoListener
import com.cytavel.securitykit.model.entity.SecurityInfo
import com.cytavel.userbundle.business.securitypsw.datesource.UserSecurityPSWService
import com.cytavel.userbundle.business.securitypsw.model.api.SetSecurityPSWAction
import com.cytavel.userbundle.business.securitypsw.model.entity.SecurityPSWMatchStatus
import com.cytavel.userbundle.business.securitypsw.utils.SecurityPSWMatcherUtil
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.utils.UserUtils

import kotlinx.coroutines.launch

class SetUserSecurityPSWPresenterImpl(context: Context,
    val view: SetUserSecurityPSWPresenter.View) : AbstractPresenter(context, view),
    SetUserSecurityPSWPresenter {
  /**
   * Returns true only after showing an error, which makes setPsw stop. SUCCESS and any status not
   * listed fall through to false.
   */
  private fun checkPswError(matchStatus: SecurityPSWMatchStatus): Boolean {
    when (matchStatus) {
      SecurityPSWMatchStatus.SUCCESS -> {
      }
      SecurityPSWMatchStatus.LENGTH_ERROR -> {
        view.showInputError(getString(R.string.user_string_security_psw_input_length_error_text))
        return true
      }
      SecurityPSWMatchStatus.NUM_LETTERS_ERROR -> {
        view.showInputError(getString(R.string.user_string_security_psw_input_error_text))
        return true
      }
      SecurityPSWMatchStatus.CONTENT_ERROR -> {
        view.showInputError(getString(R.string.user_string_security_psw_input_content_error_text))
        return true
      }
      else -> {
      }
    }
    return false
  }

  private fun requestSetSecurityPSW(data: SecurityInfo) {
    coroutine.launch {
      // Only the first encrypted entry is sent. onSuccess calls this only when encryptList is
      // non-empty.
      val action = SetSecurityPSWAction(data.encryptList[0])
      action.kToken = data.kToken
      val result =
          UserNetClient.instance.create(UserSecurityPSWService::class.java).setSecurityPSW(
              action).await(this@SetUserSecurityPSWPresenterImpl)
      // Reached after await returns a result. Loading is hidden and the screen finishes whether
      // the request succeeded or failed.
      view.hideLoading()
      view.showMessage(
          getString(if (result.isSuccess()) R.string.user_string_security_psw_set_success else R.string.user_string_security_psw_set_fail))
      view.finish()
    }
  }

  /**
   * Created on the first setPsw call that passes validation.
   */
  private val helloSecurityKit by lazy { HelloSecurityKit(context) }

  override fun setPsw(pswText: String?) {
    val matchStatus = SecurityPSWMatcherUtil.mathPSW(pswText)
    if (checkPswError(matchStatus)) {
      return
    }
    view.setInputErrorVisible(false)
    view.showLoading()
    // Encryption reports back through this listener. Either callback hides the loading indicator
    // unless the activity is already destroyed.
    helloSecurityKit.encryptText(pswText!!, object : OnSecurityInfoListener {
      override fun onFail(errorCode: Int, errorMsg: String?) {
        // The cast requires the presenter's context to be a BaseActivity. Once it is destroyed,
        // the callback returns without touching the view.
        if(UserUtils.isActivityDestroyed(context as BaseActivity)) {
          return
        }

        view.showMessage(errorMsg)
        view.hideLoading()
      }

      override fun onSuccess(data: SecurityInfo) {
        if(UserUtils.isActivityDestroyed(context as BaseActivity)) {
          return
        }

        // An empty encryptList ends with the fail message and no network request.
        if (EmptyUtils.isNotEmpty(data.encryptList)) {
          requestSetSecurityPSW(data)
        } else {
          view.hideLoading()
          view.showMessage(getString(R.string.user_string_security_psw_set_fail))
        }
      }
    })
  }
}
