package com.cytavel.user.service.services.wallet;

import com.cytavel.platform.butcherknife.framework.CellInfo;

/** The wallet page, to which bundles add cards. */
public interface IWalletPageService {

    /** Adds a card cell of the given type to the wallet page under its key. */
    void addCell(String type, String key, CellInfo cellInfo);
}
