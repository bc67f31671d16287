package com.cytavel.userbundle.remote.service.walletpage

import com.cytavel.user.service.services.wallet.IWalletPageService

/** The user module's IWalletPageService: the interface declares no calls. */
class WalletPageServiceImpl : IWalletPageService
