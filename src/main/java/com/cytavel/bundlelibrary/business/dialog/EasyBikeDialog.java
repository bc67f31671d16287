/*
 * Builder collects the texts, listeners and flags, and create turns them into a dialog by
 * inflating easy_bike_dialog, filling or hiding each part and binding the two buttons. The
 * builder's width ratio is copied into the dialog, and show applies it to the window each time the
 * dialog is shown. A builder can be reused, but each create makes a new dialog and re-reads every
 * field as it stands at that moment.
 */
package com.cytavel.bundlelibrary.business.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavel.majia.R;

/**
 * The app's plain alert: a title, a message or a view of the caller's, and up to two buttons. A
 * button click calls its listener and then closes the dialog. The dialog takes a share of the
 * screen's width (0.8 unless the builder says otherwise).
 */
public class EasyBikeDialog extends Dialog {

    /** Buttons stacked one above the other instead of side by side. */
    public static final int STYLE_VERTICAL_BUTTONS = 2;

    /**
     * Share of the display width that show gives the window, copied from the builder by create;
     * with 0.8 on a 1080-pixel-wide display the window is 864 px wide.
     */
    private float widthRatio = 0.8f;

    public EasyBikeDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // The window's own background is replaced by a transparent one, so only the inflated
            // layout is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The cast truncates: a 1081 px display at 0.8 gives 864.8, so 864 px.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthRatio);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Sets the dialog window's width in pixels. */
    public void setWidth(int width) {
        // show calls setLayout with the ratio's width every time, so a width set here before show
        // is overwritten; set after show, it lasts until the next show.
        if (getWindow() != null) {
            android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = width;
            getWindow().setAttributes(params);
        }
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View contentView;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Both default to true; create only lets outside touches cancel when cancelable is true as
         * well.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * Defaults to 0, which puts the buttons side by side.
         */
        private int style;
        private float widthRatio = 0.8f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int resId) {
            return setTitle(context.getText(resId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getText(resId));
        }

        /**
         * The view is shown in place of the message.
         */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setView(View view) {
            return setContentView(view);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(resId), listener);
        }

        public Builder setPositiveButtonRes(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(resId, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(resId), listener);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * {@link #STYLE_VERTICAL_BUTTONS} stacks the buttons; any other style puts them side by side.
         */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setWidthRatio(float ratio) {
            this.widthRatio = ratio;
            return this;
        }

        public EasyBikeDialog create() {
            final EasyBikeDialog dialog = new EasyBikeDialog(context);
            dialog.widthRatio = widthRatio;
            // Inflated with no parent; dialog.setContentView later places the root in the window.
            View root = LayoutInflater.from(context).inflate(R.layout.easy_bike_dialog, null);
            TextView titleView = root.findViewById(R.id.easy_dialog_title);
            titleView.setText(title);
            // A null or empty title hides the title view entirely rather than leaving a blank
            // line.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            TextView messageView = root.findViewById(R.id.easy_dialog_message);
            messageView.setText(message);
            // The message is hidden when a content view is set, even if a message was given, and
            // also when the message is null or empty.
            messageView.setVisibility(contentView != null || TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            if (contentView != null) {
                ViewGroup content = root.findViewById(R.id.easy_dialog_content);
                // Android's addView throws if the view already has a parent, so one content view
                // can go into only one created dialog.
                content.addView(contentView);
            }
            LinearLayout buttons = root.findViewById(R.id.easy_dialog_buttons);
            if (style == STYLE_VERTICAL_BUTTONS) {
                buttons.setOrientation(LinearLayout.VERTICAL);
                // In vertical style each button is stretched to full width and its weight cleared,
                // so the weights meant for sharing a row no longer divide the height.
                for (int i = 0; i < buttons.getChildCount(); i++) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttons.getChildAt(i).getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.weight = 0;
                }
            }
            // Negative is bound before positive; only a null text hides a button, so an empty
            // string still shows an empty button.
            bindButton(dialog, root.findViewById(R.id.easy_dialog_negative), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            bindButton(dialog, root.findViewById(R.id.easy_dialog_positive), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            // The whole button row goes when neither button has text.
            buttons.setVisibility(positiveText == null && negativeText == null ? View.GONE : View.VISIBLE);
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            // For example setCancelable(false) with setCanceledOnTouchOutside(true) still gives
            // false here.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            return dialog;
        }

        /**
         * Same as create: each call inflates and returns a new dialog.
         */
        public EasyBikeDialog build() {
            return create();
        }

        private void bindButton(final EasyBikeDialog dialog, TextView button, CharSequence text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // A button with no text is hidden and gets no click handler.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // The listener, if any, gets the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE; the
            // dialog is dismissed after it returns, and also when no listener was given.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            });
        }
    }
}
