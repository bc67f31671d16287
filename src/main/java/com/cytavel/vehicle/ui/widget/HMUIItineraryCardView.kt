/*
 * Renders an itinerary card: a title with either a red dot or a row of text tags, an optional left
 * icon, a subtitle, a left/right detail pair split by a divider, and an optional vertical
 * container of child views below the details. Callers push content through refresh with an
 * immutable state; refresh ignores a state equal to the stored one, derives every visibility, text
 * and listener from it, then hands the child views to addChildLayout. The chainable styling
 * methods look up a view by id and restyle it in place. refreshRecommendOrderInfo and
 * removeRecommendView share the lazily created child container and the stored state to animate a
 * single child in and out, and insertion waits for the removal animation when a child is already
 * shown.
 */
package com.cytavel.vehicle.ui.widget

import android.animation.Animator
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isVisible

import com.cytavel.majia.R
import com.cytavel.vehicle.ui.utils.dp

class HMUIItineraryCardView : ConstraintLayout {

    /**
     * Last state applied; refresh compares against it to skip identical updates, and the animation
     * methods replace it with copies whose childViews reflect what the container holds.
     */
    private var state: HMUIItineraryCardViewState? = null
    /**
     * Vertical container for child views, created on first need by addChildLayout or
     * refreshRecommendOrderInfo and reused afterwards; stays null until a non-empty child list or
     * a recommended view arrives.
     */
    private var mChildLayout: LinearLayout? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.hmui_ltinerary_card_layout, this, true)
        // All three constructors repeat the same setup; with clipping off, children may draw into
        // the 16dp padding band around the content.
        clipToPadding = false
        val padding = 16.dp
        setPadding(padding, padding, padding, padding)
        background =
            resources.getDrawable(R.drawable.hmui_shape_radius_8_solid_f5f8fa, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.hmui_ltinerary_card_layout, this, true)
        clipToPadding = false
        val padding = 16.dp
        setPadding(padding, padding, padding, padding)
        background =
            resources.getDrawable(R.drawable.hmui_shape_radius_8_solid_f5f8fa, null)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(context).inflate(R.layout.hmui_ltinerary_card_layout, this, true)
        clipToPadding = false
        val padding = 16.dp
        setPadding(padding, padding, padding, padding)
        background =
            resources.getDrawable(R.drawable.hmui_shape_radius_8_solid_f5f8fa, null)
    }

    /**
     * Hides the view with GONE, not INVISIBLE, for null or empty text, so it takes no space in the
     * constraint layout.
     */
    private fun textVisibility(view: TextView?, text: CharSequence?) {
        view?.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }


    /**
     * Each styling method returns the card so calls can be chained; a missing view id is silently
     * skipped through the safe call.
     */
    fun departureFont(typeface: Typeface): HMUIItineraryCardView {
        findViewById<TextView>(R.id.detailL)?.typeface = typeface
        return this
    }

    fun departureFontColor(color: Int): HMUIItineraryCardView {
        findViewById<TextView>(R.id.detailL)?.setTextColor(color)
        return this
    }

    fun departureFontSize(size: Float): HMUIItineraryCardView {
        findViewById<TextView>(R.id.detailL)?.textSize = size
        return this
    }

    fun destinationFont(typeface: Typeface): HMUIItineraryCardView {
        findViewById<TextView>(R.id.detailR)?.typeface = typeface
        return this
    }

    fun destinationFontColor(color: Int): HMUIItineraryCardView {
        findViewById<TextView>(R.id.detailR)?.setTextColor(color)
        return this
    }

    fun destinationFontSize(size: Float): HMUIItineraryCardView {
        findViewById<TextView>(R.id.detailR)?.textSize = size
        return this
    }


    /**
     * Only the tag TextViews present at call time are restyled; tags built later by refresh get
     * their default 11sp red style and background. Each tag gets its own mutated copy of the
     * drawable from its constant state, so a change to one tag's background does not show on the
     * others; without a constant state the same instance is shared.
     */
    fun mainRightTagBackground(drawable: Drawable): HMUIItineraryCardView {
        findViewById<LinearLayout>(R.id.tipsLayout)?.children?.forEach {
            (it as? TextView)?.background = drawable.constantState?.newDrawable(resources)?.mutate() ?: drawable
        }
        return this
    }

    fun mainRightTagFont(typeface: Typeface): HMUIItineraryCardView {
        findViewById<LinearLayout>(R.id.tipsLayout)?.children?.forEach {
            (it as? TextView)?.typeface = typeface
        }
        return this
    }

    fun mainRightTagFontColor(color: Int): HMUIItineraryCardView {
        findViewById<LinearLayout>(R.id.tipsLayout)?.children?.forEach {
            (it as? TextView)?.setTextColor(color)
        }
        return this
    }

    fun mainRightTagFontSize(size: Float): HMUIItineraryCardView {
        findViewById<LinearLayout>(R.id.tipsLayout)?.children?.forEach {
            (it as? TextView)?.textSize = size
        }
        return this
    }

    fun mainTitleArrowImage(arrowD: Drawable): HMUIItineraryCardView {
        findViewById<ImageView>(R.id.arrow)?.setImageDrawable(arrowD)
        return this
    }

    fun mainTittleFont(typeface: Typeface): HMUIItineraryCardView {
        findViewById<TextView>(R.id.title)?.typeface = typeface
        return this
    }

    fun mainTittleFontColor(color: Int): HMUIItineraryCardView {
        findViewById<TextView>(R.id.title)?.setTextColor(color)
        return this
    }

    fun mainTittleFontSize(size: Float): HMUIItineraryCardView {
        findViewById<TextView>(R.id.title)?.textSize = size
        return this
    }

    fun rightIconSrc(src: Drawable): HMUIItineraryCardView {
        findViewById<ImageView>(R.id.rightIcon)?.setImageDrawable(src)
        return this
    }

    fun rightIconVisibility(visibility: Int): HMUIItineraryCardView {
        findViewById<ImageView>(R.id.rightIcon)?.visibility = visibility
        return this
    }

    fun timeFont(typeface: Typeface): HMUIItineraryCardView {
        findViewById<TextView>(R.id.subTitle)?.typeface = typeface
        return this
    }

    fun timeFontColor(color: Int): HMUIItineraryCardView {
        findViewById<TextView>(R.id.subTitle)?.setTextColor(color)
        return this
    }

    fun timeFontSize(size: Float): HMUIItineraryCardView {
        findViewById<TextView>(R.id.subTitle)?.textSize = size
        return this
    }
    /**
     * The detail width limit is computed from children's sizes after the normal measure, so the
     * new value takes effect on a later measure pass. Example: flagSpace measured at 300px and
     * dividingLine at 2px give detailL a maximum width of 149px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (findViewById<Space>(R.id.flagSpace) == null || findViewById<ImageView>(R.id.dividingLine) == null) {
            return
        }
        findViewById<TextView>(R.id.detailL).maxWidth =
            (findViewById<Space>(R.id.flagSpace).measuredWidth - findViewById<ImageView>(R.id.dividingLine).measuredWidth) / 2
    }

    /**
     * Equality is the data class equality over all fields, so a state rebuilt with new listener
     * lambdas or new View instances counts as changed and reruns the full update.
     */
    fun refresh(state: HMUIItineraryCardViewState) {
        if (this.state != state) {
            this.state = state
        } else {
            return
        }
        // Visibility is decided from the state's text rather than the views' current text, so it
        // can run before the texts are assigned.
        textVisibility(findViewById(R.id.title), this.state?.title)
        textVisibility(findViewById(R.id.subTitle), this.state?.subTitle)
        textVisibility(findViewById(R.id.detailL), this.state?.detailL)
        textVisibility(findViewById(R.id.detailR), this.state?.detailR)
        // The divider depends on the visibilities just set above, so this block must stay after
        // the four textVisibility calls; it shows only when both detail texts are non-empty.
        findViewById<ImageView>(R.id.dividingLine)?.apply {
            if (this@HMUIItineraryCardView.findViewById<TextView>(R.id.detailL)?.isVisible == true && this@HMUIItineraryCardView.findViewById<TextView>(
                    R.id.detailR
                )?.isVisible == true
            ) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.title)?.text = this.state?.title
        findViewById<TextView>(R.id.subTitle)?.text = this.state?.subTitle
        findViewById<TextView>(R.id.detailL)?.text = this.state?.detailL
        findViewById<TextView>(R.id.detailR)?.text = this.state?.detailR
        // The arrow follows the item listener: a null listener removes the card's click handler
        // and hides the arrow.
        this.setOnClickListener(this.state?.itemClickListener)
        findViewById<ImageView>(R.id.arrow)?.apply {
            visibility =
                if (this@HMUIItineraryCardView.state?.itemClickListener == null) GONE else VISIBLE
        }
        findViewById<ImageView>(R.id.rightIcon)?.setOnClickListener(this.state?.rightIconClickListener)

        // Both title decorations are cleared first so a previous dot or tag row does not linger; a
        // null tag list then leaves both off.
        findViewById<TextView>(R.id.title)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        findViewById<LinearLayout>(R.id.tipsLayout)?.visibility = View.GONE
        this.state?.mainRightTags?.apply {
            // An empty, non-null tag list means a red dot drawn at the end of the title instead of
            // a tag row.
            if (isEmpty()) {
                findViewById<TextView>(R.id.title)?.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0,
                    R.drawable.hmui_shape_ff4733_point_6dp, 0
                )
            } else {
                // The tags layout stores the list it was last built from; List equality compares
                // elements, so a new list with the same strings keeps the existing TextViews and
                // any styling applied to them.
                if (findViewById<LinearLayout>(R.id.tipsLayout)?.tag == this) {
                    findViewById<LinearLayout>(R.id.tipsLayout)?.visibility = VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.tipsLayout)?.run {
                        removeAllViews()
                        // Inside run this lookup resolves on tipsLayout itself, because a view's
                        // own id matches first, so the new list is stored as its tag.
                        findViewById<LinearLayout>(R.id.tipsLayout)?.tag = this@apply
                        visibility = VISIBLE
                        // One TextView per tag, in list order; -2 for both sizes is WRAP_CONTENT,
                        // so each tag is as wide as its text.
                        for (tag in this@apply) {
                            val txvNum = TextView(context)
                            txvNum.text = tag
                            txvNum.textSize = 11f
                            txvNum.setTextColor(Color.parseColor("#FFFF4733"))
                            txvNum.setPadding(4.dp, 1.dp, 4.dp, 1.dp)
                            txvNum.background =
                                txvNum.resources.getDrawable(
                                    R.drawable.hmui_shape_fff0f0_radius_4,
                                    null
                                )
                            addView(txvNum, LinearLayout.LayoutParams(-2, -2))
                        }
                    }
                }
            }
        }
        // Only the first drawable of mainLeftTags is shown; the rest of the list is ignored.
        if (this.state?.mainLeftTags.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.leftTitleIcon)?.visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.leftTitleIcon)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.leftTitleIcon)?.setImageDrawable(this.state?.mainLeftTags?.get(0))
        }
        addChildLayout(state)
    }


    /**
     * Rebuilds the child container from the state: with children it clears and refills the
     * container, with none it hides and empties it.
     */
    private fun addChildLayout(state: HMUIItineraryCardViewState) {
        if (state.childViews.isNotEmpty()) {
            // removeAllViews returns Unit, so the elvis branch runs only when no container exists
            // yet; a new one is created with 10dp dividers between children and stored.
            mChildLayout?.removeAllViews() ?: LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                this.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                dividerDrawable = resources.getDrawable(R.drawable.hmui_divider_10dp, null)
            }.also {
                mChildLayout = it
            }
            // Attached once, full width below detailL with a 10dp top gap; -1 is MATCH_PARENT and
            // -2 WRAP_CONTENT.
            if (mChildLayout?.parent == null) {
                addView(mChildLayout, LayoutParams(-1, -2).apply {
                    topToBottom = R.id.detailL
                    leftToLeft = LayoutParams.PARENT_ID
                    setMargins(0, 10.dp, 0, 0)
                })
            }
            mChildLayout?.visibility = View.VISIBLE
            // Views that already have a parent are skipped and not moved.
            for (view in state.childViews) {
                if (view.parent == null) {
                    // A LayoutTransition is created only when a similarity card is added and the
                    // container has none; in every other case, including a similarity card added
                    // while one exists, the transition is cleared before addView.
                    if (view is HMUIItinerarySimilarityCardView && mChildLayout?.layoutTransition == null) {
                        mChildLayout?.layoutTransition = LayoutTransition()
                    } else {
                        mChildLayout?.layoutTransition = null
                    }
                    mChildLayout?.addView(view, LinearLayout.LayoutParams(-1, -2))
                }
            }
        } else {
            // An empty child list hides the container but keeps it attached for reuse.
            mChildLayout?.visibility = View.GONE
            mChildLayout?.removeAllViews()
        }
    }

    /**
     * Animates a single similarity card into the child container; if the view already has a parent
     * nothing happens beyond making sure the container exists and is attached.
     */
    fun refreshRecommendOrderInfo(view: HMUIItinerarySimilarityCardView) {
        mChildLayout
            ?: LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                this.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                dividerDrawable = resources.getDrawable(R.drawable.hmui_divider_10dp, null)
            }.also {
                mChildLayout = it
            }
        if (mChildLayout?.parent == null) {
            addView(mChildLayout, LayoutParams(-1, -2).apply {
                topToBottom = R.id.detailL
                leftToLeft = LayoutParams.PARENT_ID
                setMargins(0, 10.dp, 0, 0)
            })
        }
        if (view.parent == null) {
            // Runs once the container is empty: it records the view as the only child in the
            // stored state, so a later refresh with the caller's earlier state is no longer equal
            // and rebuilds; with no stored state it stays null.
            val finish = Runnable {
                this.state = state?.run {
                    HMUIItineraryCardViewState(
                        title = title,
                        subTitle = subTitle,
                        detailL = detailL,
                        detailR = detailR,
                        itemClickListener = itemClickListener,
                        rightIconClickListener = rightIconClickListener,
                        childViews = listOf(view),
                        mainRightTags = mainRightTags,
                        mainLeftTags = mainLeftTags
                    )
                }
                // MeasureSpec 0 is UNSPECIFIED with size 0, so measuredHeight is the view's
                // natural height and becomes the target of the expand animation.
                view.measure(0, 0)
                mChildLayout!!.visibility = View.VISIBLE
                ValueAnimator.ofInt(0, view.measuredHeight).apply {
                    duration = 300
                    addUpdateListener {
                        (it.animatedValue as? Int)?.also {
                            // Reassigning the same layout params object makes the container
                            // request a new layout with the changed height on each frame.
                            mChildLayout!!.layoutParams.height = it
                            mChildLayout!!.layoutParams = mChildLayout!!.layoutParams
                        }
                    }
                    // The view is added when the 300ms expansion starts and the height returns to
                    // WRAP_CONTENT at the end, so later content changes can resize the container.
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator?) {
                            if (view.parent == null) {
                                mChildLayout?.addView(view, LinearLayout.LayoutParams(-1, -2))
                            }
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            mChildLayout?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            mChildLayout?.layoutParams = mChildLayout?.layoutParams
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationRepeat(animation: Animator?) {
                        }
                    })
                }.start()
            }
            // An existing child is animated out first, with finish passed as the callback, so the
            // new card appears only after the old one has collapsed.
            if (mChildLayout?.childCount != 0) {
                removeRecommendView(finish)
            } else {
                finish.run()
            }
        }
    }

    /**
     * Fades and slides the first child out, collapses the container to zero height, then clears
     * it; finishRunnable runs after the cleanup, on normal end or on cancel of the fade.
     */
    fun removeRecommendView(finishRunnable: Runnable? = null) {
        if (mChildLayout?.childCount == 0) {
            return
        }
        // The stored state loses its child views right away, before the animations finish.
        this@HMUIItineraryCardView.state = this@HMUIItineraryCardView.state?.run {
            HMUIItineraryCardViewState(
                title = title,
                subTitle = subTitle,
                detailL = detailL,
                detailR = detailR,
                itemClickListener = itemClickListener,
                rightIconClickListener = rightIconClickListener,
                childViews = listOf(),
                mainRightTags = mainRightTags,
                mainLeftTags = mainLeftTags
            )
        }

        mChildLayout?.visibility = View.VISIBLE
        // Only the first child is animated; every child is removed when the collapse ends.
        val childView = mChildLayout?.getChildAt(0) ?: return
        // The slide up by 20dp and the fade run together over 300ms; only the fade has a listener,
        // so it alone drives the next step.
        ObjectAnimator.ofFloat(childView, "translationY", 0f, -20.dp.toFloat()).apply {
            duration = 300
        }.start()
        ObjectAnimator.ofFloat(childView, "transitionAlpha", 1f, 0f).apply {
            duration = 300
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // Collapse starts from the container's current laid-out height and shrinks it
                    // to 0 over 300ms, requesting layout on each frame.
                    ValueAnimator.ofInt(mChildLayout!!.height, 0).apply {
                        duration = 300
                        addUpdateListener {
                            (it.animatedValue as? Int)?.also {
                                mChildLayout!!.layoutParams.height = it
                                mChildLayout!!.layoutParams = mChildLayout!!.layoutParams
                            }
                        }
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator?) {
                            }

                            // The height goes back to WRAP_CONTENT so a later expansion or
                            // addChildLayout starts from a content-sized container.
                            override fun onAnimationEnd(animation: Animator?) {
                                mChildLayout?.removeAllViews()
                                mChildLayout?.visibility = View.GONE
                                mChildLayout?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                finishRunnable?.run()
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                            }

                            override fun onAnimationRepeat(animation: Animator?) {
                            }
                        })
                    }.start()
                }

                // If the fade is cancelled the collapse step is skipped and the same cleanup and
                // callback run at once.
                override fun onAnimationCancel(animation: Animator?) {
                    mChildLayout!!.removeAllViews()
                    mChildLayout!!.visibility = View.GONE
                    mChildLayout!!.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    finishRunnable?.run()
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
        }.start()

    }

    /**
     * Immutable input for refresh; changes are made by building a new instance, as the animation
     * methods do when they copy every field and replace only childViews.
     */
    data class HMUIItineraryCardViewState(
        val title: CharSequence, // 主标题
        val subTitle: CharSequence,  // 子标题
        val detailL: CharSequence, // 内容左侧
        val detailR: CharSequence, // 内容右侧
        val itemClickListener: OnClickListener? = null,//item点击
        val rightIconClickListener: OnClickListener? = null,//rightIcon点击事件
        val childViews: List<View> = listOf(),
        val mainRightTags: List<CharSequence>? = null,// 右侧标签文案列表
        val mainLeftTags: List<Drawable>? = null//左侧标签图片列表
    )
}
