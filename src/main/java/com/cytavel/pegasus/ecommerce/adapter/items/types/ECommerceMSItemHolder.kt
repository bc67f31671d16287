/*
 * Renders one home-feed card for a timed sale: a countdown, the start hour and up to two goods,
 * plus tracking events. An adapter builds the holder through createViewHolder, and init attaches
 * the countdown view once. Each bind sizes the card, decides whether to count down to the start or
 * to the end time, fills the two goods slots and sets the click. The holder keeps one
 * ECommerceTimer and the layout's original timer margin across rebinds, so a recycled holder
 * restarts the same timer rather than making another. A click opens a web page and then sends
 * click events, and every bind that has a goods list sends exposure events.
 */
package com.cytavel.pegasus.ecommerce.adapter.items.types

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.adapter.items.base.ECommerceBaseItemHolder
import com.cytavel.pegasus.ecommerce.common.getSenseTypeCode
import com.cytavel.pegasus.ecommerce.exts.loadCornerImage
import com.cytavel.pegasus.ecommerce.exts.openWebUrl
import com.cytavel.pegasus.ecommerce.exts.toPxFromInt
import com.cytavel.pegasus.ecommerce.model.entity.ECommerceEntity
import com.cytavel.pegasus.ecommerce.utils.ECommerceCornerTransform
import com.cytavel.pegasus.ecommerce.utils.ECommerceTimer
import com.cytavel.pegasus.ecommerce.utils.EcommerceCache
import com.cytavel.pegasus.ecommerce.utils.setDinTypeface
import com.cytavel.pegasus.ecommerce.view.ECCuntDownTimerView
import java.util.Calendar
import java.util.Locale

class ECommerceMSItemHolder (itemView: View): RecyclerView.ViewHolder(itemView), ECommerceBaseItemHolder {

    private var countDownView: ECCuntDownTimerView? = null
    private var timerContainer: FrameLayout? = null
    private var timer: ECommerceTimer? = null
    /**
     * Read once from the inflated layout in init. adjustTimerMargin puts it back for any countdown
     * under 100 hours, so a recycled holder that once showed a long countdown regains the layout's
     * spacing.
     */
    private var defaultTimerMarginStart = 0

    init {
        timerContainer = itemView.findViewById(R.id.ms_timer_v)
        defaultTimerMarginStart = (timerContainer?.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
        countDownView = ECCuntDownTimerView(itemView.context)
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height. The view is added
        // only here; bind only restarts the timer against it.
        timerContainer?.addView(countDownView, FrameLayout.LayoutParams(-2, -2))
    }

    /**
     * Turns an epoch-millisecond string into the hour of day (0–23) in the device's default time
     * zone. A null value becomes 0, the epoch, and a non-numeric value throws inside the try,
     * which gives an empty string.
     */
    private fun formatStartHour(value: String?): String {
        return try {
            val millions = value?.toLong() ?: 0L
            val c = Calendar.getInstance(Locale.ENGLISH)
            c.timeInMillis = millions
            c[Calendar.HOUR_OF_DAY].toString()
        }catch (e: Exception) {
            ""
        }
    }

    companion object {
        fun createViewHolder(context: Context, parent: ViewGroup): ECommerceMSItemHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.ec_home_ms_item_layout, parent, false)
            return ECommerceMSItemHolder(itemView)
        }

