/*
 * Turns a range into a list of period starts and gives each page a BaseView through a
 * PagerAdapter. itemsOf caches each page's item list, which is shared by the BaseView, the page
 * listener and load, so load fills the same objects and then invalidates the page's view. The
 * loaded set lets each page fetch only once; detaching cancels pending fetches and clears that
 * set.
 */
package com.cytavel.userbundle.business.traveldata.view.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.library.lego.service.api.ComposeRequest
import com.cytavel.library.lego.service.api.LegoDataService
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.traveldata.model.entity.CalendarEntity
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar

/**
 * Pages of a travel chart: one week, month or year a page, from the range start to its end. Each
 * page asks lego.bff.data (page TRAVEL_DATA_V2, the chart's module key, detailTab and queryDate =
 * the page's first day) for its data, and tells the page listener when it is shown or its data
 * arrives. The module data holds the page totals (weekMileage, monthDesc, ... with a "driver"
 * prefix on driver modules) and "<week|month|year>Detail": a map from day (yyyyMMdd) to
 * {mileage, title}.
 */
class CalendarViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    enum class Mode(val tab: String) { WEEK("WEEK"), MONTH("MONTH"), YEAR("YEAR") }

    /**
     * Read by pageStart, setRange, itemsOf and every new page view, so it has to be set before
     * setRange.
     */
    var mode = Mode.WEEK
    private var pageKey = ""
    private val pages = mutableListOf<LocalCalendar>()
    private val pageItems = HashMap<Int, MutableList<LocalCalendar>>()
    /**
     * Holds positions whose fetch has started. An entry stays even when the fetch fails.
     */
    private val loaded = HashSet<Int>()
    private val coroutineSupport by lazy { CoroutineSupport() }

    internal var pageListener: ((MutableList<LocalCalendar>) -> Unit)? = null
    internal var selectListener: HBMonthCalendarView.OnCalendarSelectListener? = null

    init {
        adapter = object : PagerAdapter() {
            override fun getCount() = pages.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                BaseView(context, this@CalendarViewPager, mode, itemsOf(position)).also {
                    // The tag is the position, so load can find this page's view with
                    // findViewWithTag.
                    it.tag = position
                    container.addView(it)
                }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // A swipe reports the new page and starts its fetch if it has not run yet.
                notifyCurrentPage()
            }
        })
    }

    fun setPageKey(key: String) {
        pageKey = key
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // After a range has been built, reattaching refetches the current page, whose fetch was
        // cancelled on detach.
        if (pageItems.isNotEmpty() && currentItem in pages.indices && loaded.add(currentItem)) load(currentItem)
    }

    override fun onDetachedFromWindow() {
        coroutineSupport.cancelChildren()
        loaded.clear()
        super.onDetachedFromWindow()
    }

    fun setRange(start: Calendar, end: Calendar) {
        pages.clear()
        pageItems.clear()
        loaded.clear()
        val page = pageStart(start)
        val last = pageStart(end)
        // Steps up to and including the period that holds the end date. An end date before the
        // start gives no pages.
        while (!page.after(last)) {
            pages.add(LocalCalendar.of(page))
            when (mode) {
                Mode.WEEK -> page.add(Calendar.DAY_OF_MONTH, 7)
                Mode.MONTH -> page.add(Calendar.MONTH, 1)
                Mode.YEAR -> page.add(Calendar.YEAR, 1)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    fun scrollToCurrent() {
        if (pages.isNotEmpty()) setCurrentItem(pages.size - 1, false)
    }

    /** Tells the page listener about the page shown now, and loads its data once. */
    fun notifyCurrentPage() {
        val position = currentItem
        if (position !in pages.indices) return
        // The listener gets the items at once, with whatever data they already hold, and again
        // from load when the fetch lands.
        pageListener?.invoke(itemsOf(position))
        if (loaded.add(position)) load(position)
    }

    internal fun select(view: View, x: Int, y: Int, calendar: LocalCalendar) {
        selectListener?.onCalendarSelect(calendar, true)
        selectListener?.onCalendarSelect(view, x, y, calendar, true)
    }

    private fun pageStart(day: Calendar): Calendar = Calendar.getInstance().apply {
        clear()
        set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        when (mode) {
            // Steps back to Monday. Thursday (DAY_OF_WEEK 5) goes back (5 + 5) % 7 = 3 days, and
            // Sunday (1) goes back 6.
            Mode.WEEK -> add(Calendar.DAY_OF_MONTH, -((get(Calendar.DAY_OF_WEEK) + 5) % 7))
            Mode.MONTH -> set(Calendar.DAY_OF_MONTH, 1)
            Mode.YEAR -> set(Calendar.DAY_OF_YEAR, 1)
        }
    }

    /**
     * Week pages hold 7 days, month pages every day of the month and year pages the first days of
     * 12 months. All are copied from one calendar that moves forward after each copy.
     */
    private fun itemsOf(position: Int): MutableList<LocalCalendar> = pageItems.getOrPut(position) {
        val day = pages[position].toCalendar()
        val count = when (mode) {
            Mode.WEEK -> 7
            Mode.MONTH -> day.getActualMaximum(Calendar.DAY_OF_MONTH)
            Mode.YEAR -> 12
        }
        MutableList(count) {
            LocalCalendar.of(day).also { _ ->
                if (mode == Mode.YEAR) day.add(Calendar.MONTH, 1) else day.add(Calendar.DAY_OF_MONTH, 1)
            }
        }
    }

    private fun load(position: Int) {
        val items = itemsOf(position)
        // A key containing "driver" makes the page keep only the driver-prefixed fields.
        val driver = pageKey.contains("driver")
        coroutineSupport.launch(Dispatchers.IO) {
            try {
                val request = ComposeRequest("TRAVEL_DATA_V2")
                request.uid = DBAccessor.getInstance().getUserAccessor().getUserId() ?: ""
                request.moduleKey = arrayOf(pageKey)
                request.params = hashMapOf("detailTab" to mode.tab, "queryDate" to items[0].toString())
                val response = UserNetClient.create(LegoDataService::class.java).fetchData(request).await()
                val data = response.data?.firstOrNull()?.moduleData as? Map<*, *> ?: return@launch
                // Keys of this identity, without the driver prefix.
                val fields = HashMap<String, Any?>()
                data.forEach { (k, v) ->
                    val key = k.toString()
                    if (driver && key.startsWith("driver") && key.length > 6) {
                        // Removes the six-letter prefix and lowercases the next letter, so
                        // driverWeekMileage becomes weekMileage.
                        fields[key[6].lowercaseChar() + key.substring(7)] = v
                    } else if (!driver && !key.startsWith("driver")) {
                        fields[key] = v
                    }
                }
                // Keeps this mode's detail map, such as weekDetail, and drops any other detail
                // maps so that only the totals reach the summary.
                val detail = fields.remove(mode.tab.lowercase() + "Detail") as? Map<*, *>
                fields.keys.removeAll { it.endsWith("Detail") }
                val gson = Gson()
                // A Gson round trip through JSON maps the remaining totals onto CalendarEntity.
                val summary = gson.fromJson(gson.toJson(fields), CalendarEntity::class.java)
                withContext(Dispatchers.Main) {
                    var max = 0f
                    items.forEachIndexed { index, item ->
                        val day = detail?.get(item.toString()) as? Map<*, *>
                        // The first item always gets an entity, the page summary, so the totals
                        // reach the page listener. Other days get one only when the detail map,
                        // keyed by the item's text as in queryDate, has them.
                        if (index == 0 || day != null) {
                            val entity = if (index == 0) summary else CalendarEntity()
                            entity.outSideMileage = day?.get("mileage")?.toString()?.toFloatOrNull() ?: 0f
                            entity.outTitle = day?.get("title")?.toString() ?: ""
                            // For example, days of 3 and 7.5 give 7.5, and every day with an
                            // entity stores it.
                            max = maxOf(max, entity.outSideMileage)
                            item.calendarEntity = entity
                        }
                    }
                    items.forEach { it.calendarEntity?.maxMileage = max }
                    findViewWithTag<View>(position)?.invalidate()
                    // Only a page that is still shown in an attached pager is reported.
                    if (currentItem == position && isAttachedToWindow) pageListener?.invoke(items)
                }
            } catch (e: Exception) {
                // Nothing is shown for a page whose data failed; it loads again when the chart
                // is built anew.
                e.printStackTrace()
            }
        }
    }
}
