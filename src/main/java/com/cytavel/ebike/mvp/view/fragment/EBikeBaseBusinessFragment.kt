/*
 * Fragment base that adds the shared IEBikeBase contract to BaseBusinessFragment, with empty
 * search and view setup and a zero layout id for subclasses to override.
 */
package com.cytavel.ebike.mvp.view.fragment

import android.os.Bundle
import android.view.View
import com.cytavel.bundlelibrary.business.fragments.business.BaseBusinessFragment
import com.cytavel.ebike.mvp.IEBikeBase

abstract class EBikeBaseBusinessFragment : BaseBusinessFragment(), IEBikeBase {

    override fun openBusinessSearch() {}

    override fun getContentViewId(): Int {
        return 0
    }

    override fun initView(rootView: View, savedInstanceState: Bundle) {

    }

}
