package com.cytavel.bundlelibrary.util;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows fragments in a container: one per tag, made on first use and shown again later, with the
 * container's other fragments hidden when asked.
 */
public class FragmentManagementUtil {

    private FragmentManagementUtil() {
    }

    /**
     * Shows the fragment tagged {@code tag} in the container, making it from {@code fragmentClass}
     * (with {@code args}) when the manager has none yet.
     *
     * @param hideOthers     hide the container's other fragments
     * @param allowStateLoss commit even after the host saved its state
     * @return the fragment shown
     */
    public static Fragment showFragment(Context context, FragmentManager fragmentManager, int containerId,
                                        Class<? extends Fragment> fragmentClass, String tag, Bundle args,
                                        boolean hideOthers, boolean allowStateLoss, FragmentLoadListener listener) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        boolean isNew = fragment == null;
        if (isNew) {
            fragment = fragmentManager.getFragmentFactory()
                    .instantiate(context.getClassLoader(), fragmentClass.getName());
            if (args != null) {
                fragment.setArguments(args);
            }
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (hideOthers) {
            hideOthers(fragmentManager, transaction, containerId, fragment);
        }
        if (listener != null) {
            listener.preLoad(fragment);
        }
        if (isNew) {
            transaction.add(containerId, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        commit(transaction, allowStateLoss);
        return fragment;
    }

    /**
     * Puts the given fragment in the container, replacing what is there when {@code isReplace},
     * else adding it (hiding the others when asked). Animations of -1 (or 0) mean none.
     */
    /** Commits allowing state loss. */
    public static Fragment showFragment(Context context, FragmentManager fragmentManager, int containerId,
                                        Class<? extends Fragment> fragmentClass, String tag, Bundle args,
                                        boolean hideOthers, FragmentLoadListener listener) {
        return showFragment(context, fragmentManager, containerId, fragmentClass, tag, args, hideOthers, true, listener);
    }

    public static void loadFragment(Context context, FragmentManager fragmentManager, int containerId,
                                    Fragment fragment, String tag, Bundle args, boolean hideOthers,
                                    boolean allowStateLoss, boolean isReplace, int enterAnim, int exitAnim,
                                    FragmentLoadListener listener) {
        if (fragment == null) {
            return;
        }
        if (args != null && !fragment.isAdded()) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (enterAnim > 0 || exitAnim > 0) {
            transaction.setCustomAnimations(Math.max(enterAnim, 0), Math.max(exitAnim, 0));
        }
        if (listener != null) {
            listener.preLoad(fragment);
        }
        if (isReplace) {
            transaction.replace(containerId, fragment, tag);
        } else {
            if (hideOthers) {
                hideOthers(fragmentManager, transaction, containerId, fragment);
            }
            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(containerId, fragment, tag);
            }
        }
        commit(transaction, allowStateLoss);
    }

    private static void hideOthers(FragmentManager fragmentManager, FragmentTransaction transaction,
                                   int containerId, Fragment keep) {
        for (Fragment other : fragmentManager.getFragments()) {
            if (other != keep && other.getId() == containerId && !other.isHidden()) {
                transaction.hide(other);
            }
        }
    }

    private static void commit(FragmentTransaction transaction, boolean allowStateLoss) {
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }
}
