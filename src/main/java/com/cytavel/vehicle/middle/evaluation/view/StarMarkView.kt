/*
 * Draws a row of star images for showing or picking a score. Construction reads XML attributes and
 * adds each star as an ImageView whose id is its 1-based position, with a spacer View before every
 * star after the first. setScoreValue looks stars up by that id, while setPadding and setStarSize
 * walk the children by parity. In EDIT mode a tapped star becomes the score, the row repaints and
 * the callback receives it.
 */
package com.cytavel.vehicle.middle.evaluation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.cytavel.hellobikeatlas.R
import com.cytavel.vehicle.middle.evaluation.config.OperatorType

class StarMarkView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var score = 0
    private var type = OperatorType.EDIT
    private var maxScore = 0

    private var starCheckBg = 0
    private var starUncheckBg = 0
    /**
     * -1 means no padding attribute was given, which makes spacers share the free width by weight
     * instead of using a fixed width.
     */
    private var starPadding = 0
    private var starSize = 0
    private var onStarClick: ((Int) -> Unit)? = null

    init {
        init(attrs, defStyleAttr)
    }

    private fun init(attrs: AttributeSet?, defStyleAttr: Int) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.StarMarkView, defStyleAttr, 0)
        score = array.getInt(R.styleable.StarMarkView_score, 0)
        maxScore = array.getInt(R.styleable.StarMarkView_max_score, 5)

        starCheckBg = array.getResourceId(R.styleable.StarMarkView_star_check_bg, -1)
        starUncheckBg = array.getResourceId(R.styleable.StarMarkView_star_uncheck_bg, -1)
        starPadding = array.getDimensionPixelSize(R.styleable.StarMarkView_star_padding, -1)

        starSize = array.getDimensionPixelSize(R.styleable.StarMarkView_star_size, 0)

        // Example: max_score 5 and score 3 gives stars 1 to 3 checked, 4 and 5 unchecked, and nine
        // children in total (five stars, four spacers).
        for (i in 1..maxScore) {
            val iv = ImageView(context)
            // The id is the lookup key setScoreValue uses with findViewById, so it must stay equal
            // to the star's position.
            iv.id = i
            val bgId = if (iv.id <= score) {
                starCheckBg
            } else {
                starUncheckBg
            }
            iv.setBackgroundResource(bgId)
            val layoutParams = if (starSize == 0) {
                LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                )
            } else {
                LayoutParams(starSize, starSize)
            }

            if (iv.id != 1) {
                val params = if (starPadding == -1) {
                    // Zero width with weight 1 spreads the stars evenly across the row; the spacer
                    // is 1 px high either way.
                    LayoutParams(0, 1, 1f)
                } else {
                    LayoutParams(starPadding, 1)
                }
                addView(View(iv.context), params)
            }
            addView(iv, layoutParams)
        }
    }

    fun setPadding(padding: Int) {
        // Negative values are ignored, so -1 cannot be passed here to return to weighted spacing.
        if (padding < 0) return
        // spacer views sit at the odd child indices
        for (i in 1 until childCount step 2) {
            val view: View = getChildAt(i)
            val param = LayoutParams(padding, 1)
            view.layoutParams = param
        }
        starPadding = padding
    }

    /**
     * 设置星星大小
     */
    fun setStarSize(starSize: Int) {
        if (starSize < 0) return
        // star views sit at the even child indices
        var i = 0
        while (i < childCount) {
            val view: View = getChildAt(i)
            val param = LayoutParams(starSize, starSize)
            view.layoutParams = param
            i += 2
        }
    }

    fun setScoreValue(type: OperatorType, score: Int, onStarClick: ((Int) -> Unit)? = null) {
        this.type = type
        this.score = score
        this.onStarClick = onStarClick
        // Repaints every star from the new score; a score at or above maxScore checks all of them.
        for (i in 1..maxScore) {
            val iv = findViewById<ImageView>(i)
            val bgId = if (i <= score) {
                starCheckBg
            } else {
                starUncheckBg
            }
            iv.setBackgroundResource(bgId)
            if (type == OperatorType.EDIT) {
                val tempId = i
                iv.setOnClickListener {
                    // Compares with the live field rather than the score passed in, so tapping the
                    // star that is already selected neither repaints nor calls back.
                    if (tempId == this@StarMarkView.score) {
                        return@setOnClickListener
                    }
                    this@StarMarkView.score = tempId
                    for (index in 1..maxScore) {
                        val v = findViewById<ImageView>(index)
                        val bgId = if (index <= this@StarMarkView.score) {
                            starCheckBg
                        } else {
                            starUncheckBg
                        }
                        v.setBackgroundResource(bgId)
                    }
                    onStarClick?.invoke(this@StarMarkView.score)
                }
            } else {
                iv.setOnClickListener(null)
                iv.isClickable = false
            }
        }
        // Reports a preset positive score right away, so the caller sees the initial selection
        // without a tap.
        if (type == OperatorType.EDIT && this.score > 0) {
            onStarClick?.invoke(this.score)
        }
    }

}
