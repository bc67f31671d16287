package com.cytavel.vehicle.ui.widget.inputedittext;

/** Told the whole input once every box of an HMUIInputEditTextGroup is filled. */
public interface OnInputFinishedListener {
    void onInputFinished(String input);
}
