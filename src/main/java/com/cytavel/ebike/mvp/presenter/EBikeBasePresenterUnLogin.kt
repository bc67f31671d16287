/*
 * Same weak view holder as the logged-in base presenter, but built on AbstractPresenter, so it can
 * serve screens that have no token. attachView must come before clearView.
 */
package com.cytavel.ebike.mvp.presenter

import android.content.Context
import android.text.TextUtils
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.ebike.mvp.IEBikeBase
import com.cytavel.ebike.mvp.view.IEBikeBaseView
import java.lang.ref.WeakReference

abstract class EBikeBasePresenterUnLogin<T>(mContext: Context, ieBikeBaseView: IEBikeBaseView) :
        AbstractPresenter(mContext, ieBikeBaseView as ErrorMessageView), IEBikeBase {

    /**
     * Protected so subclasses can reach the view through get(), which may return null.
     */
    protected  var viewRef: WeakReference<T>? = null

    fun clearView() {
        viewRef!!.clear()
    }

    fun attachView(view: T) {
        viewRef = WeakReference(view)
    }

    /**
     * context here is the superclass property, not a field of this class.
     */
    override fun getString(resid: Int): String {
        return context.getString(resid)
    }

    override fun isLogin(): Boolean {
        return !TextUtils.isEmpty(DBAccessor.getInstance().userDBAccessor.userToken)
    }
}
