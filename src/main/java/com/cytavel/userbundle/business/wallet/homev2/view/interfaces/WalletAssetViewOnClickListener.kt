package com.cytavel.userbundle.business.wallet.homev2.view.interfaces

/** Taps on the asset card's figures and ride cards; the host decides where each goes. */
interface WalletAssetViewOnClickListener {
    fun gotoBalance()
    fun gotoLoans()
    fun gotoInsurance()
    fun gotoCoupons()
    fun gotoBounty()
    fun gotoRedEnvelope()
    fun gotoRideCards()
    fun gotoGlance()
    fun gotoBuyCard(url: String?, buttonLabel: String?, cardType: Int, groupCode: String?)
}
