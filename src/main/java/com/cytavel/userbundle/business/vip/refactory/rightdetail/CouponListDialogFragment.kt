/*
 * Shows a dialog that lists coupons the caller packs into fragment arguments through newInstance.
 * The arguments carry the coupon list, a count for the title and a link. Once the view exists,
 * onActivityCreated reads them back, fills the title, sizes the list, hands the coupons to
 * CouponAdapter and wires the two buttons. The link button opens the link as a web page and closes
 * the dialog, while the close icon only closes it. Touching outside the dialog does not cancel it.
 */
package com.cytavel.userbundle.business.vip.refactory.rightdetail

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.userbundle.business.vip.refactory.rightdetail.model.CouponEntity
import com.cytavel.userbundle.business.vip.refactory.rightdetail.model.CouponListEntity
import com.cytavel.userbundle.business.vip.refactory.rightdetail.widget.CardSpaceItemDecoration
import com.cytavel.userbundle.business.vip.refactory.vipcenter.BaseDialogFragment

class CouponListDialogFragment : BaseDialogFragment() {

    companion object {

        /**
         * The keys here must match the ones read in onActivityCreated. couponCount is stored apart
         * from the list, so the title count need not equal the list size.
         */
        fun newInstance(couponListEntity: CouponListEntity): CouponListDialogFragment {
            val fragment = CouponListDialogFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("couponBean", couponListEntity.couponPackages)
            bundle.putInt("couponCount", couponListEntity.couponCount)
            bundle.putString("url", couponListEntity.url)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val adapter: CouponAdapter = CouponAdapter()

    /**
     * When no url argument was stored, nothing happens and the dialog stays open. The view
     * parameter is not used.
     */
    private fun openUrlAndDismiss(view: View) {
        arguments?.getString("url")?.run {
            WebStarter.from(context).url(this).start()
            dismiss()
        }
    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }

    override fun onDialogReady(dialog: Dialog?) {
        dialog?.window?.setBackgroundDrawableResource(R.color.color_transparent)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        rootView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(CardSpaceItemDecoration(10))
    }

    override fun onPrepare() {
    }

    override fun getLayoutId(): Int {
        return R.layout.vip_dialog_coupon_list
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.run {
            // Defaults to 0 when the key is missing. Above three, for example a count of 4, the
            // bottom image is shown and the list is pinned to 250dp converted to pixels. At 3 or
            // fewer, the layout's own height stays.
            val count = getInt("couponCount", 0)
            requireView().findViewById<TextView>(R.id.cardCountTv).text = getString(R.string.vip_coupon_equity_title, count)

            if (count > 3) {
                requireView().findViewById<AppCompatImageView>(R.id.bottomImage).visibility = View.VISIBLE
                val layoutParams = requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutParams
                layoutParams.height = DeviceUtil.dip2px(context, 250F)
                requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutParams = layoutParams
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Without a stored list, the adapter keeps its empty data.
        arguments?.getParcelableArrayList<CouponEntity>("couponBean")?.run {
            adapter.setNewData(this)
        }
        requireView().findViewById<AppCompatTextView>(R.id.checkEquityView).setOnClickListener {
            openUrlAndDismiss(it)
        }
        requireView().findViewById<ImageView>(R.id.dismissIv).setOnClickListener {
            dismissOnClick(it)
        }
    }

}
