package com.cytavel.user.service.services.wallet;

/** The wallet page, to which bundles add cards. */
public interface IWalletPageService {
}
