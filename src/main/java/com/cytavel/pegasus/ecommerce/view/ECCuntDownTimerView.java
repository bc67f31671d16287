/*
 * Draws an hours:minutes:seconds countdown as three number strings separated by colons, all with
 * one bold, centered text paint. Text bounds measured from the paint set the content size.
 * onMeasure lowers the text size one dip at a time until the content fits the offered width, then
 * computes the offset that centers it. onDraw lays the pieces left to right from that offset, and
 * setData swaps in new strings and redraws.
 */
package com.cytavel.pegasus.ecommerce.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cytavel.majia.R;
import com.cytavel.ui.model.entity.TypefacesType;
import com.cytavel.ui.util.HMUITypefacesTool;

/**
 *
 * 倒计时控件
 */

public class ECCuntDownTimerView extends View {
    private String drawSeparatorText = ":";

    private Rect hNumRect;
    private Rect numRect;
    private Rect separatorRect;

    private TextPaint mTextPaint;

    /**
     * Text size in dip. onMeasure lowers it by 1 each time the content is too wide, and it is
     * never raised again, so later measures start from the smaller size.
     */
    private float testSize = 11;
    /**
     * Padding in dip, added on both sides in onMeasure. These are static, so every instance shares
     * them.
     */
    private static int paddingW = 0, paddingH = 0;
    /**
     * Dip added above and below each number box; onDraw also uses it to shift the separators down.
     */
    private static float fixedNumHPadding = 8;

    /**
     * Pixel origin of the content inside the view, set by onMeasure and read by onDraw.
     */
    private int drawSXByPix = 0;
    private int drawSYByPix = 0;

    private int contentW = 0;
    private int contentH = 0;

    /**
     * Length of the hours text that hNumRect was measured for. setData remeasures the box only
     * when this length changes.
     */
    private int strLength = 3;
    private String drawHText = "000";
    private String drawMText = "00";
    private String drawSText = "00";

    public ECCuntDownTimerView(Context context) {
        super(context);
        init();
    }

    public ECCuntDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ECCuntDownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init(){
        initTextPaint();
        initData();
    }

