/*
 * Clips a host view's drawing to rounded corners and can draw an outline around it. The host calls
 * preDraw before drawing its content, which opens a layer or plain save and shrinks the canvas
 * inward by the stroke width. It then calls drawPath, which erases everything outside the rounded
 * rectangle, restores, and strokes the outline on the unscaled canvas. Corner radii live in four
 * fields and are copied into two eight-value arrays by the private setRadius. onSizeChanged
 * supplies the bounds both rectangles depend on, so it must run before the first draw.
 */
package com.cytavel.ads.provider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Xfermode
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.cytavel.hellobikeatlas.R

/**
 * 圆角处理帮助类
 */
class HBRoundHelper(var context: Context, var view: View, attrs: AttributeSet? = null) {
    private val mPaint:Paint
    private val mRectF: RectF
    private val mStrokeRectF:RectF
    private val mPath:Path
    /**
     * On API 23 and above this holds the full rectangle minus the rounded rectangle, and drawPath
     * fills it to erase the corners.
     */
    private val mTempPath:Path
    /**
     * Clip radii as the x/y pairs Path.addRoundRect expects, in the order top-left, top-right,
     * bottom-right, bottom-left; each value is the corner radius minus the stroke width.
     */
    private val mRadii:FloatArray
    /**
     * Same corner order as mRadii but holding the full radii, used for the outline path.
     */
    private val mStrokeRadii:FloatArray
    private val mXfermode:Xfermode

    private var mWidth = 0
    private var mHeight = 0

    private var mRadiusTopLeft:Float = 0.toFloat()
    private var mRadiusTopRight:Float = 0.toFloat()
    private var mRadiusBottomLeft:Float = 0.toFloat()
    private var mRadiusBottomRight:Float = 0.toFloat()
    private var mStrokeWidth:Float = 0.toFloat()
    private var mStrokeRadius:Float = 0.toFloat()

    private var mStrokeColor:Int = 0
    private var mInnerPaddingLeft:Float = 0.toFloat()
    private var mInnerPaddingRight:Float = 0.toFloat()

    private var isCircle = false

    init {
        mPaint = Paint()
        mRectF = RectF()
        mStrokeRectF = RectF()
        mPath = Path()
        mTempPath = Path()
        mRadii = FloatArray(8) //全0
        mStrokeRadii = FloatArray(8) //全0
        // The two ways of cutting corners match targetPath in drawPath: from API 23 the region
        // outside the rounded rectangle is filled with DST_OUT, which erases it; below that the
        // rounded rectangle itself is filled with DST_IN, which keeps only what lies inside it.
        mXfermode = PorterDuffXfermode(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PorterDuff.Mode.DST_OUT
        } else {PorterDuff.Mode.DST_IN})

        val a = context.obtainStyledAttributes(attrs, R.styleable.HBRoundCorner)

        val background = a.getDrawable(R.styleable.HBRoundCorner_background)
        if (null != background) {
            view.background = background
        }

        // A per-corner attribute wins over everything else; failing that, a positive top or bottom
        // radius is used, and otherwise the left or right radius, which in turn falls back to
        // radius. Example: radius=8 and top_radius=12 give top corners 12 and bottom corners 8.
        val defRadius = a.getDimension(R.styleable.HBRoundCorner_radius, 0f)
        val lRadius = a.getDimension(R.styleable.HBRoundCorner_left_radius, defRadius)
        val rRadius = a.getDimension(R.styleable.HBRoundCorner_right_radius, defRadius)
        val tRadius = a.getDimension(R.styleable.HBRoundCorner_top_radius, defRadius)
        val bRadius = a.getDimension(R.styleable.HBRoundCorner_bottom_radius, defRadius)
        mRadiusTopLeft =
            a.getDimension(R.styleable.HBRoundCorner_top_left_radius, if (tRadius > 0) tRadius else lRadius)
        mRadiusTopRight =
            a.getDimension(R.styleable.HBRoundCorner_top_right_radius, if (tRadius > 0) tRadius else rRadius)
        mRadiusBottomLeft =
            a.getDimension(R.styleable.HBRoundCorner_bottom_left_radius, if (bRadius > 0) bRadius else lRadius)
        mRadiusBottomRight =
            a.getDimension(R.styleable.HBRoundCorner_bottom_right_radius, if (bRadius > 0) bRadius else rRadius)
        setRadius(mRadiusTopLeft, mRadiusTopRight, mRadiusBottomLeft, mRadiusBottomRight)

        mStrokeWidth = a.getDimension(R.styleable.HBRoundCorner_stroke_width, 0f)
        mStrokeRadius = a.getDimension(R.styleable.HBRoundCorner_stroke_radius, 0f)
        mStrokeColor = a.getColor(R.styleable.HBRoundCorner_stroke_color, 0)
        // Returns at once when stroke_width is absent or 0; otherwise it also lays out the
        // rectangles with the current size, which is still 0 x 0 here.
        setStrokeWidthColor(mStrokeWidth, mStrokeRadius, mStrokeColor)

