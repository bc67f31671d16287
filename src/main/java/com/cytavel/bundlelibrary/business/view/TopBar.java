/*
 * Builds a title bar entirely in code as a RelativeLayout. It holds a back image at the start, a
 * centred row with the title text and title image, and a row at the end with two images and an
 * action text. The constructors chain down to the three-argument one, which creates every child
 * once and keeps each in a final field. After that, the setters only change content, visibility
 * and click handlers. The title text and title image replace each other, and the right-hand parts
 * start GONE until a setter gives them content.
 */
package com.cytavel.bundlelibrary.business.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavel.majia.R;

/**
 * A page's title bar: a back button on the left, the title (text, or an image) in the middle and,
 * on the right, an action text, an image and a second image. Each part reports its clicks to its
 * own listener; the right-hand parts show only once given content.
 */
public class TopBar extends RelativeLayout {

    private final ImageView leftView;
    private final TextView titleView;
    private final ImageView titleImageView;
    private final TextView rightActionView;
    private final ImageView rightImageView;
    private final ImageView rightOtherImageView;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The bar is at least 48 dp tall, the same as the square back button. The 12 dp padding
        // insets each icon inside its larger touch area.
        setMinimumHeight(dp(48));
        int padding = dp(12);

        leftView = new ImageView(context);
        leftView.setImageResource(R.drawable.platb_top_bar_back);
        leftView.setPadding(padding, padding, padding, padding);
        LayoutParams leftParams = new LayoutParams(dp(48), dp(48));
        leftParams.addRule(ALIGN_PARENT_START);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftView, leftParams);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleLayout.addView(titleView);
        titleImageView = new ImageView(context);
        titleImageView.setVisibility(GONE);
        titleLayout.addView(titleImageView);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title row is centred on the whole bar, not on the space between the side parts.
        // Single-line text with an end ellipsis keeps a long title on one line.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleLayout, titleParams);

        LinearLayout rightLayout = new LinearLayout(context);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Children are added in this order, so the row reads from the start: other image, image,
        // then the action text against the end edge.
        rightOtherImageView = image(context, padding);
        rightLayout.addView(rightOtherImageView);
        rightImageView = image(context, padding);
        rightLayout.addView(rightImageView);
        rightActionView = new TextView(context);
        rightActionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightActionView.setTextColor(Color.parseColor("#333333"));
        rightActionView.setPadding(padding, 0, padding, 0);
        rightActionView.setVisibility(GONE);
        rightLayout.addView(rightActionView);
        // A MATCH_PARENT height lets this row span the bar, so its items centre vertically in it.
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_END);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightLayout, rightParams);
    }

    /**
     * Each right-hand image starts GONE and so takes no space until it is given a resource.
     */
    private ImageView image(Context context, int padding) {
        ImageView view = new ImageView(context);
        view.setPadding(padding, padding, padding, padding);
        view.setVisibility(GONE);
        return view;
    }

    /**
     * Converts dp to pixels with the screen density and truncates the result. At density 2.75,
     * dp(12) is 33 px and dp(48) is 132 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Showing the text hides the title image. Whichever of setTitle or setTitleImage was called
     * last decides what the bar shows.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
        titleImageView.setVisibility(GONE);
    }

    public void setTitle(int resId) {
        // Resolves the resource with the view's context and then goes through setTitle(String).
        setTitle(getContext().getString(resId));
    }

    /**
     * Shows the image in place of the title text.
     */
    public void setTitleImage(int resId) {
        titleImageView.setImageResource(resId);
        titleImageView.setVisibility(VISIBLE);
        titleView.setVisibility(GONE);
    }

    /**
     * An empty text hides the right action.
     */
    public void setRightAction(String text) {
        rightActionView.setText(text);
        // TextUtils.isEmpty treats null and an empty string alike. The text is stored either way,
        // but only non-empty text makes the action visible.
        rightActionView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * 0 hides the right image.
     */
    public void setRightImageResId(int resId) {
        if (resId == 0) {
            // Only visibility changes here, and the drawable set earlier stays on the hidden view.
            rightImageView.setVisibility(GONE);
        } else {
            rightImageView.setImageResource(resId);
            rightImageView.setVisibility(VISIBLE);
        }
    }

    public void setOnLeftClickListener(final OnLeftActionClickListener listener) {
        // Each click setter wraps the listener in a lambda, and null clears the view's click
        // handler. A later call replaces the earlier handler.
        leftView.setOnClickListener(listener == null ? null : v -> listener.onAction());
    }

    public void setOnRightActionClickListener(final OnRightActionClickListener listener) {
        rightActionView.setOnClickListener(listener == null ? null : v -> listener.onAction());
    }

    public void setOnTitleClickListener(final OnTitleClickListener listener) {
        titleView.setOnClickListener(listener == null ? null : v -> listener.onTitleClick());
    }

    public void setOnRightImgActionClickListener(final OnRightImgActionClickListener listener) {
        rightImageView.setOnClickListener(listener == null ? null : v -> listener.onAction());
    }

    public void setOnRightOtherImgClickListener(final OnRightOtherImgClickListener listener) {
        rightOtherImageView.setOnClickListener(listener == null ? null : v -> listener.onAction());
    }

    public interface OnLeftActionClickListener {
        void onAction();
    }

    public interface OnRightActionClickListener {
        void onAction();
    }

    public interface OnTitleClickListener {
        void onTitleClick();
    }

    public interface OnRightImgActionClickListener {
        void onAction();
    }

    public interface OnRightOtherImgClickListener {
        void onAction();
    }
}
