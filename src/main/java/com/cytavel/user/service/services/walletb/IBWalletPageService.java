package com.cytavel.user.service.services.walletb;

/** The B-side wallet page (registered by the user module; nothing calls into it yet). */
public interface IBWalletPageService {
}
