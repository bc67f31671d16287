/*
 * Fragment base on BaseFragment with IEBikeBase, giving empty view setup and a zero layout id.
 * Unlike the other bases, isLogin here returns false without reading the token.
 */
package com.cytavel.ebike.mvp.view.fragment

import android.os.Bundle
import android.view.View
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.ebike.mvp.IEBikeBase

abstract class EBikeBaseFragment : BaseFragment(), IEBikeBase {

    override fun getContentViewId(): Int {
        return 0
    }

    override fun initView(rootView: View, savedInstanceState: Bundle) {

    }

    override fun isLogin(): Boolean {
        return false
    }

}
