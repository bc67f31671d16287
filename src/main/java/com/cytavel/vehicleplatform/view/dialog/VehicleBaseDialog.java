package com.cytavel.vehicleplatform.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.cytavel.majia.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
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

    /** Aligns the window, e.g. Gravity.BOTTOM. */
    public void setDialogGravity(int gravity) {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(gravity);
        }
    }

    public void setDialogBottom() {
        setDialogGravity(Gravity.BOTTOM);
    }

    /** The bottom sheet's behaviour (null when not shown as a bottom sheet). */
    @Nullable
    private BottomSheetBehavior<?> bottomSheetBehavior() {
        View content = getView();
        if (!useBottomSheet() || content == null || !(content.getParent() instanceof FrameLayout)) {
            return null;
        }
        ViewGroup.LayoutParams params = ((FrameLayout) content.getParent()).getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            return null;
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        return behavior instanceof BottomSheetBehavior ? (BottomSheetBehavior<?>) behavior : null;
    }

    public void setBottomSheetPeekHeight(int height) {
        BottomSheetBehavior<?> behavior = bottomSheetBehavior();
        if (behavior != null) {
            behavior.setPeekHeight(height);
        }
    }

    /** Keeps the sheet expanded when dragged, so only a touch outside (or back) closes it. */
    public void setBottomSheetTouchCancelable() {
        final BottomSheetBehavior<?> behavior = bottomSheetBehavior();
        if (behavior == null) {
            return;
        }
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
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
