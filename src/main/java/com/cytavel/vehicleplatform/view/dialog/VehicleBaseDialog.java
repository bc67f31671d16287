package com.cytavel.vehicleplatform.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.cytavel.majia.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The vehicle dialogs' base: a DialogFragment showing {@link #getContentViewId()}, as a centred
 * dialog or (when {@link #useBottomSheet()}) a bottom sheet. It is itself the DialogInterface its
 * subclasses hand to their button listeners.
 */
public abstract class VehicleBaseDialog extends DialogFragment implements DialogInterface {

    private boolean canceledOnTouchOutside = true;

    protected abstract int getContentViewId();

    protected boolean useBottomSheet() {
        return false;
    }

    @Override
    public int getTheme() {
        return R.style.AppTheme_VehicleDialog_Diy_Transparent;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = useBottomSheet() ? new BottomSheetDialog(requireContext(), getTheme()) : new Dialog(requireContext(), getTheme());
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getContentViewId(), container, false);
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    /** Makes the window this share of the screen width. */
    public void setDialogWidth(float scale) {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            int width = (int) (getResources().getDisplayMetrics().widthPixels * scale);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Shows at once, so the dialog and its window exist when this returns. */
    public void show(FragmentManager fragmentManager) {
        showNow(fragmentManager, getClass().getSimpleName());
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    @Override
    public void cancel() {
        dismiss();
    }

    protected void toast(String msg) {
        if (getContext() != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
