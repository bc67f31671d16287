package com.cytavel.userbundle.remote.service.walletpage

import com.cytavel.user.service.services.walletb.IBWalletPageService

/** The user module's B-side wallet page (nothing calls into it yet). */
class BWalletPageServiceImpl : IBWalletPageService
