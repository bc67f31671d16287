/*
 * Turns a ViewPager into a looping banner that can rotate on its own and run horizontally or
 * vertically. setPages copies the items of an IBannerViewAdapter and pads them with buffer pages
 * on each side. When a scroll comes to rest on a buffer page, the page listener jumps without
 * animation to the real page that shows the same item. A Runnable posted on the view advances one
 * page per interval. Touch, attach, detach and visibility events pause or resume it. Call
 * setAutoPlay and setIndicator before setPages, because startPager and createItem read them only
 * once.
 */
package com.cytavel.pegasus.ecommerce.view.banner

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Scroller
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cytavel.pegasus.ecommerce.view.banner.indicator.Indicator
import com.cytavel.pegasus.ecommerce.view.banner.transformer.HorizontalPageTransformer
import com.cytavel.pegasus.ecommerce.view.banner.transformer.VerticalPageTransformer

/**
 * Banner控件，整合ViewPager完成无限滚动、定时自动播轮播
 *
 * 该View主要特点如下：
 * 1、支持无限循环，自动播放；
 * 2、支持横竖向切换；
 */
class BannerViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    companion object {

        /**
         * Only these two values are accepted by setOrientation; any other value throws.
         */
        const val HORIZONTAL = 0
        const val VERTICAL = 1

