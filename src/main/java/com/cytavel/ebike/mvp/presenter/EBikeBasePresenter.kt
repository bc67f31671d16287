/*
 * Base presenter for screens built on the must-login presenter. It holds its view weakly and
 * answers the shared string, color, token, login and key-value lookups through the context given
 * at construction and the user database accessor. A view must call attachView before clearView,
 * because clearView dereferences the reference with !! and throws if nothing was attached.
 */
package com.cytavel.ebike.mvp.presenter

import android.content.Context
import android.text.TextUtils
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.ebike.mvp.IEBikeBase
import com.cytavel.ebike.mvp.view.IEBikeBaseView
import com.cytavel.publicbundle.sp.SPHandle
import java.lang.ref.WeakReference

/**
 * The view is cast to ErrorMessageView for the superclass, so a view that lacks that type fails at
 * construction.
 */
abstract class EBikeBasePresenter<T>(mContext: Context, ieBikeBaseView: IEBikeBaseView) :
        AbstractMustLoginPresenter(mContext, ieBikeBaseView as ErrorMessageView), IEBikeBase {

    private val context: Context? = mContext

    /**
     * Weak, so the presenter does not keep a destroyed view alive; get() returns null once the
     * view is cleared or collected.
     */
    private var viewRef: WeakReference<T>? = null

    fun clearView() {
        viewRef!!.clear()
    }

    fun attachView(view: T) {
        viewRef = WeakReference(view)
    }

    override fun getEBikeString(resid: Int): String {
        return context!!.getString(resid)
    }

    override fun getEBikeColor(resid: Int): Int {
        return context!!.resources.getColor(resid)
    }

    override fun getToken(): String {
        return DBAccessor.getInstance().userDBAccessor.userToken
    }

    /**
     * Logged in means the stored user token is non-empty; TextUtils.isEmpty treats null as empty.
     */
    override fun isLogin(): Boolean {
        return !TextUtils.isEmpty(DBAccessor.getInstance().userDBAccessor.userToken)
    }

    override fun getSPValue(key: String): String {
        return SPHandle.newInstance(context).getString(key)
    }

    override fun saveSPValue(key: String, value: String) {
        SPHandle.newInstance(context).putString(key, value)
    }
}
