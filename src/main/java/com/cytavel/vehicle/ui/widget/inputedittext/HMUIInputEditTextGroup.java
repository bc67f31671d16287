/*
 * Collects a four-character code through four single-character EditText boxes, and only one box is
 * focusable at a time. Text typed into the active box is appended to mInputString by add, and the
 * new length picks the next box to enable. A delete key press goes to remove, which clears the box
 * matching the current length and steps back one box. Every box's state is driven by that one
 * buffer, so the boxes and the buffer must always change together. When the fourth box receives
 * text and the buffer holds four characters, the registered OnInputFinishedListener gets the whole
 * string.
 */
package com.cytavel.vehicle.ui.widget.inputedittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cytavel.majia.R;
import com.cytavel.ui.model.entity.TypefacesType;
import com.cytavel.ui.util.HMUITypefacesTool;

public class HMUIInputEditTextGroup extends LinearLayout implements IHMUIInputEditTextGroupPresenter {

    private Context context;

    /**
     * Characters entered so far. Its length is also the index of the box that should be active,
     * and the fourth box stays active once four characters are held.
     */
    private StringBuilder mInputString;

    private EditText firstEt;

    private EditText secondEt;

    private EditText thirdEt;

    private EditText forthEt;

    private OnInputFinishedListener onInputFinishedListener;

    public HMUIInputEditTextGroup(Context context) {
        super(context);
        init(context, null);
    }

