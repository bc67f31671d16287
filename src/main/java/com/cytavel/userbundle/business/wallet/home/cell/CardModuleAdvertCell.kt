package com.cytavel.userbundle.business.wallet.home.cell

/** The wallet page's advert card cell ("advert" / "wallet_card_advert"); the page builds it from its CellInfo. */
class CardModuleAdvertCell
