package com.cytavel.userbundle.business.coupon.mycoupon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * The coupon page's route entry ("/coupon", "/user/myCoupon"): opens MyCouponActivityV3 with the
 * same extras and link, so its tab and validity choices carry over.
 */
class MyCouponActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(intent).setClass(this, MyCouponActivityV3::class.java))
        finish()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, valid: Boolean) {
            context.startActivity(Intent(context, MyCouponActivity::class.java).putExtra("valid", valid))
        }
    }
}