    public HMUIInputEditTextGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HMUIInputEditTextGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Takes a box out of touch and focus handling and drops any focus it already holds.
     */
    private void editInvalid(EditText editText) {
        editText.setClickable(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.clearFocus();
    }

    /**
     * Re-enables a box and moves focus into it. Focusability must be restored before requestFocus,
     * because a view that is not focusable refuses focus.
     */
    private void editValid(EditText editText) {
        editText.setClickable(true);
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
        editText.requestFocus();
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The layout is inflated without a parent and then attached below with MATCH_PARENT in
        // both directions, so it fills this LinearLayout.
        View view = View.inflate(context, R.layout.hmui_view_input_edit_group_with_shadow, null);
        firstEt = view.findViewById(R.id.first_et);
        secondEt = view.findViewById(R.id.second_et);
        thirdEt = view.findViewById(R.id.third_et);
        forthEt = view.findViewById(R.id.forth_et);

        firstEt.setTypeface(HMUITypefacesTool.getTypeface(context, TypefacesType.DIN_ALTERNATE));
        secondEt.setTypeface(HMUITypefacesTool.getTypeface(context, TypefacesType.DIN_ALTERNATE));
        thirdEt.setTypeface(HMUITypefacesTool.getTypeface(context, TypefacesType.DIN_ALTERNATE));
        forthEt.setTypeface(HMUITypefacesTool.getTypeface(context, TypefacesType.DIN_ALTERNATE));

        mInputString = new StringBuilder();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initEvent();
    }

    private void initEvent() {
        // Each box gets its own listener instance, but all of them call the shared remove. Which
        // box the delete key came from therefore does not matter; only the buffer length does.
        firstEt.setOnKeyListener(new MyKeyListener());
        secondEt.setOnKeyListener(new MyKeyListener());
        thirdEt.setOnKeyListener(new MyKeyListener());
        forthEt.setOnKeyListener(new MyKeyListener());

        // The first three boxes share one behaviour: any non-empty text is passed to add. The
        // fourth box is wired separately below because it also reports completion.
        firstEt.addTextChangedListener(new MyTextTextWatcher());
        secondEt.addTextChangedListener(new MyTextTextWatcher());
        thirdEt.addTextChangedListener(new MyTextTextWatcher());

        forthEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, as set by remove or clearInputString, is skipped, so clearing a box
                // never appends anything.
                if (!TextUtils.isEmpty(s.toString())) {
                    add(s.toString());
                }

                // The listener fires only when the buffer holds exactly four characters after this
                // change and the fourth box is non-empty. Clearing the fourth box on delete
                // therefore does not report the code again.
                if (onInputFinishedListener != null && mInputString != null
                        && mInputString.toString().length() == 4) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        onInputFinishedListener.onInputFinished(mInputString.toString());
                    }
                }
            }
        });
    }

    @Override
    public void active() {
        // Resets focus to the first box only. The buffer is left as it is, so clearInputString is
        // the call that also empties it.
        editValid(firstEt);
        editInvalid(secondEt);
        editInvalid(thirdEt);
        editInvalid(forthEt);

        // Shows the soft keyboard with SHOW_FORCED after focus is moved to the first box.
        InputMethodManager imm =
                (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(firstEt, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void add(String key) {
        // The whole text of the box that changed is appended. Example: with "12" held, typing 3 in
        // the third box makes the length 3, which disables the first three boxes and enables the
        // fourth.
        if (mInputString != null && mInputString.length() < 5) {
            mInputString.append(key);

            if (mInputString.length() == 1) {
                editInvalid(firstEt);
                editValid(secondEt);
                editInvalid(thirdEt);
                editInvalid(forthEt);

            } else if (mInputString.length() == 2) {
                editInvalid(firstEt);
                editInvalid(secondEt);
                editValid(thirdEt);
                editInvalid(forthEt);

            } else if (mInputString.length() == 3) {
                editInvalid(firstEt);
                editInvalid(secondEt);
                editInvalid(thirdEt);
                editValid(forthEt);

            } else if (mInputString.length() == 4) {
                editInvalid(firstEt);
                editInvalid(secondEt);
                editInvalid(thirdEt);
                editValid(forthEt);
            }
        }
    }

    @Override
    public void clearInputString() {
        // The buffer is emptied before the boxes are cleared. Each setText("") triggers the text
        // watchers, which ignore empty text, so no character is added back.
        mInputString.setLength(0);

        firstEt.setText("");
        secondEt.setText("");
        thirdEt.setText("");
        forthEt.setText("");

        editValid(firstEt);
        editInvalid(secondEt);
        editInvalid(thirdEt);
        editInvalid(forthEt);
    }

    @Override
    public String getText() {
        // Returns a new String built from the buffer, so later input does not change a value
        // already returned.
        return mInputString == null ? null : mInputString.toString();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void inactive() {
        // Hides the keyboard by this view's window token, so it works whichever box has focus. The
        // buffer and the box states are not touched.
        InputMethodManager imm =
                (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void remove() {
        // Nothing happens on an empty buffer. The box cleared is the one holding the last
        // character, and it becomes the active box again. Example: with "12" held and the third
        // box focused, delete clears the second box and enables it, then the last character is
        // dropped to leave "1".
        if (mInputString != null && mInputString.length() > 0) {
            if (mInputString.length() == 1) {
                firstEt.setText("");
                editValid(firstEt);
                editInvalid(secondEt);
                editInvalid(thirdEt);
                editInvalid(forthEt);

            } else if (mInputString.length() == 2) {
                secondEt.setText("");
                editInvalid(firstEt);
                editValid(secondEt);
                editInvalid(thirdEt);
                editInvalid(forthEt);

            } else if (mInputString.length() == 3) {
                thirdEt.setText("");
                editInvalid(firstEt);
                editInvalid(secondEt);
                editValid(thirdEt);
                editInvalid(forthEt);

            } else if (mInputString.length() == 4) {
                forthEt.setText("");
                editInvalid(firstEt);
                editInvalid(secondEt);
                editInvalid(thirdEt);
                editValid(forthEt);
            }
            // The character is dropped only after the boxes are updated, because the branches
            // above pick the box by the length before deletion.
            mInputString.deleteCharAt(mInputString.length() - 1);
        }
    }

    /**
     * 监听删除事件
     */
    class MyKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN of KEYCODE_DEL is handled, and it is consumed by returning true, so
            // the EditText's own deletion does not run. Other keys fall through to normal
            // handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    remove();
                    return true;
                }
            }
            return false;
        }
    }

    class MyTextTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString())) {
                add(s.toString());
            }
        }
    }

    /**
     * 监听输入
     */
    @Override
    public void setOnInputFinishedListener(OnInputFinishedListener onInputFinishedListener) {
        // A single listener is held. Setting another replaces it, and null turns off completion
        // reporting.
        this.onInputFinishedListener = onInputFinishedListener;
    }
}