        mInnerPaddingLeft = a.getDimension(R.styleable.HBRoundCorner_padding_left, 0f)
        mInnerPaddingRight = a.getDimension(R.styleable.HBRoundCorner_padding_right, 0f)

        a.recycle()

        // A ViewGroup with no background gets a transparent one so that its own draw pass is not
        // skipped.
        if (view is ViewGroup) {
            if (view.background == null) {
                view.setBackgroundColor(0)
            }
        }

        // isCircle is still false during construction, so this always recomputes the arrays with
        // the final stroke width; a circle's radii are only set later, by onSizeChanged.
        if (!isCircle) {
            setRadius()
        }
    }

    /**
     * Copies the four corner radii into both arrays. Example: top-left 10 with stroke 4 gives
     * mRadii[0..1] = 6 and mStrokeRadii[0..1] = 10. The radius and stroke setters rerun this after
     * each change.
     */
    private fun setRadius() {
        mRadii[1] = mRadiusTopLeft - mStrokeWidth
        mRadii[0] = mRadii[1]
        mRadii[3] = mRadiusTopRight - mStrokeWidth
        mRadii[2] = mRadii[3]
        mRadii[5] = mRadiusBottomRight - mStrokeWidth
        mRadii[4] = mRadii[5]
        mRadii[7] = mRadiusBottomLeft - mStrokeWidth
        mRadii[6] = mRadii[7]
        mStrokeRadii[1] = mRadiusTopLeft
        mStrokeRadii[0] = mStrokeRadii[1]
        mStrokeRadii[3] = mRadiusTopRight
        mStrokeRadii[2] = mStrokeRadii[3]
        mStrokeRadii[5] = mRadiusBottomRight
        mStrokeRadii[4] = mStrokeRadii[5]
        mStrokeRadii[7] = mRadiusBottomLeft
        mStrokeRadii[6] = mStrokeRadii[7]
    }

    /**
     * 裁剪4个角和画笔 调用可以绘制圆角和描边
     * 会restore preDraw中saveLayer的图层
     * */
    fun drawPath(canvas: Canvas) {
        // Runs after the content is drawn, while the preDraw scale is still in effect, so mRectF
        // and the reduced mRadii land on the shrunken content.
        if (mRadiusTopLeft > 0 || mRadiusTopRight > 0
            || mRadiusBottomLeft > 0 || mRadiusBottomRight > 0
        ) {
            mPaint.reset()
            mPath.reset()
            mPaint.isAntiAlias = true
            mPaint.style = Paint.Style.FILL
            mPaint.xfermode = mXfermode
            mPath.addRoundRect(mRectF, mRadii, Path.Direction.CCW)


            val targetPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mTempPath.reset()
                mTempPath.addRect(mRectF, Path.Direction.CCW)
                mTempPath.op(mPath, Path.Op.DIFFERENCE)
                mTempPath
            } else {
                mPath
            }

            canvas.drawPath(targetPath, mPaint)

            mPaint.xfermode = null
            // Restoring composites the layer back, so the stroke below is drawn on the unscaled
            // canvas.
            canvas.restore()
        } else if (mStrokeWidth > 0) {
            canvas.restore()
        }

        // The outline uses mStrokeRectF, which is inset by half the stroke so the stroke's outer
        // edge meets the view bounds. Example: width 100 and stroke 4 give a rect from 2 to 98,
        // painting 0 to 4 and 96 to 100.
        if (mStrokeWidth > 0) {
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeWidth = mStrokeWidth
            mPaint.color = mStrokeColor
            mPath.reset()
            mPath.addRoundRect(mStrokeRectF, mStrokeRadii, Path.Direction.CCW)
            canvas.drawPath(mPath, mPaint)
        }
    }

    fun getInnerPaddingLeft():Float{
        return mInnerPaddingLeft
    }

    fun getInnerPaddingRight():Float{
        return mInnerPaddingRight
    }

    /**
     * 更新Size信息，重新计算绘制区域
     * */
    fun onSizeChanged(width: Int, height: Int) {
        mWidth = width
        mHeight = height
        // setCircle only sets the flag, and the circular radii are computed here, so they take
        // effect after the next size change. Example: 100 x 60 with stroke 4 gives radius 26, a
        // clip radius of 22 and an outline radius of 26.
        if (isCircle) {
            //圆半径取短边
            val minValue = Math.min(width, height) * 1.0f / 2 - mStrokeWidth
            mRadiusTopLeft = minValue
            mRadiusTopRight = minValue
            mRadiusBottomLeft = minValue
            mRadiusBottomRight = minValue
            setRadius()
        }
        mRectF.set(0f, 0f, width * 1.0f, height * 1.0f)
        mStrokeRectF.set(
            mStrokeWidth / 2 * 1.0f, mStrokeWidth / 2 * 1.0f,
            width - mStrokeWidth / 2 * 1.0f, height - mStrokeWidth / 2 * 1.0f
        )
    }

    /**
     * 画布saveLayer，有描边时按描边宽度缩放画布，在绘制内容前调用
     */
    fun preDraw(canvas: Canvas) {
        // Uses the same conditions as drawPath, which restores the layer or the plain save.
        if (mRadiusTopLeft > 0 || mRadiusTopRight > 0 || mRadiusBottomLeft > 0 || mRadiusBottomRight > 0) {
            canvas.saveLayer(mRectF, null)
        } else if (mStrokeWidth > 0) {
            canvas.save()
        }
        // Shrinks the content about the view center so it clears the stroke. Example: width 100
        // and stroke 4 scale x by 92/100, so the content spans 4 to 96.
        if (mStrokeWidth > 0) {
            canvas.scale(
                (mWidth - 2 * mStrokeWidth) / mWidth,
                (mHeight - 2 * mStrokeWidth) / mHeight, mWidth / 2f, mHeight / 2f
            )
        }
    }

    /**
     * 设置是否为圆形
     * @param isCircle 是否是圆形，为true时在onSizeChanged中按短边计算圆角
     * */
    fun setCircle(isCircle: Boolean) {
        this.isCircle = isCircle
    }

    /**
     * 手动执行圆角操作
     * @param radiusDp 统一圆角radius大小
     * */
    fun setRadius(radiusDp: Float) {
        // A radius of 0 returns without any change, so this overload cannot clear the corners; the
        // four-value overload can.
        if (radiusDp == 0f) return
        mRadiusTopLeft = radiusDp
        mRadiusTopRight = radiusDp
        mRadiusBottomLeft = radiusDp
        mRadiusBottomRight = radiusDp
        setRadius()
        view.invalidate()
    }

    /**
     * 手动执行圆角操作
     * @param radiusTopLeftDp 左上圆角大小
     * @param radiusTopRightDp 右上圆角大小
     * @param radiusBottomLeftDp 左下圆角大小
     * @param radiusBottomRightDp 右下圆角大小
     * */
    fun setRadius(
        radiusTopLeftDp: Float, radiusTopRightDp: Float, radiusBottomLeftDp: Float,
        radiusBottomRightDp: Float
    ) {
        mRadiusTopLeft = radiusTopLeftDp
        mRadiusTopRight = radiusTopRightDp
        mRadiusBottomLeft = radiusBottomLeftDp
        mRadiusBottomRight = radiusBottomRightDp
        setRadius()
        view.invalidate()
    }

    /**
     * 手动执行圆角操作
     * @param radiusDp 底部圆角大小
     * */
    fun setRadiusBottom(radiusDp: Float) {
        mRadiusBottomLeft = radiusDp
        mRadiusBottomRight = radiusDp
        setRadius()
        view.invalidate()
    }

    /**
     * 手动执行圆角操作
     * @param radiusDp 左下圆角大小
     * */
    fun setRadiusBottomLeft(radiusDp: Float) {
        mRadiusBottomLeft = radiusDp
        setRadius()
        view.invalidate()
    }

    /**
     * 手动执行圆角操作
     * @param radiusDp 右下圆角大小
     * */
    fun setRadiusBottomRight(radiusDp: Float) {
        mRadiusBottomRight = radiusDp
        setRadius()
        view.invalidate()
    }

    /**
     * 手动执行圆角操作
     * @param radiusDp 左边圆角大小
     * */
    fun setRadiusLeft(radiusDp: Float) {
        mRadiusTopLeft = radiusDp
        mRadiusBottomLeft = radiusDp
        setRadius()
        view.invalidate()
    }

    /**
     * 手动执行圆角操作
     * @param radiusDp 右边圆角大小
     * */
    fun setRadiusRight(radiusDp: Float) {
        mRadiusTopRight = radiusDp
        mRadiusBottomRight = radiusDp
        setRadius()
        view.invalidate()
    }

    /**
     * 手动执行圆角操作
     * @param radiusDp 顶部圆角大小
     * */
    fun setRadiusTop(radiusDp: Float) {
        mRadiusTopLeft = radiusDp
        mRadiusTopRight = radiusDp
        setRadius()
        view.invalidate()
    }

    /**
     * 手动执行圆角操作
     * @param radiusDp 左上圆角大小
     * */
    fun setRadiusTopLeft(radiusDp: Float) {
        mRadiusTopLeft = radiusDp
        setRadius()
        view.invalidate()
    }

    /**
     * 手动执行圆角操作
     * @param radiusDp 右上圆角大小
     * */
    fun setRadiusTopRight(radiusDp: Float) {
        mRadiusTopRight = radiusDp
        setRadius()
        view.invalidate()
    }

    /**
     * 手动执行圆角操作
     * @param width 圆角strok宽度
     * @param radius 圆角strok半径
     * @param color 圆角strok颜色
     * */
    fun setStrokeWidthColor(width: Float, radius: Float, color: Int) {
        // A width of 0 returns at once, keeping the previous stroke, color and radii.
        if (width == 0f) return
        mStrokeWidth = width
        mStrokeColor = color
        mStrokeRadius = radius
        setRadius()
        // Re-runs the size logic with the stored size so that mStrokeRectF, and a circle's radii,
        // pick up the new width.
        onSizeChanged(mWidth, mHeight)
        view.invalidate()
    }
}
