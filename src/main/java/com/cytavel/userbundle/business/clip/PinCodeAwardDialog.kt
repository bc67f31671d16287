/*
 * Shows a prize award dialog that fetches its prize from the server before it appears. onShow
 * reads the MatchEntity from the arguments and passes it to fetchCoupon, which sends the request
 * on the IO dispatcher. It then switches to the main thread to store the result in prizeAward and
 * call showDialog. A failed response, a thrown exception or a null award is reported through
 * onShowFailed instead. bindViews and trackExposure do nothing while prizeAward is null, so they
 * depend on the fetch having stored it before the view is built.
 */
package com.cytavel.userbundle.business.clip

import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.imageloader.loadImage
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.router.HelloRouter
import com.cytavel.user.service.services.localcity.ILocalCityInfoService
import com.cytavel.userbundle.business.account.model.api.HomepagePrizeAwardRequest
import com.cytavel.userbundle.business.account.model.service.UserAccountService
import com.cytavel.userbundle.business.clip.model.MatchEntity
import com.cytavel.userbundle.business.clip.model.PrizeAwardEntity
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.utils.PinCodeUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PinCodeAwardDialog : BasePinCodeDialog() {

    /**
     * Filled from the arguments in initView; the tracking and dismiss paths read it and send null
     * fields while it is unset.
     */
    private var matchEntity: MatchEntity? = null

    /**
     * Written only on the main thread after a successful response; showDialog refuses to show
     * while it is null.
     */
    private var prizeAward: PrizeAwardEntity? = null

    private var couponJob: Job? = null

    companion object {

        /**
         * The entity is stored under the key "entity", which both initView and onShow read back.
         */
        fun newInstance(entity: MatchEntity) =
            PinCodeAwardDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("entity", entity)
                }
            }
    }

    /**
     * Sizes the window to the display's pixel width while keeping its current height. It also
     * clears the decor view's padding so the content can reach the screen edges. The transparent
     * background leaves the layout's own drawables as the only visible shape.
     */
    override fun setupWindow(dialog: Dialog?) {
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        dialog?.window?.let { it.setLayout(dm.widthPixels, it.attributes.height) }
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog?.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
        }
        dialog?.window?.setBackgroundDrawableResource(R.color.color_transparent)
    }

    /**
     * Does nothing when prizeAward is null. Inside apply, the award's fields are read directly.
     */
    fun bindViews(rootView: View) {
        prizeAward?.apply {
            rootView.findViewById<ImageView>(R.id.dismissIv).setOnClickListener {
                // Inside apply, this is the PrizeAwardEntity, so the dialog must be named with a
                // qualified this.
                onDismissClick(this@PinCodeAwardDialog, it)
            }
            // Only the exact tag "new" selects the newcomer title and the use button; any other
            // value, including null, selects the regular title and the get button.
            if ("new" == userTag) {
                rootView.findViewById<ImageView>(R.id.titleIv)
                    .setImageResource(R.drawable.pin_code_newbee_title)
                rootView.findViewById<ImageView>(R.id.buttonIv)
                    .setImageResource(R.drawable.pin_code_action_use)
            } else {
                rootView.findViewById<ImageView>(R.id.titleIv)
                    .setImageResource(R.drawable.pin_code_user_title)
                rootView.findViewById<ImageView>(R.id.buttonIv)
                    .setImageResource(R.drawable.pin_code_action_get)
            }
            rootView.findViewById<ImageView>(R.id.buttonIv).setOnClickListener {
                // Here this is the award, so the clicked prize is passed along with the dialog.
                onButtonClick(this@PinCodeAwardDialog, this, it)
            }
            rootView.findViewById<TextView>(R.id.reduceTag).paint.isFakeBoldText = true

            // prizeType 1 gets the coupon background; every other value, including 0, gets the
            // card background.
            when (prizeType) {
                1 -> {
                    rootView.findViewById<RelativeLayout>(R.id.couponContainer)
                        .setBackgroundResource(R.drawable.pin_code_coupon_bg)
                }
                else -> {
                    rootView.findViewById<RelativeLayout>(R.id.couponContainer)
                        .setBackgroundResource(R.drawable.pin_code_card_bg)
                }
            }

            // When an icon is given, the image replaces both text layouts. Without an icon,
            // prizeType 1 with couponType 2 shows the discount layout, and every other combination
            // shows the reduction layout. For example, prizeType 1 with couponType 1 puts worth
            // into reduceTv.
            if (icon != null) {
                rootView.findViewById<ImageView>(R.id.couponIv).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.reduceContainer).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.discountContainer).visibility = View.GONE
                rootView.findViewById<ImageView>(R.id.couponIv).visibility = View.VISIBLE
                rootView.findViewById<ImageView>(R.id.couponIv).loadImage(icon!!)
            } else {
                if (prizeType == 1 && couponType == 2) {
                    //折扣券
                    rootView.findViewById<ImageView>(R.id.couponIv).visibility = View.GONE
                    rootView.findViewById<LinearLayout>(R.id.reduceContainer).visibility = View.GONE
                    rootView.findViewById<LinearLayout>(R.id.discountContainer).visibility =
                        View.VISIBLE
                    rootView.findViewById<ImageView>(R.id.couponIv).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.discountTv).text = "${worth}"
                } else {
                    //减免券
                    rootView.findViewById<ImageView>(R.id.couponIv).visibility = View.GONE
                    rootView.findViewById<LinearLayout>(R.id.reduceContainer).visibility =
                        View.VISIBLE
                    rootView.findViewById<LinearLayout>(R.id.discountContainer).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.couponIv).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.reduceTv).text = "${worth}"
                }
            }
            rootView.findViewById<TextView>(R.id.couponTitleTv).text = prizeName
            rootView.findViewById<TextView>(R.id.couponTitleTv).paint.isFakeBoldText = true
            rootView.findViewById<TextView>(R.id.couponContentTv).text = comments
        }
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        matchEntity = arguments?.getParcelable("entity")
        bindViews(rootView)
        trackExposure()
    }

    /**
     * The entity may be null, in which case the request carries null activity and channel codes.
     */
    override fun onShow(activity: AppCompatActivity) {
        val matchEntity = arguments?.getParcelable<MatchEntity>("entity")
        fetchCoupon(matchEntity, activity)
    }

    override fun onDismissed() {
    }

    override fun getLayoutId(): Int {
        return R.layout.pin_code_dialog_award
    }

    /**
     * The city service is looked up through the router; a missing service or missing city info
     * sends empty city and ad codes. A new CoroutineSupport replaces the previous one on each
     * call. Any exception from building the client, the request or await is caught and reported
     * with the same failure message as an unsuccessful response.
     */
    private fun fetchCoupon(entity: MatchEntity?, activity: AppCompatActivity) {
        val localCityService = HelloRouter.getService(ILocalCityInfoService::class.java)
        val localCityInfo = localCityService?.getLocalCityInfo(activity)

        coroutineSupport = CoroutineSupport()
        couponJob = coroutineSupport?.launch(Dispatchers.IO) {
            try {
                val response =
                    UserNetClient.create(UserAccountService::class.java)
                        .getHomepagePrizeAward(
                            HomepagePrizeAwardRequest(
                                userGuid = DBAccessor.getInstance().getUserDBAccessor().getUserGuid(),
                                activityCode = entity?.activityCode,
                                cityCode = localCityInfo?.cityCode ?: "",
                                adCode = localCityInfo?.adCode ?: "",
                                channelCode = entity?.channelCode
                            )
                        ).await()
                // The award is stored and the dialog is shown on the main thread, after the IO
                // work has finished.
                withContext(Dispatchers.Main) {
                    if (response.isSuccess) {
                        prizeAward = response.data
                        showDialog(activity)
                    } else {
                        callback?.onShowFailed("没有数据")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback?.onShowFailed("没有数据")
                }
            }
        }
    }

    /**
     * A successful response with null data still ends up here and is reported as a failure.
     * Otherwise the dialog is shown under a fixed tag, the callback is told, and the show is
     * recorded through PinCodeUtils.
     */
    private fun showDialog(activity: AppCompatActivity) {
        if (prizeAward == null) {
            callback?.onShowFailed("没有数据")
            return
        }
        show(activity.supportFragmentManager, "PinCodeAwardDialog")
        callback?.onShown()

        PinCodeUtils.recordShown(activity)
    }

    /**
     * Sends an exposure event only when an award exists. It carries the prize code and user tag
     * from the award, plus the channel code and command from matchEntity.
     */
    private fun trackExposure() {
        prizeAward?.apply {
            val mExposeEvent = ExposeEvent("platform", "app_home_new",
                "platform_zlc_tc", "platform_zlc_tc", 1)
            mExposeEvent.putBusinessInfo("prizeCode", prizeCode)
            mExposeEvent.putBusinessInfo("channelCode", matchEntity?.channelCode)
            mExposeEvent.putBusinessInfo("command", matchEntity?.command)
            mExposeEvent.putBusinessInfo("userTag", userTag)
            HiUBT.getInstance().track(mExposeEvent)
        }
    }

    /**
     * Sends the same business fields as the exposure event, taken from the award that was clicked.
     */
    private fun trackClick(entity: PrizeAwardEntity) {
        val mClickEvent = ClickButtonEvent("platform", "app_home_new",
            "platform_zlc_tc")
        mClickEvent.putBusinessInfo("prizeCode", entity.prizeCode)
        mClickEvent.putBusinessInfo("channelCode", matchEntity?.channelCode)
        mClickEvent.putBusinessInfo("command", matchEntity?.command)
        mClickEvent.putBusinessInfo("userTag", entity.userTag)
        HiUBT.getInstance().track(mClickEvent)
    }

    /**
     * Opens the award's target URL first, then sends the click event; this method itself does not
     * dismiss the dialog.
     */
    private fun onButtonClick(dialog: PinCodeAwardDialog, prize: PrizeAwardEntity, view: View) {
        dialog.openTargetUrl(prize.targetUrl)
        dialog.trackClick(prize)
    }

    /**
     * The dismissal is reported with the current matchEntity before the dialog is closed.
     */
    private fun onDismissClick(dialog: PinCodeAwardDialog, view: View) {
        dialog.reportDismiss(dialog.matchEntity)
        dialog.dismissDialog()
    }
}
