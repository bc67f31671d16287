/*
 * Shows the fragment_ride_card layout; initView and reload have empty bodies, so the fragment
 * shows only the inflated layout.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.fragment

import android.os.Bundle
import android.view.View

import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.majia.R

class RideCardFragment: BaseFragment() {
    override fun getContentViewId(): Int {
        return R.layout.fragment_ride_card
    }

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {

    }

    fun reload(){

    }
}
