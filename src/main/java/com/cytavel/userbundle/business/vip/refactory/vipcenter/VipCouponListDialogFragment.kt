/*
 * Shows the surprise-reward coupons in a dialog that cannot be dismissed by touching outside it.
 * newInstance stores the prize list, coupon count and link URL in the arguments, and
 * onActivityCreated reads them back to fill the list and size it. The dialog closes through the
 * close icon, or through the equity button after it opens the URL.
 */
package com.cytavel.userbundle.business.vip.refactory.vipcenter

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.userbundle.business.vip.refactory.rightdetail.widget.CardSpaceItemDecoration
import com.cytavel.userbundle.business.vip.refactory.vipcenter.adapter.VipCouponAdapter
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.PrizeItem
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.SurpriseRewardEntity
import kotlinx.android.synthetic.main.vip_dialog_coupon_list.*
import kotlinx.android.synthetic.main.vip_dialog_coupon_list.view.*
import java.io.Serializable

class VipCouponListDialogFragment : BaseDialogFragment() {

    private val couponAdapter = VipCouponAdapter()

    companion object {
        fun newInstance(surpriseRewardEntity: SurpriseRewardEntity): VipCouponListDialogFragment {
            val fragment = VipCouponListDialogFragment()
            val bundle = Bundle()
            // The prize list is cast to Serializable, so newInstance throws if the list type is
            // not serializable.
            bundle.putSerializable("couponBean", surpriseRewardEntity.prizeList as Serializable)
            bundle.putInt("couponCount", surpriseRewardEntity.couponNum)
            bundle.putString("url", surpriseRewardEntity.url)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.vip_dialog_coupon_list
    }

    override fun onDialogReady(dialog: Dialog?) {
        dialog?.window?.apply {
            setBackgroundDrawableResource(R.color.color_transparent)
        }
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onPrepare() {
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        rootView.recyclerView.layoutManager = LinearLayoutManager(context)
        // Puts 10 units of spacing between coupon cards.
        rootView.recyclerView.addItemDecoration(CardSpaceItemDecoration(10))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // getInt falls back to 0, so this block runs whenever arguments exist; a missing count
        // just skips the resize.
        arguments?.getInt("couponCount", 0)?.let { couponCount ->
            cardCountTv.text = getString(R.string.vip_home_coupon_equity_title)
            // More than three coupons (for example 4) fixes the list at 250dp so it scrolls, and
            // shows the bottom image.
            if (couponCount > 3) {
                bottomImage.visibility = View.VISIBLE
                val layoutParams = recyclerView.layoutParams
                layoutParams.height = DeviceUtil.dip2px(context, 250f)
                recyclerView.layoutParams = layoutParams
            }
        }
        recyclerView.adapter = couponAdapter
        (arguments?.getSerializable("couponBean") as? ArrayList<*>)?.let {
            // Unchecked cast: the stored list is taken to hold PrizeItem objects.
            couponAdapter.setNewData(it as MutableList<PrizeItem>)
        }
        checkEquityView.setOnClickListener {
            arguments?.let { bundle ->
                bundle.getString("url")?.let { url ->
                    WebStarter.with(context).setUrl(url).start()
                    dismiss()
                }
            }
        }
        dismissIv.setOnClickListener {
            dismiss()
        }
    }
}