        private const val DEFAULT_ORIENTATION = HORIZONTAL
        /**
         * Milliseconds between automatic page turns; it is passed to postDelayed.
         */
        private const val DEFAULT_AUTO_TIME = 3000
        /**
         * Milliseconds that XBannerScroller forces on every scroll.
         */
        private const val DEFAULT_PAGER_DURATION = 800
        /**
         * Number of buffer pages added around the real items. setMultiWidth also uses it as the
         * step added to needPage and as the offscreen page limit.
         */
        private const val NORMAL_COUNT = 2
        /**
         * Fling speed in pixels per second, because xVelocity computes the velocity with units of
         * 1000.
         */
        private const val VEL_THRESHOLD = 400

    }

    /**
     * Set in onSizeChanged when the pager sits inside a scroll container. It gates onPageSelected
     * callbacks in that case.
     */
    private var isLocalVisibleDefault: Boolean = false
    private val TAG = "BannerViewPager"
    private var mIsAllowUserScroll = true


    private var scrollView: NestedScrollView? = null
    private var recyclerView: RecyclerView? = null
    private val data = ArrayList<Any>()
    private var bannerViewAdapter: IBannerViewAdapter? = null
    private var indicator: Indicator? = null
    private var overlapStyle: Boolean = false
    /**
     * Scratch buffers for getChildDrawingOrder. They exist only while overlapStyle is on.
     */
    private var childCenterXAbs: MutableList<Int>? = null
    private var childIndex: SparseIntArray? = null
    private var lastClickTime: Long = 0
    private var indicatorVisible = true
    private var mIsFirstInvisible = true
    private val task: Runnable
    private var isCanAutoPlay: Boolean = false
    private var isFirstLayoutToField: Boolean = false
    private var multiWidth: Int = 0
    private var dimensionRatio: Float = 0.toFloat()

    private var autoTurningTime = DEFAULT_AUTO_TIME
    private var pagerScrollDuration = DEFAULT_PAGER_DURATION
    /**
     * 当前滑动页的偏移比例
     */
    private var mPageScrollPositionOffset: Float = 0.toFloat()
    /**
     * 横竖向切换
     */
    private var mOrientation: Int = 0
    /**
     * Total number of buffer pages. createItem derives sidePage as half of this value, and each
     * setMultiWidth call with positive widths adds 2 to it.
     */
    private var needPage: Int = NORMAL_COUNT
    private var isAutoPlay: Boolean = false
    /**
     * Adapter position, not a data index. With sidePage 1, the first real item sits at page 1.
     */
    private var currentPage: Int = 0
    /**
     * realCount is the number of data items. needCount is the adapter page count, which is
     * realCount + needPage, or 1 when there is a single item.
     */
    private var realCount: Int = 0
    private var needCount: Int = 0
    /**
     * The left page index reported by onPageScrolled. Together with mPageScrollPositionOffset, it
     * decides where a released drag settles.
     */
    private var mPageScrollPosition: Int = 0
    /**
     * 当前页面变更回调
     */
    private var onCellClickListener: OnBannerPageChangeListener? = null
    /**
     * 实际单边待滑动的page数(不包含左右两边)
     */
    private var sidePage: Int = 0

    init {
        initValues(attrs)
        setTransformer()
        setPagerScrollDuration(pagerScrollDuration)
        addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    // With realCount 3 and sidePage 1, pages 0 to 4 show items 2, 0, 1, 2, 0.
                    // Resting on page 0 therefore jumps to page 3, and resting on page 4 jumps to
                    // page 1.
                    ViewPager.SCROLL_STATE_IDLE -> {
                        // 滑动结束后，从两侧的缓冲页跳回对应的真实页
                        if (childCount > 0) {
                            if (currentItem == 0) {
                                setCurrentItem(realCount, false)
                            } else if (currentItem >= realCount + sidePage) {
                                setCurrentItem(currentItem - realCount, false)
                            }
                        }
                        currentPage = currentItem
                        isAutoPlay = true
                    }
                    // Applies the same buffer-to-real jump before a drag starts, so the user never
                    // drags off the end of the page range. Autoplay is flagged off while the
                    // finger is down.
                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        if (childCount > 0) {
                            if (currentItem == 0 && childCount > realCount) {
                                setCurrentItem(realCount, false)
                            } else if (currentItem >= realCount + sidePage && currentItem - realCount < childCount) {
                                setCurrentItem(currentItem - realCount, false)
                            }
                        }
                        currentPage = currentItem
                        isAutoPlay = false
                    }
                    ViewPager.SCROLL_STATE_SETTLING -> isAutoPlay = true
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                mPageScrollPosition = position
                mPageScrollPositionOffset = positionOffset
                indicator?.onPageScrolled(toRealPosition(position), positionOffset)
            }

            // Selections that leave a buffer page are not forwarded. With sidePage 1 and realCount
            // 3, this means a previous page of 0 or 4. currentPage is still updated first so later
            // checks see the new page.
            override fun onPageSelected(position: Int) {
                // 在缓冲页之间的跳转不回调
                val skip = currentPage == sidePage - 1
                        || currentPage == needCount - (sidePage - 1)
                        || (position != currentPage && needCount - currentPage == sidePage)
                currentPage = position
                if (skip) {
                    return
                }
                indicator?.onPageSelected(toRealPosition(position))
                // Outside a scroll container, every selection is reported. Inside one, it is
                // reported only after onSizeChanged has found the pager visible.
                if (scrollView == null && recyclerView == null) {
                    onCellClickListener?.onPageSelected(toRealPosition(position))
                } else if (isLocalVisibleDefault) {
                    onCellClickListener?.onPageSelected(toRealPosition(position))
                }
            }
        })
        task = object : Runnable {
            override fun run() {
                if (isAutoPlay && realCount > 1 && childCount > 0) {
                    // If the banner is off screen, a standalone banner keeps polling at the same
                    // interval. A banner inside a scroll container stops instead.
                    if (!isViewSelfVisible) {
                        if (scrollView == null && recyclerView == null) {
                            postDelayed(this, autoTurningTime.toLong())
                        } else {
                            stopTurning()
                        }
                        return
                    }
                    // Past the right buffer (page 5 with realCount 3 and sidePage 1), the pager
                    // jumps to page sidePage without animation. It reposts at once so the next
                    // turn scrolls smoothly from there.
                    currentPage++
                    if (currentPage >= realCount + sidePage + 1) {
                        setCurrentItem(sidePage, false)
                        currentPage = sidePage
                        post(this)
                    } else {
                        setCurrentItem(currentPage)
                        postDelayed(this, autoTurningTime.toLong())
                    }
                }
            }
        }
    }

    /**
     * 将个数转换为实际的viewpager数据
     *
     * @param items 具体的数据
     */
    private fun createItem(items: List<Any>?) {
        // Without an adapter or items, the counts drop to zero and startPager later detaches the
        // ViewPager adapter.
        if (items == null || items.isEmpty() || bannerViewAdapter == null) {
            data.clear()
            realCount = 0
            needCount = 0
        } else {
            data.clear()
            realCount = items.size
            sidePage = needPage / 2
            needCount = if (realCount == 1) 1 else (realCount + needPage)
            data.addAll(items)

            val indicatorView = indicator?.getView()
            // The indicator view is added to this pager's parent only when it has no parent yet
            // and there is more than one item. The parent must be a ViewGroup.
            if (indicatorView != null && indicatorView.parent == null && realCount > 1) {
                (getParent() as ViewGroup).addView(indicatorView, indicator!!.getParams())
            }
        }
    }

    /**
     * 获取实际的view，item布局
     *
     * @param realPosition 真实的索引
     * @return itemview
     */
    private fun getView(realPosition: Int): View? =
            when {
                bannerViewAdapter == null -> {
                    null
                }
                else -> {
                    // realPosition must already be reduced by toRealPosition, because data holds
                    // only the real items.
                    val data = data[realPosition]
                    bannerViewAdapter!!.getView(realPosition, data)
                }
            }


    /**
     * 获取view的中心横坐标
     *
     * @param view 具体的itemview
     * @return view的中心点
     */
    private fun getViewCenterX(view: View): Int {
        // Uses screen coordinates, so the pager and its children are compared in the same space.
        val locations = IntArray(2)
        view.getLocationOnScreen(locations)
        return locations[0] + view.width / 2
    }

    /**
     * 通过反射读取ViewPager当前的横向滑动速度
     */
    private val xVelocity: Float
        get() {
            var velocity = 0.0f
            // Reads ViewPager's private velocity tracker, active pointer and maximum velocity. It
            // returns the horizontal speed in pixels per second, or 0 if any reflective step
            // fails.
            try {
                val mVelocityTrackerField = ViewPager::class.java.getDeclaredField("mVelocityTracker")
                mVelocityTrackerField.isAccessible = true
                val mVelocityTracker = mVelocityTrackerField.get(this) as VelocityTracker

                val mActivePointerIdField = ViewPager::class.java.getDeclaredField("mActivePointerId")
                mActivePointerIdField.isAccessible = true

                val mMaximumVelocityField = ViewPager::class.java.getDeclaredField("mMaximumVelocity")
                mMaximumVelocityField.isAccessible = true
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocityField.getInt(this).toFloat())
                velocity = mVelocityTracker.getXVelocity(mActivePointerIdField.getInt(this))
            } catch (e: Exception) {
            }
            return velocity
        }


    /**
     * ACTION_UP、ACTION_CANCEL位移判断处理
     */
    private fun handleAutoPlayActionUpOrCancel() {
        // Example with currentItem 2, dragged back to position 1: offset 0.5 and velocity 0 settle
        // on page 1, while offset 0.8 snaps back to page 2. Example with position 2 (dragging
        // forward): offset 0.4 and velocity 0 move to page 3. A fling beyond ±400 px/s overrides
        // the offset.
        val velocity = xVelocity
        val scrollForward = if (mPageScrollPosition < currentItem)
            !(velocity > VEL_THRESHOLD) && (!(mPageScrollPositionOffset < 0.7f) || !(velocity > -VEL_THRESHOLD))
        else
            mPageScrollPosition == currentItem && (velocity < -VEL_THRESHOLD || mPageScrollPositionOffset > 0.3f && velocity < VEL_THRESHOLD)
        setBannerCurrentItemInternal(if (scrollForward) mPageScrollPosition + 1 else mPageScrollPosition, true)
    }

    private fun initValues(attrs: AttributeSet?) {
    }

    /**
     * 是否是快速点击
     *
     * @return 快速切换返回为true，否则为false
     */
    private fun isFastClick(interval: Long = 300): Boolean {
        // Returns true when the gap since the last accepted click is 1 to interval−1 ms. Only
        // accepted clicks move lastClickTime. So clicks at 1000 and 1200 ms make the second one
        // fast, while a zero gap counts as not fast.
        var isFast = true
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - lastClickTime in 1 until interval) {
            isFast = true
        } else {
            isFast = false
            lastClickTime = currentClickTime
        }
        return isFast
    }

    /**
     * 黑屏等情况也是false
     */
    private val isViewSelfVisible: Boolean
        get() {
            // Visible means positive size, non-zero alpha, some area reported by
            // getLocalVisibleRect, and either VISIBLE or an animation that keeps its final state.
            val rect = Rect()
            val mIsVisibility: Boolean
            mIsVisibility = if (width > 0 && height > 0 && alpha > 0f) getLocalVisibleRect(rect) else false
            return mIsVisibility && (visibility == View.VISIBLE || animation != null && animation.fillAfter)
        }

    /**
     * 获取当前控件及其父容器的可视状态
     *
     * @return 状态
     */
    private fun isViewSelfVisible(viewGroup: ViewGroup): Boolean {
        // The result comes from getLocalVisibleRect on this pager, which writes its own visible
        // area into rect.
        val rect = Rect()
        viewGroup.getHitRect(rect)
        return getLocalVisibleRect(rect)
    }

    /**
     * 告诉用户当前已不可见，停止轮播
     */
    private fun onInvisibleToUser() {
        // After the first call, a banner that was auto-playing and stopped mid-scroll (offset not
        // 0) is stepped back and forward one page without animation. This leaves it resting on a
        // whole page. The first call only clears mIsFirstInvisible.
        val wasAutoPlay = isAutoPlay
        stopTurning()
        if (!mIsFirstInvisible) {
            if (wasAutoPlay && realCount > 0 && mPageScrollPositionOffset != 0f) {
                setCurrentItem(currentItem - 1, false)
                setCurrentItem(currentItem + 1, false)
            }
        }
        mIsFirstInvisible = false
    }

    /**
     * 重叠模式
     *
     * @param isOverlap 是否重叠
     */
    private fun setOverlapStyle(isOverlap: Boolean) {
        // A negative page margin (see setMultiWidth) turns this on, and getChildDrawingOrder then
        // draws the child nearest the centre last.
        overlapStyle = isOverlap
        if (overlapStyle) {
            childCenterXAbs = ArrayList()
            childIndex = SparseIntArray()
        } else {
            childCenterXAbs = null
            childIndex = null
        }
    }

    /**
     * 动画切换，根据横竖向列表
     */
    private fun setTransformer() {
        // The vertical transformer is paired with no overscroll effect, and the horizontal one
        // with overscroll always on.
        if (mOrientation == VERTICAL) {
            setPageTransformer(VerticalPageTransformer())
            overScrollMode = View.OVER_SCROLL_NEVER
        } else {
            setPageTransformer(HorizontalPageTransformer())
            overScrollMode = View.OVER_SCROLL_ALWAYS
        }
    }

    /**
     * 开始播放
     *
     * @param startPosition 开始的下标，针对原始数据集合（data）而非内部处理的ViewPager的条目
     */
    private fun startPager(startPosition: Int) {
        when {
            // With no items, the adapter is notified and then removed, which leaves the pager
            // empty.
            data == null || data.isEmpty() -> {
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
                adapter = null
            }
            // A start index beyond the last item is ignored and the current state is kept.
            startPosition > realCount - 1 -> return
            else -> {
                if (adapter == null) {
                    val bannerAdapter = BannerAdapter()
                    adapter = bannerAdapter
                } else {
                    if (adapter != null) {
                        adapter!!.notifyDataSetChanged()
                    }
                }
                // User swiping is allowed only with two or more items. The start index is shifted
                // past the left buffer, so startPosition 0 with sidePage 1 opens page 1.
                setIsAllowUserScroll(realCount > 1)
                setFirstLayoutToField(false)
                isFocusable = true
                currentPage = startPosition + sidePage
                setCurrentItem(currentPage, false)
                indicator?.initIndicatorCount(realCount)

                // Autoplay starts here only if setAutoPlay(true) was called earlier and the timer
                // is not already running.
                if (isCanAutoPlay && !isAutoPlay)
                    startTurning()

                if (indicatorVisible) {
                    indicator?.getView()?.visibility = View.VISIBLE
                } else {
                    indicator?.getView()?.visibility = View.GONE
                }
            }
        }

    }

    /**
     * 交换x和y的值,事件拦截需要
     *
     * @param ev MotionEvent
     * @return 转换后的
     */
    private fun swapXY(ev: MotionEvent): MotionEvent {
        // Maps the point proportionally with the axes swapped, so a vertical drag looks horizontal
        // to ViewPager. With width 1000 and height 500, (400, 100) becomes (200, 200). Applying it
        // twice restores the original point.
        val width = getWidth().toFloat()
        val height = getHeight().toFloat()
        val newX = ev.y / height * width
        val newY = ev.x / width * height
        ev.setLocation(newX, newY)
        return ev
    }

    /**
     * 将索引转换成真正的条目索引
     *
     * @param position ViewPager的条目索引，这个是需要转换的
     *
     * @return position对应在真实数据中的条目的索引
     */
    private fun toRealPosition(position: Int): Int {
        // Removes the left buffer and wraps modulo realCount, adding realCount to negative
        // results. With realCount 3 and sidePage 1, page 0 maps to 2 and page 4 maps to 0.
        var position = position
        position -= sidePage
        var realPosition = if (realCount == 0) 0 else position % realCount
        realPosition = if (realPosition < 0) realPosition + realCount else realPosition
        return realPosition
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            // Holding a finger on the banner pauses rotation, and releasing it restarts the full
            // interval. Exceptions from touch dispatch are printed, and the event is reported as
            // unhandled.
            if (isCanAutoPlay && realCount > 1) {
                when (ev.action) {
                    MotionEvent.ACTION_DOWN -> stopTurning()
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> startTurning()
                }
            }
            return super.dispatchTouchEvent(ev)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return false
    }

    override fun getChildDrawingOrder(childCount: Int, drawIndex: Int): Int {
        return if (overlapStyle) {
            // The distances are rebuilt on the first draw of each pass, or when the cache does not
            // match the child count. A tied distance is bumped by 1 to keep the keys distinct.
            if (drawIndex == 0 || childIndex!!.size() != childCount) {
                childCenterXAbs!!.clear()
                childIndex!!.clear()
                val scrollerViewCenterX = getViewCenterX(this)
                for (i in 0 until childCount) {
                    val childView = getChildAt(i)
                    var cx = Math.abs(scrollerViewCenterX - getViewCenterX(childView))
                    if (childIndex!!.indexOfKey(cx) >= 0) {
                        cx += 1
                    }
                    childCenterXAbs!!.add(cx)
                    childIndex!!.append(cx, i)
                }
                if (childCenterXAbs != null) {
                    childCenterXAbs!!.sort()
                }
            }
            // Sorted ascending and read from the end, so the farthest child is drawn first.
            // Example: distances 0, 300 and 300 become 0, 300 and 301. drawIndex 0 then picks the
            // child at 301, and drawIndex 2 picks the centred child.
            childIndex!!.get(childCenterXAbs!![childCount - 1 - drawIndex])
        } else {
            super.getChildDrawingOrder(childCount, drawIndex)
        }
    }

    /**
     * 获取当前页位置
     *
     * @return 当前页
     */
    fun getCurrentPager(): Int = Math.max(toRealPosition(currentPage), 0)

    fun getMOrientation(): Int = mOrientation

    fun getOrientation(): Int = mOrientation

    /**
     * Reports true only while the timer is flagged running and there are at least two items.
     */
    fun isAutoPlay(): Boolean = isAutoPlay && realCount > 1

    /**
     * 判断是否可以自动轮播
     *
     * @return true可以自动轮播
     */
    fun isCanAutoPlay(): Boolean = isCanAutoPlay

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // On later attaches, ViewPager's private mFirstLayout is forced to false before rotation
        // restarts. The first attach only starts rotation and sets the flag. startPager clears the
        // flag again.
        if (isFirstLayoutToField) {
            // 通过反射重置ViewPager的mFirstLayout标记
            try {
                val mFirstLayoutField = ViewPager::class.java.getDeclaredField("mFirstLayout")
                mFirstLayoutField.isAccessible = true
                mFirstLayoutField.set(this, false)
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

            startTurning()
        } else {
            startTurning()
            setFirstLayoutToField(true)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onInvisibleToUser()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // With no pages there is nothing to drag, so events are left to the parent.
        if (currentItem == 0 && childCount == 0) {
            return false
        }
        try {
            return if (mOrientation == VERTICAL) {
                // The event is swapped back after ViewPager reads it, so parents see the original
                // coordinates. Boolean.and does not short-circuit, so ViewPager sees the event
                // even when user scroll is off.
                val intercept = super.onInterceptTouchEvent(swapXY(ev))
                swapXY(ev)
                intercept and (mIsAllowUserScroll)
            } else {
                if (!mIsAllowUserScroll) {
                    false
                } else {
                    super.onInterceptTouchEvent(ev)
                }
            }

        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

        return false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        // dimensionRatio is width / height from setItemRatio, and the height follows the given
        // width. For a 16:9 ratio, a width of 1080 gives a height of 607, and both specs become
        // EXACTLY.
        if (dimensionRatio > 0) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            val height = (width / dimensionRatio).toInt()
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (scrollView != null || recyclerView != null) {
            // Waits 100 ms after a resize. Then, if the pager is visible inside its scroll
            // container, it records that and reports the current page once.
            Handler().postDelayed({
                val scrollView = scrollView ?: recyclerView

                isLocalVisibleDefault = isViewSelfVisible(scrollView!!)
                if (isLocalVisibleDefault)
                    onCellClickListener?.onPageSelected(getCurrentPager())
            }, 100)
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (mIsAllowUserScroll) {
            if (currentItem == 0 && childCount == 0) {
                return false
            }
            try {
                // Release and cancel are not passed to ViewPager. handleAutoPlayActionUpOrCancel
                // chooses the page to settle on instead.
                return if (ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP) {
                    handleAutoPlayActionUpOrCancel()
                    false
                } else {
                    if (mOrientation == VERTICAL) {
                        val touchEvent = super.onTouchEvent(swapXY(ev))
                        touchEvent
                    } else {
                        super.onTouchEvent(ev)
                    }
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }

        }
        return false
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // Rotation resumes only when the pager becomes VISIBLE and part of it is on screen. GONE
        // and INVISIBLE stop it.
        if (visibility == View.VISIBLE && getLocalVisibleRect(Rect())) {
            startTurning()
        } else if (View.GONE == visibility || View.INVISIBLE == visibility) {
            onInvisibleToUser()
        }
    }

    /**
     * 设置是否支持自动轮播
     *
     * @param autoPlay true支持
     * @return this
     */
    fun setAutoPlay(autoPlay: Boolean): BannerViewPager {
        isCanAutoPlay = autoPlay
        return this
    }

    /**
     * 设置自动轮播的间隔时间
     *
     * @param autoTurningTime 时间
     * @return this
     */
    fun setAutoTurningTime(autoTurningTime: Int): BannerViewPager {
        // A value of 0 falls back to DEFAULT_AUTO_TIME.
        this.autoTurningTime = if (autoTurningTime != 0) autoTurningTime else DEFAULT_AUTO_TIME
        return this
    }

    /**
     * Calls ViewPager's private setCurrentItemInternal with always = true, so the pager scrolls
     * even when the target equals the current item; this is what snaps a released drag back.
     * Positions past the last page are ignored, and any reflection failure is silently dropped.
     */
    fun setBannerCurrentItemInternal(position: Int, smoothScroll: Boolean) {
        if (position > needCount - 1) {
            return
        }
        try {
            val method = ViewPager::class.java.getDeclaredMethod("setCurrentItemInternal",
                    Int::class.java, Boolean::class.java, Boolean::class.java)
            method.isAccessible = true
            method.invoke(this, position, smoothScroll, true)
            ViewCompat.postInvalidateOnAnimation(this@BannerViewPager)
        } catch (e: Exception) {
        }

    }

    /**
     * 设置轮播事件回调
     *
     * @param onCellClickListener OnBannerPageChangeListener
     * @return this
     */
    fun setBannerPageChangeListener(onCellClickListener: OnBannerPageChangeListener): BannerViewPager {
        this.onCellClickListener = onCellClickListener
        return this
    }

    fun setBannerViewAdapter(adapter: IBannerViewAdapter) {
        // The adapter is stored before its list is read, because createItem discards the data
        // while bannerViewAdapter is null.
        bannerViewAdapter = adapter
        @Suppress("UNCHECKED_CAST")
        this.setPages(adapter.getDataList() as List<Any>?)
    }

    /**
     * 标记首次layout改变属性
     */
    fun setFirstLayoutToField(firstLayoutToField: Boolean) {
        isFirstLayoutToField = firstLayoutToField
    }

    /**
     * 设置指示器对象
     *
     * @param indicator Indicator
     * @return this
     */
    fun setIndicator(indicator: Indicator?): BannerViewPager {
        this.indicator = indicator
        return this
    }

    /**
     * 设置指示器是否可见
     */
    fun setIndicatorVisible(indicatorVisible: Boolean) {
        this.indicatorVisible = indicatorVisible
    }

    fun setIsAllowUserScroll(iSallowUserScroll: Boolean) {
        mIsAllowUserScroll = iSallowUserScroll
    }

    fun setItemRatio(width: Int, height: Int): BannerViewPager {
        if (height > 0) {
            // Stored as width / height for onMeasure. A height of zero or less leaves the previous
            // ratio in place.
            this.dimensionRatio = width.toFloat() / height
        }
        return this
    }

    fun setMOrientation(mOrientation: Int) {
        this.mOrientation = mOrientation
    }

    fun setMultiWidth(multiWidth: Int): BannerViewPager {
        // Uses the same visible width for the left and right neighbours.
        this.multiWidth = multiWidth
        return setMultiWidth(multiWidth, multiWidth)
    }

    /**
     * 设置左右ViewPager的显示宽度和间距
     *
     * @param leftWidth 左显示宽度
     * @param rightWidth 右显示宽度
     * @return this
     */
    fun setMultiWidth(leftWidth: Int, rightWidth: Int): BannerViewPager {
        // A non-zero page margin is applied, and a negative one enables overlap drawing.
        if (pageMargin != 0) {
            this.pageMargin = pageMargin
            setOverlapStyle(pageMargin < 0)
        }

        if (leftWidth > 0 && rightWidth > 0) {
            // Requires RelativeLayout.LayoutParams, or the cast throws. Each margin is the
            // neighbour width plus the absolute page margin. needPage grows by 2 per call, which
            // takes effect at the next setPages: with realCount 3, needCount becomes 7 and
            // sidePage becomes 2.
            val layoutParams = this.layoutParams as RelativeLayout.LayoutParams
            layoutParams.leftMargin = leftWidth + Math.abs(pageMargin)
            layoutParams.rightMargin = rightWidth + Math.abs(pageMargin)
            this.offscreenPageLimit = NORMAL_COUNT
            needPage += NORMAL_COUNT
        }
        return this
    }

    /**
     * 设置轮播方向:VERTICAL-垂直；HORIZONTAL-横向
     *
     * @param orientation 横竖向参数
     */
    fun setOrientation(orientation: Int): BannerViewPager {
        // Only HORIZONTAL and VERTICAL are accepted. The transformer is replaced only when the
        // orientation actually changes.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw IllegalArgumentException("invalid orientation:$orientation")
        } else if (orientation != getMOrientation()) {
            setMOrientation(orientation)
            setTransformer()
        }
        return this
    }

    fun setPageTransformer(transformer: PageTransformer): BannerViewPager {
        // Always requests reverse drawing order.
        setPageTransformer(true, transformer)
        return this
    }

    override fun setPageTransformer(reverseDrawingOrder: Boolean, transformer: ViewPager.PageTransformer?) {
        // The vertical mode uses ViewPager's own method. The horizontal mode repeats its steps
        // through reflection: it stores the transformer, enables custom child drawing order, and
        // sets the order flag. It runs populate only when a transformer is added where none was,
        // or removed. Reflection failures are ignored.
        if (mOrientation == VERTICAL) {
            super.setPageTransformer(reverseDrawingOrder, transformer)
        } else {
            val hasTransformer = transformer != null
            try {
                // 通过反射完成ViewPager.setPageTransformer的逻辑
                val mPageTransformerField = ViewPager::class.java.getDeclaredField("mPageTransformer")
                mPageTransformerField.isAccessible = true
                val mPageTransformer = mPageTransformerField.get(this) as ViewPager.PageTransformer?
                val needsPopulate = (hasTransformer != (mPageTransformer != null))
                mPageTransformer.let {
                    mPageTransformerField.set(this, transformer)
                    val setChildrenDrawingOrderEnabledCompatMethod = ViewPager::class.java.getDeclaredMethod(
                            "setChildrenDrawingOrderEnabledCompat", Boolean::class.java)
                    setChildrenDrawingOrderEnabledCompatMethod.isAccessible = true
                    setChildrenDrawingOrderEnabledCompatMethod.invoke(this, hasTransformer)

                    val mDrawingOrderField = ViewPager::class.java.getDeclaredField("mDrawingOrder")
                    mDrawingOrderField.isAccessible = true
                    // 2: 反向绘制，1: 正向绘制，0: 默认顺序
                    if (hasTransformer) {
                        mDrawingOrderField.setInt(this, if (reverseDrawingOrder) 2 else 1)
                    } else {
                        mDrawingOrderField.setInt(this, 0)
                    }
                    if (needsPopulate) {
                        val populateMethod = ViewPager::class.java!!.getDeclaredMethod("populate")
                        populateMethod.isAccessible = true
                        populateMethod.invoke(this)
                    }
                }
            } catch (e: Exception) {
            }

        }
    }

    fun setPagerScrollDuration(pagerScrollDuration: Int): BannerViewPager {
        this.pagerScrollDuration = pagerScrollDuration
        // 这里给mScroller赋值
        setScrollDuration(pagerScrollDuration)
        return this
    }

    /**
     * 设置轮播数据集合
     *
     * @param items 数据数组
     */
    fun setPages(items: List<Any>?) {
        setPages(items, 0)
    }

    /**
     * 设置轮播数据集合
     *
     * @param items         数据数组
     * @param startPosition 开始的具体下标
     */
    fun setPages(items: List<Any>?, startPosition: Int) {
        if (items != null && !items.isEmpty()) {
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
        createItem(items)
        startPager(startPosition)

        /*单个的时候也需要有滚动的回调*/
        if (items?.size == 1) {
            onCellClickListener?.onPageSelected(0)
        }
    }

    /**
     * 改变Viewpager的滑动速度
     *
     * @param duration 滑动速度
     */
    fun setScrollDuration(duration: Int) {
        try {
            // Swaps ViewPager's private mScroller for an XBannerScroller. If the field cannot be
            // set, the error is printed and the old scroller stays.
            val mScrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            mScrollerField.isAccessible = true
            val scroller = XBannerScroller(this.context, duration)
            mScrollerField.set(this, scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 设置开始播放的具体项目
     *
     * @param startPosition 开始的位置
     */
    fun setStartPosition(startPosition: Int) {
        startPager(startPosition)
    }

    /**
     * 开始轮播
     */
    fun startTurning() {
        // Does nothing unless autoplay is enabled and there are at least two items. A running
        // timer is cancelled first, so only one pending task exists and the full interval
        // restarts.
        if (isCanAutoPlay && realCount > 1) {
            if (isAutoPlay) {
                stopTurning()
            }
            postDelayed(task, autoTurningTime.toLong())
            isAutoPlay = true
        }
    }

    /**
     * 停止轮播
     */
    fun stopTurning() {
        // Removes any pending turn, so a task already posted will not run.
        removeCallbacks(task)
        isAutoPlay = false
    }

    /**
     * Viewpager的适配器
     */
    inner class BannerAdapter : PagerAdapter() {
        /**
         * Set in notifyDataSetChanged to the page count. getItemPosition returns POSITION_NONE for
         * that many calls, which makes ViewPager rebuild each existing page. After that, it
         * returns the default result.
         */
        private var mChildCount = 0

        /**
         * @return 实际的加无限滚动之后的页面数目
         */
        override fun getCount(): Int {
            return needCount
        }


        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view === any
        }

        override fun notifyDataSetChanged() {
            mChildCount = count
            super.notifyDataSetChanged()
        }

        override fun getItemPosition(any: Any): Int {
            return if (mChildCount > 0) {
                mChildCount--
                PagerAdapter.POSITION_NONE
            } else {
                super.getItemPosition(any)
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var realPosition = position
            // Every page, buffers included, is built from the real item it maps to. Clicks report
            // that real index and the view's tag.
            realPosition = toRealPosition(realPosition)
            val view = getView(realPosition)
            if (view != null) {
                view.setOnClickListener {
                    // Clicks less than 300 ms after the last accepted one are dropped.
                    if (!isFastClick()) {
                        if (onCellClickListener != null) {
                            onCellClickListener!!.onCellClick(view, realPosition, view.tag)
                        }
                    }
                }
            }
            container.addView(view)
            return view!!
        }
    }

    /**
     * 控制Viewpager滚动切换速度的Scrollers
     */
    class XBannerScroller : Scroller {

        /**
         * Replaces every duration ViewPager asks for, so all page scrolls, drags and auto turns
         * alike, take this fixed time.
         */
        private var mDuration = 800

        constructor(context: Context, duration: Int) : super(context) {
            mDuration = duration
        }


        /**
         * 控制viewpager的自动切换的时间
         *
         * @param startX 开始的X
         * @param startY 开始的Y
         * @param dx     横向的位移
         * @param dy     纵向
         */
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
            super.startScroll(startX, startY, dx, dy, mDuration)
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, mDuration)
        }
    }

    /**
     * Adds page-change reporting to OnCellClickListener. onPageSelected receives a data index,
     * never an adapter page.
     */
    interface OnBannerPageChangeListener : OnCellClickListener {
        fun onPageSelected(position: Int)
    }
}
