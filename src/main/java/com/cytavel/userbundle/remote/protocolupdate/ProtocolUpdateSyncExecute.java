/*
 * Runs as a synchronous executor step that shows a protocol update dialog while the stored
 * has_show flag in the "sp_user_protocol" preferences is unset. The dialog text, link, guid and
 * start time all come from that same preference file, and the dialog is queued through
 * DialogPriorityShowUtil. The read link opens the protocol URL, disagree only shows a toast, and
 * agree posts a confirm request. When that request succeeds, the flag is saved and the dialog is
 * dismissed, so later runs skip it. After queuing the dialog, the step may start the home module
 * action.
 */
package com.cytavel.userbundle.remote.protocolupdate;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.cytavel.atlas.utils.DoubleTapCheck;
import com.cytavel.bundlelibrary.support.dialogpriority.DialogPriorityShowUtil;
import com.cytavel.bundlelibrary.util.WebUtils;
import com.cytavel.majia.R;
import com.cytavel.networking.http.core.callback.ApiObserver;
import com.cytavel.publicbundle.sp.SPHandle;
import com.cytavel.transactorlibrary.BaseSynExecute;
import com.cytavel.transactorlibrary.modulebridge.kernal.ModuleManager;
import com.cytavel.ui.app.dialog.HMUIAlertDialog;
import com.cytavel.ui.app.dialog.HMUIDialogHelper;
import com.cytavel.ui.app.dialog.IDialogContentProvider;
import com.cytavel.ui.widget.HMUIToast;
import com.cytavel.userbundle.business.userprotocol.ProtocolService;
import com.cytavel.userbundle.business.userprotocol.model.api.ProtocolConfirmAction;
import com.cytavel.userbundle.net.UserNetClient;

import io.reactivex.android.schedulers.AndroidSchedulers;

@Deprecated
public class ProtocolUpdateSyncExecute extends BaseSynExecute {
    /**
     * Bundle key read in b; when it is absent the value defaults to true, so the home module
     * starts unless the caller passes false.
     */
    public static final String TO_HOME_KEY = "to_home";

    /**
     * Holds the most recently built dialog. The confirm success handler dismisses it through this
     * field, which each showProtocolDialog call overwrites.
     */
    HMUIAlertDialog dialog;

    public ProtocolUpdateSyncExecute(String name) {
        super(name);
    }

    private void showProtocolDialog(final Context context, String describe, final String url, final String guid, final String startTime, String name) {
        HMUIDialogHelper.Builder05 builder = new HMUIDialogHelper.Builder05(context);
        HMUIDialogHelper.Builder05 builder1 = builder
                .b(describe)
                .a(context.getString(R.string.app_user_protocol_title))
                .a(context.getString(R.string.app_user_protocol_read), name, new View.OnClickListener() {
                    // Each listener keeps its own DoubleTapCheck, so the check's state is separate
                    // for the read, disagree and agree buttons.
                    private final DoubleTapCheck readTapCheck = new DoubleTapCheck();

                    @Override
                    public void onClick(View v) {
                        if (!readTapCheck.a()) {
                            return;
                        }
                        WebUtils.c(context,url);
                    }
                });

        IDialogContentProvider.ButtonParams Btn0 = new IDialogContentProvider.ButtonParams();
        Btn0.a(context.getString(R.string.app_user_protocol_disagree));
        Btn0.a(1);
        Btn0.a(false);
        Btn0.a(new View.OnClickListener() {
            private final DoubleTapCheck disagreeTapCheck = new DoubleTapCheck();

            @Override
            public void onClick(View v) {
                if (!disagreeTapCheck.a()) {
                    return;
                }
                // This listener only shows a toast; it neither records a choice nor dismisses the
                // dialog itself.
                HMUIToast.toast(context,context.getString(R.string.app_user_protocol_disagree_toast));

            }
        });
        IDialogContentProvider.ButtonParams Btn1 = new IDialogContentProvider.ButtonParams();
        Btn1.a(context.getString(R.string.app_user_protocol_agree));
        Btn1.a(0);
        Btn1.a(new View.OnClickListener() {
            private final DoubleTapCheck agreeTapCheck = new DoubleTapCheck();

            @Override
            public void onClick(View v) {
                if (!agreeTapCheck.a()) {
                    return;
                }
                // This listener does not dismiss the dialog; that happens only in the request's
                // success handler.
                submitProtocolConfirm(guid, startTime, context);
            }
        });
        builder1.a(Btn0);
        builder1.a(Btn1);


        dialog = builder1.a();
        // With both flags off, neither the back key nor a touch outside closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Qualified with the outer class because the listener's parameter is also named
                // dialog.
                DialogPriorityShowUtil.a(ProtocolUpdateSyncExecute.this.dialog);
            }
        });
        DialogPriorityShowUtil.a(context,2500,dialog);
    }

    private void submitProtocolConfirm(String guid, String startTime, final Context context) {
        ProtocolConfirmAction action = new ProtocolConfirmAction(guid, startTime);
        UserNetClient.a
                .a(ProtocolService.class)
                .a(action)
                .a(AndroidSchedulers.a())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onApiSuccess(Object data) {
                        super.onApiSuccess(data);
                        SPHandle.a(context, "sp_user_protocol").a("sp_user_protocol_has_show", true);
                        // The checks skip dismiss when the field is unset or the dialog is not
                        // currently on screen.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public Bundle b(Context context, String address, Bundle bundle) {
        SPHandle instance = SPHandle.a(context, "sp_user_protocol");
        // The body runs only while instance.c reports false for the has_show key. That same key is
        // set to true once the confirm request succeeds.
        if (!instance.c("sp_user_protocol_has_show")) {
            // Keys that were never saved come back as empty strings and are passed to the dialog
            // unchanged.
            String describe = instance.b("sp_user_protocol_describe", "");
            String url = instance.b("sp_user_protocol_url", "");
            String guid = instance.b("sp_user_protocol_guid", "");
            String startTime = instance.b("sp_user_protocol_start_time", "");
            String name = instance.b("sp_user_protocol_name", "");
            showProtocolDialog(context, describe, url, guid, startTime, name);
            boolean toHome = bundle.getBoolean(TO_HOME_KEY, true);
            if (toHome) {
                // The home module starts right after the dialog is queued, without waiting for the
                // user's answer.
                ModuleManager.start(context, "module.action.app.home");
            }
        }
        return null;
    }
}
