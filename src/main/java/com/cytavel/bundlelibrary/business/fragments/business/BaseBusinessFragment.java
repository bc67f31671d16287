package com.cytavel.bundlelibrary.business.fragments.business;

import com.cytavel.bundlelibrary.business.fragments.BaseFragment;

/**
 * A business's page fragment in a host activity: a {@link BaseFragment} the host's initMapFragment hook
 * sees ({@link IBusinessFragment}), with the business's own search entry.
 */
public abstract class BaseBusinessFragment extends BaseFragment implements IBusinessFragment {

    /** Opens this business's search (the host's search button). */
    public abstract void openBusinessSearch();
}
