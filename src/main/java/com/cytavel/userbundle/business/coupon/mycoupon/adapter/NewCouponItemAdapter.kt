/*
 * Renders each NewCouponBean through a MagicBoxLayout that loads its layout from a style URL.
 * bindCouponItem copies the bean's fields into a string-keyed map, including its styleUrl.
 * populateDslLayout reads that URL from the map and passes the whole map to the layout as its
 * data. It also registers a native-call listener that handles a single action: copying the coupon
 * code to the clipboard and toasting success or failure. A null bean leads to no load at all.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.adapter

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.magiccube.v2.OnLoadStateListener
import com.cytavel.magiccube.v2.click.IOnCubeCallNativeListener
import com.cytavel.magiccube.v2.configs.MagicInfo
import com.cytavel.magiccube.widget.MagicBoxLayout
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.SystemUtils
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.NewCouponBean

class NewCouponItemAdapter(
    val context: Context
) : BaseQuickAdapter<NewCouponBean, BaseViewHolder>(R.layout.user_item_new_coupon_item) {

    /**
     * The item is cast to a map without checking key or value types; any non-map item becomes null
     * data, so a null style URL and null data are passed on.
     */
    private fun populateDslLayout(itemView: View?, item: Any?) {
        itemView ?: return
        val data: Map<String, Any?>? = item as? Map<String, Any?>
        val container = itemView.findViewById<MagicBoxLayout>(R.id.newCouponItemDslContainer)
        // Arguments are the style URL, the data map, a MagicInfo carrying the native-call
        // listener, a load-state listener relying only on the interface's default methods, and
        // null.
        container.loadByUrl(
            data?.get("styleUrl") as? String,
            data,
            MagicInfo.Builder()
                .bindOnCubeCallNativeListener(object : IOnCubeCallNativeListener.IOnCubeCallNativeListenerWrapper() {
                    // Every action other than the copy-code path is ignored; action is compared by
                    // equals, so a non-string value never matches.
                    override fun onCallNative(params: Map<String, Any?>) {
                        val action = params["action"]
                        if (action == "/new_coupon/copy_code") {
                            val couponCode = params["couponCode"] as? String
                            // Short-circuit order means a null or blank code never reaches
                            // copyToClipboard; the failure toast covers both a missing code and a
                            // false result from the copy.
                            if (couponCode.isNullOrBlank() || !SystemUtils.copyToClipboard(context, couponCode)) {
                                HMUIToast.toast(
                                    context,
                                    context.resources.getString(R.string.item_gift_coupon_copy_fail)
                                )
                            } else {
                                HMUIToast.toast(
                                    context,
                                    context.resources.getString(R.string.item_gift_coupon_copy_success)
                                )
                            }
                        }
                    }
                })
                .build(),
            object : OnLoadStateListener {},
            null
        )
    }

    protected fun bindCouponItem(holder: BaseViewHolder?, item: NewCouponBean?) {
        // The map keys are the names the loaded layout receives. "styleUrl" must be present
        // because populateDslLayout reads the URL from this same map. "couponCornerInfo" is always
        // a three-key map, whose values are all null when the bean has no corner info.
        var data = if (item == null) {
            null
        } else {
            hashMapOf<String, Any?>(
                "guid" to item.guid,
                "batchCode" to item.batchCode,
                "propertyType" to item.propertyType,
                "businessName" to item.businessName,
                "name" to item.name,
                "couponType" to item.couponType,
                "promoValue" to item.promoValue,
                "unitName" to item.unitName,
                "useLimitInfo" to item.useLimitInfo,
                "effectiveTimeInfo" to item.effectiveTimeInfo,
                "expireTimeStamp" to item.expireTimeStamp,
                "desc" to item.desc,
                "targetUrl" to item.targetUrl,
                "logo" to item.logo,
                "couponCode" to item.couponCode,
                "couponStatus" to item.couponStatus,
                "styleUrl" to item.styleUrl,
                "businessTabName" to item.businessTabName,
                "businessKeyName" to item.businessKeyName,
                "order" to item.order,
                "couponCornerInfo" to linkedMapOf<String, Any?>(
                    "cornerName" to item.couponCornerInfo?.cornerName,
                    "vipName" to item.couponCornerInfo?.vipName,
                    "vipType" to item.couponCornerInfo?.vipType
                )
            )
        }
        // Only a non-null item triggers a load; for a null item the container is left untouched.
        data?.also {
            populateDslLayout(holder?.itemView, it)
        }
    }

    /**
     * The holder from the base adapter is non-null here, so bindCouponItem's null checks on it
     * never trigger through this path.
     */
    public override fun convert(holder: BaseViewHolder, item: NewCouponBean?) {
        bindCouponItem(holder, item)
    }

}
