/*
 * Forces the image view to a fixed aspect ratio. The ratio (width divided by height) and the
 * reference edge come from XML attributes or from setRatio. In onMeasure, the size of the
 * reference edge sets the other edge, and both are passed as EXACTLY specs. A ratio of 0 or less
 * leaves measuring unchanged.
 */
package com.cytavel.advertbundle.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.cytavel.hellobikeatlas.R

class AdvertImageView : AppCompatImageView {
    companion object{
        const val WIDTH = 1
        const val HEIGHT = 2
    }
    private var ratio:Float = 0F
    private var referEdge = WIDTH//以哪一边为基准
    private var ratioW = 0
    private var ratioH = 0

    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int): super(context, attrs, defStyleAttr){
        val ta = context.obtainStyledAttributes(attrs, R.styleable.AdvertImageView, defStyleAttr, 0)
        // Index 0 is the ratio, which defaults to 0 (off). Index 1 is the reference edge, which
        // defaults to WIDTH.
        ratio = ta.getFloat(0, 0F)
        referEdge = ta.getInt(1, WIDTH)
        ta.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widSpec = widthMeasureSpec
        var heightSpec = heightMeasureSpec
        if(ratio > 0){
            // With WIDTH, a width of 300 and a ratio of 1.5 give a height of 200. Any other edge
            // value is height-based: a height of 200 at 1.5 gives a width of 300. toInt truncates
            // fractions.
            if(referEdge == WIDTH){
                ratioW = MeasureSpec.getSize(widthMeasureSpec)
                ratioH = (ratioW / ratio).toInt()
            }else{
                ratioH = MeasureSpec.getSize(heightMeasureSpec)
                ratioW = (ratioH * ratio).toInt()
            }
            widSpec = MeasureSpec.makeMeasureSpec(ratioW, MeasureSpec.EXACTLY)
            heightSpec = MeasureSpec.makeMeasureSpec(ratioH, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widSpec, heightSpec)
    }

    /**
     * 宽高比
     */
    fun setRatio(ratio:Float, referEdge:Int = WIDTH){
        this.ratio = ratio
        this.referEdge = referEdge
    }
}
