/*
 * Declares the two methods every provider must supply, bindContainers and findViewByTag, and gives
 * defaults for the rest. The get… methods hand straight on to the create… hooks, which return null
 * unless overridden, while getTitleView joins the top and title hooks into one view. layoutViews
 * runs after the views are placed and by default only calls applyLayoutPadding, which does nothing
 * unless overridden. ButtonParams is a mutable holder for one button, with several accessor names
 * over the same type and listener fields.
 */
package com.cytavel.ui.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cytavel.majia.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * What an {@link HMUIAlertDialog} shows: it asks its provider for the title, content, buttons and
 * close button, puts them in its containers, then lets the provider lay them out. Providers of the
 * first generation answer the get… methods; those of the second (v2) answer the create… methods,
 * which the get… methods fall back to.
 */
public interface IDialogContentProvider {

    /**
     * Abstract, like findViewByTag, so each provider must implement it.
     */
    void bindContainers(Context context, HMUIAlertDialog dialog, RelativeLayout rootView,
                        FrameLayout topContainer, FrameLayout contentContainer, FrameLayout bottomContainer);

    <T extends View> T findViewByTag(String tag);

    /** The top view and the title, one above the other. */
    default View getTitleView(Context context) {
        View top = createTopView(context);
        View title = createTitleView(context);
        // If either part is missing the other is returned alone, and null when both are missing; a
        // title with no top view comes back unwrapped.
        if (top == null || title == null) {
            return top != null ? top : title;
        }
        // A vertical wrapper is built only when both parts exist, and top is added first so it
        // sits above the title.
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(top);
        column.addView(title);
        return column;
    }

    /**
     * Passes straight through, so a provider that overrides only createContentView still answers
     * here, and one that overrides neither answers null.
     */
    default View getContentView(Context context) {
        return createContentView(context);
    }

    default View getButtonsView(Context context) {
        return createButtonGroup(context);
    }

    default View getCloseButton(Context context) {
        return createCloseButton(context);
    }

    /**
     * Called once the views are in place; bottomView is the close button.
     */
    default void layoutViews(Context context, RelativeLayout rootView, View topView, View contentView,
                             View buttonsView, View bottomView) {
        // bottomView, the close button, takes no part in the default padding, and topView is given
        // for both the topView and titleView parameters.
        applyLayoutPadding(context, rootView, topView, topView, contentView, buttonsView);
    }

    /**
     * A null from any create… hook means that part is absent.
     */
    default View createTopView(Context context) {
        return null;
    }

    default View createTitleView(Context context) {
        return null;
    }

    default View createContentView(Context context) {
        return null;
    }

    default View createButtonGroup(Context context) {
        return null;
    }

    default View createCloseButton(Context context) {
        return null;
    }

    /**
     * Empty by default, so no padding is applied unless a provider overrides this.
     */
    default void applyLayoutPadding(Context context, RelativeLayout rootView, View topView, View titleView,
                                    View contentView, View buttonGroup) {
    }

    /**
     * One button of a dialog: its text, type (0 filled, 1 outlined), look, and the listener its
     * click goes to. Unless auto-dismiss is turned off, a click also closes the dialog.
     */
    class ButtonParams {

        private CharSequence text;
        /**
         * Defaults to 0, the filled type, which matches the default fill background and white text
         * below; setting type 1 does not change backgroundRes or textColorRes, so those must be
         * set separately.
         */
        private int type;
        /**
         * Plain numbers: 16 is read as sp and the 44 below as dp.
         */
        private int textSize = 16;
        private int height = 44;
        private int backgroundRes = R.drawable.hmui_button_fill_bg;
        private int textColorRes = R.color.hmui_config_color_white;
        private boolean bold;
        private boolean autoDismiss = true;
        private boolean cancelable = true;
        /**
         * Stays 0 unless set.
         */
        private int id;
        private View.OnClickListener listener;

        public CharSequence getText() {
            return text;
        }

        public void setText(CharSequence text) {
            this.text = text;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * getStyle, setStyle and setButtonStyle all read or write the same type field.
         */
        public int getStyle() {
            return type;
        }

        public void setStyle(int style) {
            setType(style);
        }

        public void setButtonStyle(int style) {
            setType(style);
        }

        /** In sp. */
        public int getTextSize() {
            return textSize;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        /** In dp. */
        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getBackgroundRes() {
            return backgroundRes;
        }

        public void setBackgroundRes(int backgroundRes) {
            this.backgroundRes = backgroundRes;
        }

        public int getTextColorRes() {
            return textColorRes;
        }

        public void setTextColorRes(int textColorRes) {
            this.textColorRes = textColorRes;
        }

        public boolean isBold() {
            return bold;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        public boolean isAutoDismiss() {
            return autoDismiss;
        }

        public void setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public View.OnClickListener getListener() {
            return listener;
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        /**
         * Every listener getter and setter here shares the one listener field, so whichever setter
         * runs last wins.
         */
        public View.OnClickListener getOnClickListener() {
            return listener;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            setListener(listener);
        }

        public void setClickListener(View.OnClickListener listener) {
            setListener(listener);
        }

        public void setOnButtonClickListener(View.OnClickListener listener) {
            setListener(listener);
        }

        public View.OnClickListener getHandler() {
            return listener;
        }

        public void setHandler(View.OnClickListener listener) {
            setListener(listener);
        }

        public Function1<View, Unit> getOnclickListener() {
            // Captures the listener held at this moment, so the returned function keeps calling it
            // even if the listener is replaced later; returns null when no listener is set.
            View.OnClickListener current = listener;
            return current == null ? null : view -> {
                current.onClick(view);
                return Unit.INSTANCE;
            };
        }

        public void setOnclickListener(Function1<View, Unit> onClick) {
            // A null function clears the listener; otherwise the Kotlin function is wrapped as an
            // OnClickListener through a method reference.
            setListener(onClick == null ? null : onClick::invoke);
        }
    }
}
