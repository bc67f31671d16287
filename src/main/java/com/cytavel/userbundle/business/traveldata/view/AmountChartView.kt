/*
 * Draws a horizontally scrolling bar chart with one bar per calendar year since 2016 and fills it
 * with yearly travel mileage fetched from a remote data service. Once the RecyclerView has been
 * laid out, the posted setup builds the year list and the adapter, then calls getNetData.
 * getNetData requests the data off the main thread and writes the results into the adapter's
 * LocalCalendar items on the main thread. The first item also carries the overall totals, and
 * every item carries the largest yearly mileage so all bars share one scale. notifyCurrentPage
 * then hands the first item to the listener and sets the axis labels, and isRefreshDate stops any
 * refetch after a successful load.
 */
package com.cytavel.userbundle.business.traveldata.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.library.lego.engine.support.CoroutineSupport
import com.cytavel.library.lego.service.api.ComposeRequest
import com.cytavel.library.lego.service.api.LegoDataService
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.traveldata.adapter.AmountItemAdapter
import com.cytavel.userbundle.business.traveldata.model.entity.CalendarEntity
import com.cytavel.userbundle.business.traveldata.view.calendar.CalendarUtil
import com.cytavel.userbundle.business.traveldata.view.calendar.LocalCalendar
import com.cytavel.userbundle.net.UserNetClient
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * key picks the data module, and a key containing "driver" switches both the register-date
 * parameter and the response field prefix; registerDate is sent with every request.
 */
