/*
 * After every edit, a TextWatcher strips the spaces from the whole text and regroups the digits.
 * It writes the result back only if it differs. A flag makes the watcher ignore the change its own
 * rewrite causes. When a single space is deleted, the digit before it is removed too, since the
 * regrouping would otherwise put the space straight back. The group sizes come from the input
 * type.
 */
package com.cytavel.userbundle.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A number field that shows its digits in groups (a phone number as 3-4-4, an ID card number as
 * 6-8-4) with a space between groups; {@link #getSplitText()} gives the text without the spaces.
 * Key events are passed on to the {@link OnSplitEditKeyListener}.
 */
public class SplitNumberEditText extends AppCompatEditText {

    public interface OnSplitEditKeyListener {
        void onSplitEditKey(View v, int keyCode, KeyEvent event);
    }

    private static final int[] PHONE_GROUPS = {3, 4, 4};
    private static final int[] ID_CARD_GROUPS = {6, 8, 4};

    private OnSplitEditKeyListener splitEditKeyListener;
    /**
     * True while the watcher rewrites the text, so the callbacks this causes do nothing.
     */
    private boolean formatting;
    /**
     * Index of a space the user just deleted on its own, else -1.
     */
    private int deletedSpaceAt = -1;

    public SplitNumberEditText(Context context) {
        this(context, null);
    }

    public SplitNumberEditText(Context context, AttributeSet attrs) {
        // Uses the platform's edit text style as the default style.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SplitNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records only a single character removed with nothing inserted, and only when
                // that character was a space.
                deletedSpaceAt = !formatting && count == 1 && after == 0 && s.charAt(start) == ' ' ? start : -1;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                String text = s.toString();
                // Example: "138 1234" loses its space at 3 and reads "1381234". Dropping index 2
                // gives "131234", which regroups to "131 234". A space never stands at 0, hence >
                // 0.
                if (deletedSpaceAt > 0 && deletedSpaceAt <= text.length()) {
                    text = text.substring(0, deletedSpaceAt - 1) + text.substring(deletedSpaceAt);
                }
                deletedSpaceAt = -1;
                String plain = text.replace(" ", "");
                String split = split(plain);
                // Rewrites only on a change, so a text already grouped is left alone.
                if (!split.equals(s.toString())) {
                    formatting = true;
                    // This replace runs the watcher again; the flag makes that run return at once.
                    s.replace(0, s.length(), split);
                    formatting = false;
                }
            }
        });
        setOnKeyListener((v, keyCode, event) -> {
            if (splitEditKeyListener != null) {
                splitEditKeyListener.onSplitEditKey(v, keyCode, event);
            }
            // Returning false lets the field still handle the key itself.
            return false;
        });
    }

    private int[] groups() {
        int inputClass = getInputType() & InputType.TYPE_MASK_CLASS;
        // Phone or number input uses 3-4-4; any other input class uses 6-8-4.
        return inputClass == InputType.TYPE_CLASS_PHONE || inputClass == InputType.TYPE_CLASS_NUMBER
                ? PHONE_GROUPS : ID_CARD_GROUPS;
    }

    private String split(String plain) {
        StringBuilder out = new StringBuilder();
        int at = 0;
        for (int group : groups()) {
            // Digits that run short end the grouping early: "12345" gives "123 45".
            if (at >= plain.length()) break;
            if (at > 0) out.append(' ');
            int end = Math.min(plain.length(), at + group);
            out.append(plain, at, end);
            at = end;
        }
        // Digits beyond the last group are appended with no space: 13 digits with 3-4-4 give "123
        // 4567 890123".
        if (at < plain.length()) out.append(plain.substring(at));
        return out.toString();
    }

    /** The text without the group spaces. */
    public String getSplitText() {
        Editable text = getText();
        // Null when the field has no text.
        return text == null ? null : text.toString().replace(" ", "");
    }

    public void setOnSplitEditKeyListener(OnSplitEditKeyListener listener) {
        this.splitEditKeyListener = listener;
    }
}