        /**
         * This sits in the companion object but can still call the holder's private report
         * methods. The unused view parameter is only passed along from the click listener.
         */
        private fun handleItemClick(senseKey: String, data: ECommerceEntity, holder: ECommerceMSItemHolder, it: View) {
            val source = getSenseTypeCode(senseKey)
            // A non-empty skipUrl is used as given, with "&source=" appended. Otherwise a seckill
            // page URL is built from ruleId.
            val skipUrl: String = if (!data.skipUrl.isNullOrEmpty()) {
                data.skipUrl + "&source=$source"
            } else {
                // For the "fat", "uat" and "dev" environment names, the name is inserted as an
                // extra path segment before "latest/". Every other environment gets the plain
                // path.
                if (EnvironmentManger.getInstance().getEnvName() == "fat" || EnvironmentManger.getInstance().getEnvName() == "uat"
                    || EnvironmentManger.getInstance().getEnvName() == "dev"
                ) {
                    "https://m.shop.example/AppMallH5/" +
                            "${EnvironmentManger.getInstance().getEnvName()}/" +
                            "latest/index.html#/goods/c/secKillActivity?hiddenNavigationBar=1&ruleId=${data.ruleId}&source=$source"
                } else {
                    "https://m.shop.example/AppMallH5/latest/index.html#/goods/c/secKillActivity?hiddenNavigationBar=1&ruleId=${data.ruleId}&source=$source"
                }
            }
            // The page is opened before either click event is sent, and both events are sent even
            // if the page fails to open.
            openWebUrl(skipUrl, holder.itemView.context)
            holder.reportBargainsClick(data)
            holder.reportSpecialSaleClick()
        }
    }

    override fun bind(data: ECommerceEntity, senseKey: String) {
        // Any exception here, such as a non-numeric start or end time failing toLong, is
        // swallowed. The timer then stays hidden, and the goods below are still bound.
        try{
            // If no width is cached yet (0 or less), the card keeps its inflated layout params.
            // Example: a width of 1000 gives a height of (1000 * 0.86627907f).toInt() = 866.
            val itemWidth = EcommerceCache.getWideItemWidth()
            val itemHeight = (itemWidth * 0.86627907f).toInt()
            if (itemWidth > 0) {
                val layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                itemView.layoutParams = layoutParams
            }
            val timerRLView: RelativeLayout? = itemView.findViewById(R.id.ms_timer_rl)
            val titleTV: AppCompatTextView? = itemView.findViewById(R.id.ms_title_tv)
            // The timer is hidden and the title shown first, so a recycled holder never shows a
            // stale countdown when this data has none.
            setTimerVisibility(timerRLView, titleTV, false)
            countDownView?.apply {
                val startTime = data.effectiveStartTime?.toLong() ?: 0L
                val endTime = data.effectiveEndTime?.toLong() ?: 0L
                // Example: with start 60 s ahead and end 2 h ahead, deltaTime is 60000 ms, so the
                // timer counts to the start with isActyStart true. With start already passed, it
                // counts the 2 h to the end with isActyStart false.
                var deltaTime = startTime - System.currentTimeMillis()
                val endTimeInterval = endTime - System.currentTimeMillis()
                var isActyStart = true
                var countDownTime = -1L
                // Count down to the start if it is still ahead, otherwise to the end
                if (deltaTime > 0) {
                    countDownTime = deltaTime
                } else if (endTimeInterval > 0){
                    isActyStart = false
                    countDownTime = endTimeInterval
                }
                // When both times have passed, or both are missing (0), countDownTime stays at -1
                // and the timer row stays hidden.
                if (countDownTime > 0) {
                    adjustTimerMargin(countDownTime)
                    setTimerVisibility(timerRLView, titleTV, true)
                    if (timer == null) {
                        timer = ECommerceTimer()
                    }
                    // The callback's flag is true only when the finished run was the start
                    // countdown. A false flag means the end was reached, so the timer is hidden.
                    timer?.restart(countDownTime, this, isActyStart) {
                        if (!it) {
                            setTimerVisibility(timerRLView, titleTV, false)
                            return@restart
                        }
                        // Start reached: continue counting down to the end
                        deltaTime = endTime - System.currentTimeMillis()
                        if (deltaTime <= 0) {
                            setTimerVisibility(timerRLView, titleTV, false)
                            return@restart
                        }
                        adjustTimerMargin(deltaTime)
                        timer?.restart(deltaTime, this, false) {
                            setTimerVisibility(timerRLView, titleTV, false)
                        }
                        timer?.start()
                    }
                    timer?.start()
                }
            }
        }catch (e: Exception){

        }
        // The start hour is filled in even when the countdown above failed or is hidden.
        val numberTV: TextView? = itemView.findViewById(R.id.ms_timer_number)
        numberTV?.text = formatStartHour(data.effectiveStartTime)
        itemView.context.apply {
            setDinTypeface(numberTV, this)
        }

        val activityGoodsList = data.activityGoodsList

        // With a null list, the goods views and exposure events are left untouched and the click
        // listener is cleared.
        if (activityGoodsList != null) {
            if (activityGoodsList.size > 0) {
                val goods1 = activityGoodsList[0]

                val good1View: View = itemView.findViewById(R.id.ec_ms_wares_1)
                // salePrice.toString() of a null price is the text "null", which is not empty, so
                // this check hides the slot only when goods1 itself is null.
                if (goods1 != null && !TextUtils.isEmpty(goods1.salePrice.toString())) {
                    good1View.visibility = View.VISIBLE
                    val good1IV = good1View.findViewById<ImageView>(R.id.ec_ms_sub_item_iv)
                    val cornerPx = 8.toPxFromInt
                    good1IV.loadCornerImage(goods1.goodsPicURL, ECommerceCornerTransform.CornerType.TOP, cornerPx)
                    val good1PriceTV = good1View.findViewById<TextView>(R.id.ec_ms_sub_item_price)

                    // A null or negative price shows "--". Any other value shows as its toString,
                    // for example 0 shows as "0".
                    good1PriceTV.text = goods1.salePrice?.let {
                        if (it < 0) "--" else goods1.salePrice.toString()
                    } ?: "--"

                    itemView.context.apply {
                        setDinTypeface(good1PriceTV, this)
                    }
                } else {
                    good1View.visibility = View.INVISIBLE
                }
            } else {
                val good1View: View = itemView.findViewById(R.id.ec_ms_wares_1)
                good1View.visibility = View.INVISIBLE
            }

            // The second slot follows the same rules as the first. A list with one entry leaves
            // this slot INVISIBLE rather than GONE, so the layout keeps its space.
            if (activityGoodsList.size > 1) {
                val goods2 = activityGoodsList[1]

                val good2View: View = itemView.findViewById(R.id.ec_ms_wares_2)
                if (goods2 != null && !TextUtils.isEmpty(goods2.salePrice.toString())) {
                    good2View.visibility = View.VISIBLE
                    val good2IV = good2View.findViewById<ImageView>(R.id.ec_ms_sub_item_iv)
                    val cornerPx = 8.toPxFromInt
                    good2IV.loadCornerImage(goods2.goodsPicURL, ECommerceCornerTransform.CornerType.TOP, cornerPx)
                    val good2PriceTV = good2View.findViewById<TextView>(R.id.ec_ms_sub_item_price)

                    good2PriceTV.text = goods2.salePrice?.let {
                        if (it < 0) "--" else goods2.salePrice.toString()
                    } ?: "--"

                    itemView.context.apply {
                        setDinTypeface(good2PriceTV, this)
                    }
                } else {
                    good2View.visibility = View.INVISIBLE
                }
            } else {
                val good2View: View = itemView.findViewById(R.id.ec_ms_wares_2)
                good2View.visibility = View.INVISIBLE
            }
            // The listener captures this bind's data and senseKey. Each rebind replaces it, so a
            // recycled holder never opens the previous item.
            itemView.setOnClickListener {
                handleItemClick(senseKey, data, this, it)
            }
            // Exposure events are sent on every bind, including each time a recycled holder is
            // rebound to the same data.
            reportBargainsExpose(data)
            reportSpecialSaleExpose()
        } else {
            // With no goods list the card is not clickable and no exposure events are sent.
            itemView.setOnClickListener(null)
        }
    }

    /**
     * The threshold is 100 hours in milliseconds (360,000,000 ms). For example, 101 hours of
     * countdown moves the timer to 42.toPxFromInt, and 99 hours restores defaultTimerMarginStart.
     */
    private fun adjustTimerMargin(countDownTime: Long) {
        timerContainer?.let { container ->
            val marginParams = container.layoutParams as? ViewGroup.MarginLayoutParams
            // Setting the layoutParams back on the container makes the changed margin take effect.
            marginParams?.marginStart =
                if (countDownTime >= 100 * 60 * 60 * 1000L) 42.toPxFromInt else defaultTimerMarginStart
            if (marginParams != null) {
                container.layoutParams = marginParams
            }
        }
    }

    /**
     * The timer row and the title are shown one at a time: the row is VISIBLE with the title GONE,
     * or the other way round.
     */
    private fun setTimerVisibility(
        timerRLView: RelativeLayout?,
        titleTV: AppCompatTextView?,
        isVisible: Boolean
    ) {
        timerRLView?.run {
            visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        titleTV?.run {
            visibility = if (isVisible) View.GONE else View.VISIBLE
        }
    }


    private fun reportSpecialSaleExpose() {
        try {
            val map = specialSaleBusinessInfo()
            // A failure while tracking is swallowed, so reporting never breaks binding or the
            // click handling.
            HiUBT.getInstance().track(
                ExposeEvent(
                    "hellomall", "hellomall_apphome_waterfall",
                    "hellomall_SpecialSale", "hellomall_SpecialSale",1
                ).apply {
                    putAllBusinessInfo(map)
                })
        } catch (_: Exception) {
        }
    }

    private fun reportBargainsExpose(data: ECommerceEntity) {
        try {
            val map = bargainsBusinessInfo(data)
            HiUBT.getInstance().track(
                ExposeEvent(
                    "hellomall", "hellomall_apphome_waterfall",
                    "hellomall_apphome_bargains", "hellomall_apphome_bargains", 1
                ).apply {
                    putAllBusinessInfo(map)
                })
        } catch (_: Exception) {
        }
    }

    private fun reportSpecialSaleClick() {
        try {
            val map = specialSaleBusinessInfo()
            HiUBT.getInstance().track(
                ClickButtonEvent(
                    "hellomall", "hellomall_apphome_waterfall", "hellomall_SpecialSale"
                ).apply {
                    putAllBusinessInfo(map)
                })
        } catch (_: Exception) {
        }
    }

    private fun reportBargainsClick(data: ECommerceEntity) {
        try {
            val map = bargainsBusinessInfo(data)
            HiUBT.getInstance().track(
                ClickButtonEvent(
                    "hellomall", "hellomall_apphome_waterfall", "hellomall_apphome_bargains"
                ).apply {
                    putAllBusinessInfo(map)
                })
        } catch (_: Exception) {
        }
    }

    private fun specialSaleBusinessInfo(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("cardname", "特价秒杀")
        }
    }

    /**
     * Missing start or end times count as 0, the epoch.
     */
    private fun bargainsBusinessInfo(data: ECommerceEntity): HashMap<String, String> {

        val effStart = (data.effectiveStartTime?.toLong() ?: 0L)
        val effEnd = (data.effectiveEndTime?.toLong() ?: 0L)
        // The first status literal is chosen once now is at or after effStart, otherwise the
        // second. The countdown field then carries effStart for the second status and effEnd for
        // the first.
        val acStatus = if ((System.currentTimeMillis() - effStart) >= 0) "进行中" else "即将开始"
        val countdown = if (acStatus == "即将开始") effStart else effEnd
        return HashMap<String, String>().apply {
            put("countdown", countdown.toString())
            put("acstatus", acStatus)
            // Kotlin's toString on a null session, a null activityInfo or a null activityCode
            // gives the text "null", so these entries are always present.
            put("acsession", data.session.toString())
            put("accode", data.activityInfo?.activityCode.toString())
            put("buztype", "hellogoods")
        }
    }
}