class AmountChartView @JvmOverloads constructor(
    var key: String,
    var registerDate: String,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Read only inside the posted setup to size items, so changing it after the first layout pass
     * does not resize the bars.
     */
    var DEFAULT_SIZE = 7// 默认显示7个柱形图
    private val coroutineSupport by lazy {
        CoroutineSupport()
    }
    private var amountAdapter: AmountItemAdapter? = null

    var recyclerView: RecyclerView? = null
    var mCalendarListener: OnCalendarPageChange? = null
    /**
     * Becomes true only after a response has been applied; while true, getNetData returns at once.
     */
    var isRefreshDate: Boolean = false
    init {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.user_travel_chart_amount_view, this)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        recyclerView?.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Each time the user starts dragging, the listener gets position -1, count 0,
                // empty text and the total tab.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    mCalendarListener?.onClickItem(-1, 0, "",
                        TravelChartView.TAB_TOTAL)
                }
            }
        })
        recyclerView?.apply rv@{
            // Posted so the RecyclerView has a measured width; the layoutManager assignment below
            // runs before this block, so the list is already horizontal when the adapter is
            // attached.
            post {
                isRefreshDate = false
                amountAdapter = AmountItemAdapter().apply {
                    // Integer division, e.g. a width of 1080 gives items 154 wide, so seven items
                    // fill the visible width with 2 pixels left over.
                    itemWidth = this@rv.width / DEFAULT_SIZE
                    totalWidth = this@rv.width
                }
                var dates = mutableListOf<LocalCalendar>()
                val year = Calendar.getInstance().get(Calendar.YEAR)
                // One entry per year from 2016 through the current year inclusive, each set to
                // January 1, so the list has (current year − 2016 + 1) entries and is never empty.
                for (i in 2016..year) {
                    val calendar = LocalCalendar()
                    calendar.year = i
                    calendar.month = 1
                    calendar.day = 1
                    dates.add(calendar)
                }
                amountAdapter!!.setNewData(dates)
                this.adapter = amountAdapter
                // Makes a fling settle on a single item instead of stopping mid-item.
                PagerSnapHelper().attachToRecyclerView(this)
                amountAdapter?.setOnItemClickListener { adapter, view, pos ->
                    val localCalendar = adapter.data[pos] as LocalCalendar
                    if(mCalendarListener != null && localCalendar.calendarEntity != null){
                        localCalendar.calendarEntity?.apply {
                            // Clicks on years with no data or zero mileage are ignored.
                            if(outSideMileage > 0f){
                                val layoutManager = (this@rv.layoutManager as LinearLayoutManager)
                                val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
                                // Sends a 1-based slot within the visible window, e.g. clicked
                                // position 5 with first visible position 3 gives slot 3; the 7 is
                                // a literal equal to DEFAULT_SIZE's default.
                                mCalendarListener?.onClickItem(pos - firstItemPosition + 1, 7,
                                    outSideMileage.toString(),
                                    TravelChartView.TAB_TOTAL)
                            }
                        }
                    }
                }
                getNetData()
            }
            this.layoutManager =
                LinearLayoutManager(
                    this.context,
                    LinearLayoutManager.HORIZONTAL, false
                )
        }
    }

    fun getNetData() {
        // Blocks a second load once data has been applied, which also makes the call from
        // onAttachedToWindow a no-op after success.
        if(isRefreshDate) return
        // Runs on the IO dispatcher, and coroutineSupport's children are cancelled when the view
        // is detached.
        coroutineSupport.launch(Dispatchers.IO) {
            try {
                val request = ComposeRequest("TRAVEL_DATA_V2")
                request.uid = DBAccessor.getInstance().getUserAccessor().getUserId()
                request.moduleKey = arrayOf(key)
                // The last entry is the newest year, so its string form is sent as queryDate.
                val tom =
                    amountAdapter!!.data[amountAdapter!!.data.size - 1].toString()//最后一项时间
                request.params =
                    hashMapOf<String, Any>().apply {
                        put("detailTab", "TOTAL")
                        put("queryDate", tom)
                        put(
                            if (key.contains("driver")) "driverRegisterDate" else "userRegisterDate",
                            registerDate
                        )
                    }
                // The network wait happens on IO, and all adapter mutation is switched to Main so
                // the list is only changed on the UI thread.
                UserNetClient.create(LegoDataService::class.java).fetchData(request).await()
                    .also { response ->
                        withContext(Dispatchers.Main){
                            if (response?.isSuccess == true && response.data != null) {
                                // Chooses the field prefix, e.g. "driverT" + "otalDetail" gives
                                // "driverTotalDetail" and "t" + "otalDetail" gives "totalDetail".
                                val pre = if (key.contains("driver")) "driverT" else "t"
                                // A failed cast or a missing field here throws, and the outer
                                // catch prints it, which leaves isRefreshDate false so a later
                                // call can retry.
                                val entity = response.data!![0].moduleData as HashMap<String?, Any?>
                                val totalItem =
                                    entity[pre + "otalDetail"] as HashMap<String?, Any?>
                                var maxHeight = 0f
                                for (index in 0 until amountAdapter!!.data.size) {
                                    // Index 0, the 2016 entry, also stores the overall totals, and
                                    // notifyCurrentPage reads them from there.
                                    if (index == 0) {
                                        //总里程存到第一个数据里
                                        val totalCalendarEntity = CalendarEntity()
                                        entity[pre + "otalOrderCount"]?.apply {
                                            totalCalendarEntity.totalOrderCount = toString()
                                        }
                                        entity[pre + "otalOrderDays"]?.apply {
                                            totalCalendarEntity.totalOrderDays = toString()
                                        }
                                        entity[pre + "otalBurnCalories"]?.apply {
                                            totalCalendarEntity.totalBurnCalories = toString()
                                        }
                                        entity[pre + "otalCarbonEmission"]?.apply {
                                            totalCalendarEntity.totalCarbonEmission = toString()
                                        }
                                        entity[pre + "otalDesc"]?.apply {
                                            totalCalendarEntity.totalDesc = toString()
                                        }
                                        entity[pre + "otalMakeMoney"]?.apply {
                                            totalCalendarEntity.totalMakeMoney = toString()
                                        }
                                        entity[pre + "otalMileage"]?.apply {
                                            totalCalendarEntity.totalMileage = toString()
                                        }
                                        (amountAdapter!!.data[0] as LocalCalendar).calendarEntity =
                                            totalCalendarEntity
                                    }
                                    (amountAdapter!!.data[index] as LocalCalendar).let { localCalendar ->
                                        val entityCatch =
                                            totalItem[localCalendar.year.toString()] as HashMap<String?, Any?>?
                                        entityCatch?.let {
                                            // For index 0 this reuses the totals entity just
                                            // created, so the yearly mileage is added to it
                                            // instead of replacing it.
                                            val item =
                                                localCalendar.calendarEntity ?: CalendarEntity()
                                            (it["mileage"] as? String)?.let { strMileage ->
                                                item.outSideMileage = strMileage.toFloat()
                                                // Tracks the largest yearly mileage across all
                                                // years, e.g. values "120" and "480.5" leave
                                                // maxHeight at 480.5.
                                                if (strMileage.toFloat() > maxHeight) {
                                                    maxHeight = strMileage.toFloat()
                                                }
                                            }
                                            // Years with no entry in the detail map keep whatever
                                            // calendarEntity they had, which is null on the first
                                            // load.
                                            localCalendar.calendarEntity = item
                                        }
                                    }
                                }
                                // The second pass runs after the maximum is known, so every bar
                                // with data is scaled against the same peak.
                                for (index in 0 until amountAdapter!!.data.size) {
                                    if (amountAdapter!!.data[index].calendarEntity != null) {
                                        amountAdapter!!.data[index].calendarEntity!!.maxMileage =
                                            maxHeight
                                    }
                                }
                                // Set before notifying so that any later getNetData call returns
                                // early.
                                isRefreshDate = true
                                amountAdapter?.notifyDataSetChanged()
                                notifyCurrentPage()
                            }
                        }
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun notifyCurrentPage() {
        // Before the posted setup creates the adapter there is no data, so the labels fall back to
        // 2 and 1.
        if (amountAdapter?.data == null) {
            findViewById<TextView>(R.id.highTv).text = "2"
            findViewById<TextView>(R.id.midTv).text = "1"
            return
        }
        // The first entry holds the totals and the shared maximum, so it alone drives the listener
        // and the axis labels.
        val localCalendar = amountAdapter!!.data[0]
        mCalendarListener?.amountChange(localCalendar)
        if (localCalendar != null && localCalendar.calendarEntity != null) {
            // The top label is the chart limit derived from the shared maximum, and the middle
            // label is half of that limit.
            val maxHeight = CalendarUtil.getChartLimitHeight(localCalendar.calendarEntity!!.maxMileage)
            findViewById<TextView>(R.id.highTv).text = CalendarUtil.formatIntToStr(maxHeight)
            findViewById<TextView>(R.id.midTv).text = CalendarUtil.formatIntToStr(maxHeight / 2)
        } else {
            findViewById<TextView>(R.id.highTv).text = "2"
            findViewById<TextView>(R.id.midTv).text = "1"
        }
    }

    fun setPageChangeListener(onCalendarPageChange: OnCalendarPageChange) {
        mCalendarListener = onCalendarPageChange
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fetch cancelled at detach runs again; loaded data is kept.
        if (amountAdapter != null) getNetData()
    }

    override fun onDetachedFromWindow() {
        // Cancelling here stops a pending fetch before it can touch views that are being detached.
        coroutineSupport.cancelChildren()
        super.onDetachedFromWindow()
    }
}
