package com.cytavel.advertbundle.operationpos.basepos

import android.os.Bundle
import android.view.View
import com.cytavel.advertbundle.operationpos.LoadCallBack

/**
 * An operation position: a slot of a host page (map top banner, LBS icon, pay result banner...)
 * that loads its content from the gateway and hands the host a [view] to place.
 */
abstract class OperationPos {

    /** The view the position shows; null until its content has loaded. */
    var view: View? = null

    /** The host's business type (1 bike, 2 moped, 5 taxi, 6 hitch, 10 battery swap, 20 red packet bike). */
    var currentBusinessType: Int = 0

    /** The position type asked of the gateway (see OperationalPosTypeEnum). */
    var type: Int = 0

    /** The gateway's code of this position. */
    var posCode: String? = null

    /** The position's id in its host page's events. */
    var posId: String? = null

    /** What the host passes in (the transit code position reads its bus card type here). */
    var bundle: Bundle? = null

    /** Names the position in the log. */
    var tag: String? = null

    /** The page the position's events are reported under. */
    var pageName: String = ""

    var updateBehavior: UpdateBehavior? = null

    fun getNormalView(): View? = view

    fun setNormalView(view: View?) {
        this.view = view
    }

    abstract fun loadPosInfo(back: LoadCallBack?)

    /** Reloads through [updateBehavior], or loads again when there is none. */
    open fun refresh(loadCallBack: LoadCallBack?) {
        updateBehavior?.update(loadCallBack) ?: loadPosInfo(loadCallBack)
    }

    open fun onDestroy() {}
}
