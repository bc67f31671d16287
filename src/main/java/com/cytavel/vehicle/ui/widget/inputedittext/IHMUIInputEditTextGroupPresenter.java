package com.cytavel.vehicle.ui.widget.inputedittext;

import android.view.View;

/** A row of single-character inputs (e.g. a code): keys typed in, the text so far, focus and the finish listener. */
public interface IHMUIInputEditTextGroupPresenter {
    void active();

    void inactive();

    void add(String key);

    void remove();

    void clearInputString();

    String getText();

    View getView();

    void setOnInputFinishedListener(OnInputFinishedListener onInputFinishedListener);
}
