/*
 * Keeps at most one showing LoadingDialog per instance: it is created on the first showLoading,
 * its text is updated on later calls, and it is dropped on dismissLoading.
 */
package com.cytavel.bundlelibrary.util;

import android.content.Context;

import com.cytavel.bundlelibrary.business.view.LoadingDialog;
import com.cytavel.majia.R;

public class LoadingUtil {

    private Context context;

    private LoadingDialog loadingDialog;

    public LoadingUtil(Context context) {
        this.context = context;
    }

    public void showLoading() {
        showLoading(context.getString(R.string.loading_msg));
    }

    public void showLoading(String message) {
        // A dialog that exists but is no longer showing is replaced by a new one; setMessage runs
        // before init and show.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setMessage(message);
            loadingDialog.init();
            loadingDialog.show();
        } else {
            loadingDialog.setMessage(message);
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Cleared so that the next showLoading builds a fresh dialog; the method does nothing
            // when no dialog is showing.
            loadingDialog = null;
        }
    }

}
