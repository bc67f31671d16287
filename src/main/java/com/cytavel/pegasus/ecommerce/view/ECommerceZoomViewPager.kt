/*
 * Shows BrandSaleGood items as a looping, zooming carousel that users cannot swipe. setPages
 * stores the items, gives the adapter one extra page at each end, and jumps to the first real
 * item. BannerAdapter maps each adapter position to a data index through toRealPosition. When a
 * scroll settles on an edge page, the page-change listener jumps without animation to the matching
 * middle page, so repeated setViewPagerCurrentItem calls loop endlessly. Auto-play timing belongs
 * to OnZoomViewPagerListener, which is told to start or cancel its delay as visibility, attachment
 * and data change.
 */
package com.cytavel.pegasus.ecommerce.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Scroller
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cytavel.pegasus.ecommerce.model.entity.BrandSaleGood
import com.cytavel.support.kotlin.extensions.throttleClick

/**
 * 缩放Viewpager
 */
class ECommerceZoomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {
    /**
     * Extra adapter pages beyond the data; half of it becomes sidePage, one page on each end.
     */
    private var needPage = NORMAL_COUNT //需要轮播的页数
    val radius = 8 //半径

    private var onClickListener: ((Int) -> Unit)? = null//监听回调

    private var currentPage: Int = 0  //当前页
    private var isAutoPlay: Boolean = false   //是否开始自动轮播

    /**
     * Set to needPage / 2 = 1 in createItem, which is also the adapter position of data index 0.
     */
    private var sidePage: Int = 0   //侧页<边页>个数
    /**
     * Adapter count: 3 items give 3 + 2 = 5 positions, while a single item gives 1 and so has no
     * looping pages.
     */
    private var needCount: Int = 0   //需要的轮播ppv<轮播的Ppv+侧页的PPv>
    private var realCount: Int = 0   //实际轮播的Ppv个数

    private val data = ArrayList<BrandSaleGood>()

    private var dimensionRatio = 1.0f//宽高比
    private var isFirstInvisible = true
    /**
     * Last fraction from onPageScrolled; a non-zero value means the pager stopped between two
     * pages.
     */
    private var mPageScrollPositionOffset: Float = 0.toFloat()//页面之间的偏移量
    private var onViewPageListener: OnZoomViewPagerListener? = null
    private var pagerScrollDuration = DEFAULT_PAGER_DURATION    //滚动时间(ms)
    private var isCanAutoPlay = true    //是否可以自动轮播
    /**
     * startPager clears this and the next attach only sets it, so mFirstLayout is written only on
     * a later attach.
     */
    private var isFirstLayoutToField = false    //是否设置第一次layout为空

    private var onPageSelectListener: ((Int) -> Unit)? = null

    fun setOnPageSelectListener(onPageSelectListener: ((Int) -> Unit)?) {
        this.onPageSelectListener = onPageSelectListener
    }

    fun setOnClickListener(listener: ((Int) -> Unit)?) {
        onClickListener = listener
    }

    init {
        setTransformer()   //设置动画
        setScrollDuration(pagerScrollDuration)
        addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (childCount > 0) {
                        // With 3 items, positions 0..4 show items 2,0,1,2,0: landing on 0 jumps to
                        // 3 and landing on 4 jumps to 1, each showing the same item. Waiting for
                        // IDLE keeps the jump until after the scroll animation.
                        if (getCurrentItem() == 0) {   //头部位置
                            setCurrentItem(realCount, false)
                        } else if (getCurrentItem() >= realCount + sidePage) {  //尾部位置
                            setCurrentItem(getCurrentItem() - realCount, false)
                        }
                    }
                    // Keeps the next auto advance counting from the post-wrap position.
                    currentPage = getCurrentItem()  //同步当前页数
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                mPageScrollPositionOffset = positionOffset
            }

