/*
 * A fragment's lifecycle drives three things here: the presenter's callbacks, a single show/hide
 * state, and one loading dialog. fragmentShown keeps the last state reported, so onResume, onPause
 * and onHiddenChanged can all report without sending the same state twice. isDestroy gates the
 * loading dialog and toasts, which need mActivity. A presenter must be set before onViewCreated to
 * receive onCreate, and it is dropped at onDestroy.
 */
package com.cytavel.bundlelibrary.business.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView;
import com.cytavel.bundlelibrary.business.presenter.common.LoadingMessageView;
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView;
import com.cytavel.bundlelibrary.business.presenter.common.MessageView;
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter;
import com.cytavel.ui.app.dialog.HMUILoadingDialog;

/**
 * Base of the app's fragments: inflates {@link #getContentViewId()}, hands the view to
 * {@link #initView} once it is created, passes the lifecycle on to the presenter set with
 * {@link #setPresenter}, and reports {@link #onFragmentShow()} / {@link #onFragmentHide()} when the
 * fragment comes into or leaves sight (resume/pause while not hidden, and show/hide).
 */
public abstract class BaseFragment extends Fragment
        implements ErrorMessageView, LoadingMessageView, LoadingView, MessageView {

    /**
     * Set only when the attached context is a FragmentActivity; if it stays null, isDestroy is
     * true and no loading dialog or toast is shown.
     */
    protected FragmentActivity mActivity;
    private BasePresenter presenter;
    private HMUILoadingDialog loadingDialog;
    private boolean destroyed;
    /**
     * Last visibility reported; it starts false, so the first resume while not hidden reports
     * onFragmentShow.
     */
    private boolean fragmentShown;

    public abstract int getContentViewId();

    public abstract void initView(View rootView, Bundle savedInstanceState);

    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * destroyed is set in onDestroy and never cleared; a finishing activity counts as destroyed
     * before that.
     */
    public boolean isDestroy() {
        return destroyed || mActivity == null || mActivity.isFinishing();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            mActivity = (FragmentActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layoutId = getContentViewId();
        // A layout id of 0 or less gives no view; with no view Android does not call
        // onViewCreated, so initView and presenter.onCreate do not run.
        return layoutId > 0 ? inflater.inflate(layoutId, container, false) : null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are set up before the presenter starts; a presenter set after this point never
        // gets onCreate.
        initView(view, savedInstanceState);
        if (presenter != null) {
            presenter.onCreate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
        // A fragment resumed while hidden reports nothing here; onHiddenChanged reports it once it
        // is shown.
        if (!isHidden()) {
            dispatchShown(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
        // Sent even when already hidden; dispatchShown drops it, so onFragmentHide comes once.
        dispatchShown(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show/hide while paused is not reported; the next onResume reports the visible state if
        // the fragment is not hidden.
        if (isResumed()) {
            dispatchShown(!hidden);
        }
    }

    private void dispatchShown(boolean shown) {
        // Example: resume gives show, hide gives hide, then pause sends hide again and is ignored
        // here.
        if (fragmentShown == shown) {
            return;
        }
        fragmentShown = shown;
        if (shown) {
            onFragmentShow();
        } else {
            onFragmentHide();
        }
    }

    protected void onFragmentShow() {
    }

    protected void onFragmentHide() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // A loading dialog does not outlive the fragment being stopped.
        hideLoading();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (presenter != null) {
            presenter.onDestroy();
            // Cleared so later callbacks such as onLowMemory no longer reach the destroyed
            // presenter.
            presenter = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (presenter != null) {
            presenter.onLowMemory();
        }
    }

    @Override
    public void showLoading() {
        showLoading("");
    }

    /**
     * A dialog already showing stays as it is.
     */
    @Override
    public void showLoading(String message) {
        if (isDestroy() || (loadingDialog != null && loadingDialog.isShowing())) {
            return;
        }
        HMUILoadingDialog.Builder builder = new HMUILoadingDialog.Builder(mActivity);
        // An empty message leaves the builder's default tip text.
        if (!TextUtils.isEmpty(message)) {
            builder.setTipWord(message);
        }
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showLoading builds a fresh
        // one.
        loadingDialog = null;
    }

    @Override
    public void showError(String errorMessage) {
        showMessage(errorMessage);
    }

    @Override
    public void showMessage(String message) {
        // Empty messages are dropped; since showError comes here, errors are also shown as short
        // toasts.
        if (isDestroy() || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }
}