    /**
     * Re-applies testSize to the paint and remeasures every box. The minutes box is reused for
     * seconds.
     */
    private void initData(){
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, testSize, getResources().getDisplayMetrics()));
        hNumRect = getNumRect(drawHText);

        numRect = getNumRect(drawMText);
        separatorRect = getSeparatorRect();
        
        // For example, an hours box of 60, number boxes of 40 and a separator of 10 px give 60 +
        // 80 + 20 = 160.
        contentW = hNumRect.width() + numRect.width()*2 + separatorRect.width() * 2;
        contentH = numRect.height();
    }

    private void initTextPaint(){
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        mTextPaint.clearShadowLayer();

        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, testSize, getResources().getDisplayMetrics()));
        mTextPaint.setTypeface(HMUITypefacesTool.Companion.getTypeface(getContext(), TypefacesType.DIN_ALTERNATE));
        mTextPaint.setColor(getResources().getColor(R.color.ecommerce_color_f7265a));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Hours are drawn on a copy of hNumRect. The other rects are offset in place and moved
        // back inside drawNum and drawSeparator.
        int startX = drawSXByPix;

        drawNum(drawHText, new Rect(hNumRect), startX, drawSYByPix, canvas);
        startX += hNumRect.width();

        // The separator rect has no padding, so it is shifted down by fixedNumHPadding to line up
        // with the padded number boxes.
        drawSeparator(drawSeparatorText, separatorRect, startX, drawSYByPix + dip2px(getContext(),fixedNumHPadding), canvas);
        startX += separatorRect.width();

        numRect = drawNum(drawMText, numRect, startX, drawSYByPix, canvas);
        startX += numRect.width();

        drawSeparator(drawSeparatorText, separatorRect, startX, drawSYByPix + dip2px(getContext(),fixedNumHPadding), canvas);
        startX += separatorRect.width();
        // Seconds reuse the minutes box and its width.
        numRect = drawNum(drawSText, numRect, startX, drawSYByPix, canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = getMySize(contentH,heightMeasureSpec) + dip2px(getContext(), paddingH) * 2;
        int widthSize = getMySize(contentW,widthMeasureSpec) + dip2px(getContext(), paddingW) * 2;

        // maxWidth is the spec size, whatever the spec's mode.
        int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // 内容超出可用宽度时逐步缩小字号
        while (contentW > maxWidth) {
            testSize--;
            initData();
            widthSize = getMySize(contentW,widthMeasureSpec) + dip2px(getContext(), paddingW) * 2;
        }

        // Centers the content: a width of 200 with contentW 160 and no padding gives a start x of
        // 20.
        drawSXByPix = (widthSize - contentW) / 2 + dip2px(getContext(), paddingW);
        drawSYByPix = (heightSize - contentH) / 2 + dip2px(getContext(), paddingH);
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * UNSPECIFIED keeps the content size, AT_MOST caps it at the spec size, and EXACTLY takes the
     * spec size. For example, content 160 under AT_MOST 120 gives 120.
     */
    private static int getMySize(int defaultSize, int measureSpec) {
        int mySize = defaultSize;

        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case View.MeasureSpec.UNSPECIFIED: {
                mySize = defaultSize;
                break;
            }
            case View.MeasureSpec.AT_MOST: {
                mySize = Math.min(defaultSize, size);
                break;
            }
            case View.MeasureSpec.EXACTLY: {
                mySize = size;
                break;
            }
        }
        return mySize;
    }

    /**
     * The box is as wide as the text and as tall as the text height plus fixedNumHPadding above
     * and below. Its top starts at 1.
     */
    private Rect getNumRect(String numText){
        Rect rect = getTextSize(numText,mTextPaint);
        return new Rect(0,1,rect.width(),rect.height() + dip2px(getContext(), fixedNumHPadding) * 2);
    }

    /**
     * Returns the separator's unpadded text bounds.
     */
    private Rect getSeparatorRect(){
        Rect rect = getTextSize(drawSeparatorText,mTextPaint);
        new Rect(0, 0, rect.width(), rect.height() + dip2px(getContext(), fixedNumHPadding) * 2);
        return rect;
    }

    /**
     * Rounds to the nearest pixel: 3 dip at density 1.5 is 4.5, plus 0.5, which gives 5.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Offsets the given rect to the draw position and draws the text centered in it. It then
     * offsets the rect back, so the caller's rect ends where it started.
     */
    private Rect drawNum(String numON,Rect numRect,int startX,int startY,Canvas canvas){
        Rect drawRect = numRect;
        drawRect.offset(startX, startY);

        Paint bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float fontTop = fontMetrics.top;
        float fontBottom = fontMetrics.bottom;
        // Baseline = center - (top + bottom) / 2, which puts the middle of the font's extent on
        // the box center. Top is negative.
        int textY = (int) (drawRect.centerY() - fontTop / 2 - fontBottom / 2);
        canvas.drawText(numON, drawRect.centerX(), textY, mTextPaint);

        drawRect.offset(-startX, -startY);
        return drawRect;
    }

    private Rect drawSeparator(String separatorON,Rect numRect,int startX,int startY,Canvas canvas){
        Rect drawRect = numRect;
        drawRect.offset(startX, startY);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float fontTop = fontMetrics.top;
        float fontBottom = fontMetrics.bottom;
        int textY = (int) (drawRect.centerY() - fontTop / 2 - fontBottom / 2);
        canvas.drawText(separatorON, drawRect.centerX(), textY, mTextPaint);
        drawRect.offset(-startX, -startY);
        return drawRect;
    }

    private Rect getTextSize(String txt,TextPaint textPaint){
        int width = (int)textPaint.measureText(txt);
        // Height is only the font's bottom metric below the baseline, not the full line height.
        int height = (int) textPaint.getFontMetrics().bottom;
        return new Rect(0,0,width,height);
    }

    /**
     * Only the hours box is remeasured, and only when non-empty hours text changes length. Minutes
     * and seconds keep their existing box.
     */
    public void setData(String hours,String minutes,String seconds){
        drawHText = hours;
        drawMText = minutes;
        drawSText = seconds;

        if(!TextUtils.isEmpty(drawHText) && drawHText.length() != strLength){
            hNumRect = getNumRect(drawHText);
            strLength = drawHText.length();
        }

        invalidate();
    }
}
