/*
 * Lets the user set a security password. As the user types, the visibility toggle appears once
 * there is any text, and the confirm button is enabled only at six or more characters. Clicks
 * first pass a double-tap guard. Confirm then hands the trimmed text to the presenter, which
 * reports problems back through showInputError and setInputErrorVisible. The presenter is built
 * lazily with this activity as both its context and view, and init registers it before the
 * listeners are wired.
 */
package com.cytavel.userbundle.business.securitypsw.set

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.securitypsw.set.presenter.SetUserSecurityPSWPresenter
import com.cytavel.userbundle.business.securitypsw.set.presenter.SetUserSecurityPSWPresenterImpl
import com.cytavel.userbundle.utils.UserUtils
import kotlinx.android.synthetic.main.user_activity_set_security_psw.*

class SetUserSecurityPSWActivity : BaseBackActivity(), View.OnClickListener, SetUserSecurityPSWPresenter.View {

  companion object {
    /**
     * Threshold for enabling confirm: with 5 characters typed the button stays disabled, and with
     * 6 it is enabled. The count is taken on the raw text, spaces included.
     */
    const val pswMinLength = 6
    @JvmStatic
    fun start(context: Context, bundle: Bundle? = null) {
      val intent = Intent(context, SetUserSecurityPSWActivity::class.java)
      // Extras are copied only when a bundle is passed, so start(context) alone launches with no
      // extras.
      if (null != bundle) {
        intent.putExtras(bundle)
      }
      context.startActivity(intent)
    }
  }

  fun onEmptyAction() {
  }

  // The Lazy holder is kept separately so the delegated presenter below is created on first access
  // rather than at construction.
  private val presenterLazy = lazy { SetUserSecurityPSWPresenterImpl(this, this) }

  private val presenter: SetUserSecurityPSWPresenterImpl by presenterLazy

  override fun showInputError(text: String) {
    inputErrorTv.text = text
    inputErrorTv.visibility = View.VISIBLE
  }

  override fun setInputErrorVisible(
      visible: Boolean) {
    inputErrorTv.visibility = if (visible) View.VISIBLE else View.GONE
  }

  override fun getContentView(): Int {
    return R.layout.user_activity_set_security_psw
  }

  override fun isTintStatusBar(): Boolean {
    return true
  }

  override fun init() {
    super.init()
    // The presenter must be registered before initViews attaches listeners that can reach it.
    setPresenter(presenter)
    initViews()
  }

  private fun initViews() {
    confirmTv.setOnClickListener(this)
    pswVisibleIv.setOnClickListener(this)
    pswEdt.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Both the toggle visibility and the confirm state are recomputed on every change, so
        // clearing the field hides the toggle and disables confirm again.
        pswVisibleIv.visibility = if (pswEdt.text.isNotEmpty()) View.VISIBLE else View.GONE
        confirmTv.isEnabled = pswEdt.text.length >= pswMinLength
      }
    })
  }

  private val doubleTapCheck = DoubleTapCheck()

  override fun onClick(v: View?) {
    // Clicks rejected by doubleTapCheck are dropped for both buttons.
    if (!doubleTapCheck.canClick()) {
      return
    }

    if (v == confirmTv) {
      presenter.setPsw(pswEdt.text.toString().trim())
    } else if (v == pswVisibleIv) {
      // Switches pswEdt between hidden and shown text, passing the two drawables for the toggle
      // icon.
      UserUtils.togglePswVisible(pswVisibleIv, pswEdt, R.drawable.user_psw_invisible_icon,
          R.drawable.user_psw_visible_icon)
    }
  }
}
