/*
 * Declares the alert a presenter asks its view for: title, message and both button texts, with
 * confirm and cancel callbacks and, in the second form, a dismiss callback; each callback is a
 * single-method interface nested here.
 */
package com.cytavel.bundlelibrary.business.presenter.common;

/** A view that shows a two-button alert; type 1 reuses one dialog. */
public interface CustomerAlertView {

    void showAlert(int type, CharSequence title, CharSequence message, String okText, String cancelText,
                   OnConfirmListener confirmListener, OnCancelListener cancelListener);

    void showAlert(int type, CharSequence title, CharSequence message, String okText, String cancelText,
                   OnConfirmListener confirmListener, OnCancelListener cancelListener, OnDismissListener listener);

    interface OnConfirmListener {
        void onConfirm();
    }

    interface OnCancelListener {
        void onCancel();
    }

    interface OnDismissListener {
        void onDismiss();
    }
}