            override fun onPageSelected(position: Int) {
                currentPage = position  //记录当前位置
                onPageSelectListener?.invoke(toRealPosition(position))
            }
        })
    }

    /**
     * 设置传入的可轮播数据
     */
    fun setPages(list: List<BrandSaleGood>?) {
        // Visibility is set before createItem, so a change to VISIBLE calls startTurning with the
        // previous realCount; startPager then starts turning with the new data.
        setVisibility(if (null != list && !list.isEmpty()) View.VISIBLE else View.GONE)
        createItem(list)
        startPager()
    }

    private fun createItem(list: List<BrandSaleGood>?) {
        if (null != list && !list.isEmpty()) {
            data.clear()
            realCount = list.size
            sidePage = needPage / 2
            // A single item never auto-plays, because startTurning and setViewPagerCurrentItem
            // both require realCount > 1.
            needCount = if (realCount == 1) realCount else realCount + needPage
            data.addAll(list)
        } else {
            data.clear()
            realCount = 0
            needCount = 0
        }
    }

    //切换到下一页
    fun setViewPagerCurrentItem() {
        // The smooth scroll to currentPage + 1 may reach the trailing edge page, which the idle
        // handler then wraps.
        if (isAutoPlay && realCount > 1 && childCount > 0) {
            currentPage += 1
            setCurrentItem(currentPage)
        }
    }


    fun setCanAutoPlay(canAutoPlay: Boolean): ECommerceZoomViewPager {
        isCanAutoPlay = canAutoPlay
        return this
    }


    /**
     * 设置各个item显示的宽高比
     */
    fun setItemRatio(widthRatio: Int, heightRatio: Int): ECommerceZoomViewPager {
        // A non-positive height keeps the previous ratio; a zero width gives ratio 0, so onMeasure
        // uses the parent's specs unchanged.
        if (heightRatio > 0) {
            dimensionRatio = widthRatio.toFloat() / heightRatio.toFloat()
        }
        return this
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            startTurning()      //开始自动轮播
        } else if (View.INVISIBLE == visibility || View.GONE == visibility) {
            onInvisibleToUser()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        // Derives an exact height from the width: width 1080 with ratio 16:9 (about 1.78) gives
        // height 607.
        if (dimensionRatio > 0.0f) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            val height = (width / dimensionRatio).toInt()
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The pager neither intercepts nor consumes touches, so it cannot be swiped, but taps still
     * reach the item views' click listeners.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        showFirstLayout()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onInvisibleToUser()
    }

    private fun onInvisibleToUser() {
        stopTurning()
        // Skipped on the first call. If auto-play was on and the pager stopped mid-scroll,
        // stepping back one page and forward one without animation puts it squarely on the current
        // page.
        if (!isFirstInvisible && isAutoPlay && realCount > 0 && mPageScrollPositionOffset != 0f) {
            //页面停在两页之间时，重新定位到当前页
            setCurrentItem(getCurrentItem() - 1, false)
            setCurrentItem(getCurrentItem() + 1, false)
        }
        isFirstInvisible = false
    }

    private fun setFirstLayoutToField(firstLayoutToField: Boolean) {
        isFirstLayoutToField = firstLayoutToField
    }

    /*
    设置 Viewpager 滚动时间
     */
    private fun setScrollDuration(duration: Int) {
        try {
            // Replaces ViewPager's private mScroller by reflection so every page scroll takes the
            // fixed duration; on failure the stack trace is printed and the default scroller
            // stays.
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.setAccessible(true)
            field.set(this, XBannerScroller(getContext(), duration))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /*
    设置动画效果
     */
    private fun setTransformer() {
        setPageTransformer(true, ECommerceZoomPageTransformer())
        overScrollMode = View.OVER_SCROLL_ALWAYS
    }

    /**
     * 显示第一次layout
     * 通过反射将 ViewPager 的 mFirstLayout 设为 false
     */
    private fun showFirstLayout() {
        if (isFirstLayoutToField) {
            try {
                val field = ViewPager::class.java.getDeclaredField("mFirstLayout")
                field.setAccessible(true)
                field.set(this, false)
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

        } else {
            isFirstLayoutToField = true
        }
    }

    /*
    开始viewpager
     */
    private fun startPager() {
        //数据为空时清空适配器
        if (data.isEmpty()) {
            adapter?.notifyDataSetChanged()
            setAdapter(null)
            return
        }

        if (realCount - 1 < 0) {
            return
        }

        if (adapter == null) {
            setAdapter(BannerAdapter())
        } else {
            adapter?.notifyDataSetChanged()
        }
        setFirstLayoutToField(false)

        setFocusable(true)
        // Starts on data index 0 without animation.
        currentPage = sidePage  //设置起始轮播图片位置
        setCurrentItem(currentPage, false)
        if (isCanAutoPlay) {
            if (!isAutoPlay) {
                startTurning()      //开始自动轮播
            }
        }
    }

    /*
    开始自动轮播
     */
    private fun startTurning() {
        // Does nothing for one item or when auto-play is disabled, and a running carousel does not
        // send onStartDelay twice.
        if (isCanAutoPlay && realCount > 1) {
            if (isAutoPlay) {
                return
            }
            onViewPageListener?.onStartDelay() //发送延迟
            isAutoPlay = true
        }
    }

    /*
    停止自动轮播
     */
    private fun stopTurning() {
        onViewPageListener?.onRemoveDelay() //移除发送延迟
        isAutoPlay = false
    }

    /**
     * Computes (position - sidePage) mod realCount and makes it non-negative: with 3 items,
     * position 0 gives -1 % 3 = -1, then 2. Returns 0 when there is no data.
     */
    private fun toRealPosition(position: Int): Int {
        var realPosition = 0
        if (realCount != 0) {
            realPosition = (position - sidePage) % realCount
        }

        if (realPosition < 0) {
            realPosition += realCount
        }
        return realPosition
    }

    /*
    广告栏轮播适配器
     */
    inner class BannerAdapter : PagerAdapter() {

        /**
         * Counts the getItemPosition calls that must still answer POSITION_NONE; inside this class
         * it hides the pager's childCount.
         */
        private var childCount = 0

        override fun notifyDataSetChanged() {
            // After a data change, up to count existing pages are reported as changed, so the
            // pager rebuilds them with the new data rather than keeping old views.
            childCount = count
            super.notifyDataSetChanged()
        }

        override fun getItemPosition(any: Any): Int {
            if (childCount > 0) {
                childCount--
                return POSITION_NONE
            }
            return super.getItemPosition(any)
        }

        public override fun getCount(): Int {
            return needCount
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view === any
        }

        public override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val realPosition = toRealPosition(position)
            // An index outside data yields null, which is passed to setData.
            val imgView = data.getOrNull(realPosition)
            val bannerItemView = ECommerceZoomBannerItemView(context)
            bannerItemView.setData(imgView)
            container.addView(bannerItemView)

            // The click reports this page's data index through throttleClick.
            bannerItemView.setOnClickListener {
                throttleClick {
                    onClickListener?.invoke(realPosition)
                }
            }
            return bannerItemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }
    }

    fun setZoomViewPagerListener(zoomViewPagerListener: OnZoomViewPagerListener) {
        onViewPageListener = zoomViewPagerListener
    }

    /*
    延迟发送
     */
    interface OnZoomViewPagerListener {
        fun onStartDelay()

        fun onRemoveDelay()
    }

    //固定滚动时长的Scroller
    class XBannerScroller(context: Context, duration: Int) : Scroller(context) {
        private var mDuration = 800

        init {
            mDuration = duration
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
            super.startScroll(startX, startY, dx, dy, mDuration)
        }

        /**
         * Both overloads ignore the requested duration and use mDuration.
         */
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, mDuration)
        }
    }

    companion object {
        private const val NORMAL_COUNT = 2 //轮播页数
        private const val DEFAULT_PAGER_DURATION = 1000
    }

}
