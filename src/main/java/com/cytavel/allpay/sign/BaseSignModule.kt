/*
 * Base for signing modules: subclasses implement startSign, may override isSupport.
 */
package com.cytavel.allpay.sign

internal abstract class BaseSignModule {

  var listener: OnSignResultListener? = null
  var data: String = ""

  abstract fun startSign()

  open fun isSupport(): Boolean = true
}
