package com.cytavel.userbundle.remote.service.walletpage

import com.cytavel.platform.butcherknife.framework.CellInfo
import com.cytavel.user.service.services.wallet.IWalletPageService

/** The user module's IWalletPageService: the wallet page's added cells, by type and key, kept for the process. */
class WalletPageServiceImpl : IWalletPageService {
    override fun addCell(type: String, key: String, cellInfo: CellInfo) {
        synchronized(cells) { cells.getOrPut(type) { LinkedHashMap() }[key] = cellInfo }
    }

    companion object {
        @JvmField
        val cells = HashMap<String, MutableMap<String, CellInfo>>()
    }
}
