/*
 * Base activity that creates its presenter, attaches itself as the view, and answers the shared
 * lookups with the activity itself as the context. The presenter is held from onCreate until
 * onDestroy clears its view.
 */
package com.cytavel.ebike.mvp.view

import android.os.Bundle
import android.text.TextUtils
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.ebike.mvp.IEBikeBase
import com.cytavel.ebike.mvp.presenter.EBikeBasePresenter
import com.cytavel.publicbundle.sp.SPHandle

/**
 * mvp view模型 activity基础类
 */
abstract class EBikeBaseActivity<V, T : EBikeBasePresenter<V>> : BaseBackActivity(),
    IEBikeBase {

    var mPresenter: T? = null

    /**
     * May return null, in which case the safe calls below skip both attach and clear.
     */
    protected abstract fun createPresenter(): T?

    protected override fun getContentView(): Int {
        return 0
    }

    override public fun isLogin(): Boolean {
        return !TextUtils.isEmpty(DBAccessor.getInstance().userDBAccessor.userToken)
    }

    override fun getEBikeString(resid: Int) = getString(resid)

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is created and given this activity before super.onCreate, so it already
        // has its view during the base class's creation work; the cast to V is unchecked under
        // erasure.
        mPresenter = createPresenter()
        mPresenter?.attachView(this as V)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and drops the presenter's weak link to this activity.
        mPresenter?.clearView()
    }

    override fun getEBikeColor(resid: Int): Int {
        return resources.getColor(resid)
    }

    override fun getToken() = DBAccessor.getInstance().userDBAccessor.userToken

    override fun getSPValue(key: String): String {
        return SPHandle.newInstance(this).getString(key)
    }

    override fun saveSPValue(key: String, value: String) {
        SPHandle.newInstance(this).putString(key, value)
    }
}
