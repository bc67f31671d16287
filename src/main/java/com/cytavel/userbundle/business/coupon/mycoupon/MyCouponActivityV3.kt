/*
 * Hosts the current coupon list in a NewCouponFragment, under a top bar whose more icon opens a
 * popup menu. The popup has two entries: one starts ExpiredCouponCardActivity and the other opens
 * RULES_URL through WebStarter. Each entry dismisses the popup and reports the click through
 * NewCouponHelper. The last popup shown is kept in a field so that onDestroy can dismiss it.
 */
package com.cytavel.userbundle.business.coupon.mycoupon

import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.userbundle.business.coupon.mycoupon.fragment.NewCouponFragment
import com.cytavel.userbundle.business.coupon.mycoupon.helper.NewCouponHelper

class MyCouponActivityV3 : BaseActivity() {

    //顶部Frame
    private var newCouponBtn: TextView? = null

    //内容Fragment
    private var couponFragment: NewCouponFragment? = null

    private var backIcon: ImageView? = null

    private var moreIcon: ImageView? = null
    private var popupWindow: PopupWindow? = null

    override fun init() {
        super.init()
        initViews()
    }

    private fun initViews() {
        newCouponBtn = findViewById(R.id.newCouponBtn)
        backIcon = findViewById(R.id.newCouponTopBarBackIv)
        moreIcon = findViewById(R.id.topBarMoreIv)

        moreIcon?.let {
            // The icon image is fetched from MORE_ICON_URL with Glide and fades in once loaded.
            Glide.with(this).load(MORE_ICON_URL).transition(DrawableTransitionOptions.withCrossFade()).into(it)
            it.setOnClickListener {
                NewCouponHelper.onMoreIconClick()
                showPop()
            }
        }

        couponFragment = NewCouponFragment()
        addFragment()
        backIcon?.setOnClickListener {
            finish()
        }
    }

    private fun addFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        couponFragment?.let {
            transaction.replace(R.id.new_coupon_fragment_container, it)
        }
        // commitAllowingStateLoss does not throw if the activity state was already saved, at the
        // cost of the change possibly being lost on restore.
        transaction.commitAllowingStateLoss()
        newCouponBtn?.run {
            setTextColor(ContextCompat.getColor(this@MyCouponActivityV3, R.color.text_color_242729))
        }
    }

    private fun showPop() {
        val view = LayoutInflater.from(this).inflate(R.layout.user_new_coupon_popwindow, null)
        // Focusable is passed as true, so the popup takes focus while it is shown.
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // Anchored below the more icon and shifted 10dp left and 15dp up from the default
        // drop-down position.
        popupWindow?.showAsDropDown(moreIcon, -DeviceUtil.dip2px(this, 10f), -DeviceUtil.dip2px(this, 15f), Gravity.NO_GRAVITY)
        //失效卡券
        val expiredCouponsTv = view.findViewById<TextView>(R.id.expiredCouponsTv)
        expiredCouponsTv?.setOnClickListener { view ->
            startActivity(Intent(this@MyCouponActivityV3, ExpiredCouponCardActivity::class.java))
            // The popup is dismissed right after the activity is started so it is not left open
            // when the user returns.
            prosecutePopWindow(popupWindow)
            NewCouponHelper.onExpiredCouponsClick()
        }
        //卡券规则
        val rulesTv = view.findViewById<TextView>(R.id.rulesTv)
        rulesTv?.setOnClickListener { view ->
            WebStarter.from(this@MyCouponActivityV3).url(RULES_URL).start()
            prosecutePopWindow(popupWindow)
            NewCouponHelper.onCouponRulesClick()
        }
    }

    /**
     * Dismisses only a non-null popup and prints and swallows any exception from dismiss, so
     * callers such as onDestroy need no checks of their own.
     */
    private fun prosecutePopWindow(popupWindow: PopupWindow?) {
        if (popupWindow != null) {
            try {
                popupWindow.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun isTintStatusBar(): Boolean = true

    override fun getContentView(): Int = R.layout.activity_coupon_v3

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a still-open popup from outliving the activity's window.
        prosecutePopWindow(popupWindow)
    }

    companion object {
        const val MORE_ICON_URL = "https://cdn.example/icon_coupon_more_black.png"
        /**
         * A compile-time constant built by joining two literals, passed unchanged to WebStarter.
         */
        const val RULES_URL = "https://m.example/mf/spa/u_tippyk/latest/MA2310164657385535877679699.html" +
            "?activityCode=MA2310164657385535877679699"
    }
}
