package com.cytavel.bundlelibrary.util;

import androidx.fragment.app.Fragment;

/**
 * Told of the fragment {@link FragmentManagementUtil} is about to show, before it is shown.
 */
public interface FragmentLoadListener {

    void preLoad(Fragment currentFragment);
}
