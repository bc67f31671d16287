package com.cytavel.ebike.vvm.vmcommon;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

/**
 * The host a UI response is bound to: toasts, loading, its activity or fragment, login state and
 * lifecycle.
 */
public interface BaseViewModelInterface {
    void showToast(String msg);

    void showLoading(String msg);

    void hideLoading();

    FragmentActivity getHostActivity();

    default FragmentActivity getActivity2() {
        return getHostActivity();
    }

    Fragment getFragment();

    boolean isLoggedIn();

    LifecycleOwner getLifecycleOwner();
}
