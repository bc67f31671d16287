/*
 * Builds the wallet page on the lego engine. initView first starts a preload under the page key,
 * then builds and starts a Lego on the page's lego view, with a provider that turns each module
 * key into a card. The started Lego is kept so that onDestroyView can destroy it together with the
 * view.
 */
package com.cytavel.userbundle.business.wallet.home.b

import android.os.Bundle
import android.view.View
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.core.IModuleProvider
import com.cytavel.library.lego.engine.Lego
import com.cytavel.library.lego.protocol.ICard
import com.cytavel.library.lego.provider.cardprovider.CardProvider
import com.cytavel.majia.R
import com.cytavel.userbundle.business.wallet.home.b.card.WalletCouponCard as WalletCouponListCard
import com.cytavel.userbundle.business.wallet.homev2.card.WalletAssetCard
import com.cytavel.userbundle.business.wallet.homev2.card.WalletAssetDSLCard
import com.cytavel.userbundle.business.wallet.homev2.card.WalletCouponCard
import com.cytavel.userbundle.business.wallet.homev2.card.WalletDslBankWealCard
import com.cytavel.userbundle.business.wallet.homev2.card.WalletDslBannerAdsCard
import com.cytavel.userbundle.business.wallet.homev2.card.WalletDslPointCard
import com.cytavel.userbundle.business.wallet.homev2.card.WalletDslTopMarketCard
import com.cytavel.userbundle.business.wallet.homev2.card.WalletHeaderCard
import com.cytavel.userbundle.business.wallet.homev2.card.WalletTopEnterCard
import com.cytavel.userbundle.business.wallet.homev2.services.WalletDSLPreloadProvider
import com.cytavel.userbundle.business.wallet.homev2.services.WalletDslDataProvider

/**
 * The wallet tab: the WALLET_V3 lego page. Its modules come from the gateway (WalletDslDataProvider),
 * the asset module's DSL is preloaded from the page cache first; the bank offers, banner ads, points, top
 * market, coupon, header, native asset and top-entry modules (the coupon ad banner, and the user's coupon list under "coupon") are this page's cards; other modules are the cards registered under their key.
 */
class WalletFragment : BaseFragment() {
    /**
     * Null until initView runs. It is readable from outside but only set here, and after
     * onDestroyView it still refers to the destroyed engine.
     */
    var lego: Lego? = null
        private set

    override fun getContentViewId(): Int = R.layout.user_fragment_wallet

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        val context = rootView.context
        // Started before the engine is built, with the same PAGE_KEY, so the preload is already
        // under way when the data provider is created.
        WalletDSLPreloadProvider.preloadWalletData(PAGE_KEY, context)
        // The lego view must exist in user_fragment_wallet. The object returned by build is
        // started, and start's result is what gets kept.
        lego = Lego.Builder(rootView.findViewById(R.id.walletLegoView))
            .setPageKey(PAGE_KEY)
            .setModuleProvider(WalletCardProvider())
            .setDataProvider(WalletDslDataProvider(context))
            .build()
            .start()
    }

    override fun onDestroyView() {
        // The engine is destroyed before super, while the view still exists. A later initView
        // builds a new engine.
        lego?.destroy()
        super.onDestroyView()
    }

    /**
     * A new provider is made for each Lego. Keys not matched here fall to the shared CardProvider,
     * whose nullable result is passed on as is.
     */
    private class WalletCardProvider : IModuleProvider<ICard> {
        private val registered = CardProvider()

        /**
         * A null module or null key matches no branch and goes to the fallback. Each call makes a
         * new card. Branches are checked in order, so if COUPON_TYPE ever equals a key above, the
         * earlier branch wins.
         */
        override fun provide(moduleEntity: ModuleEntity?): ICard? = when (moduleEntity?.moduleKey) {
            ASSET_KEY -> WalletAssetDSLCard()
            BANK_WEAL_KEY -> WalletDslBankWealCard()
            BANNER_ADS_KEY -> WalletDslBannerAdsCard()
            POINT_KEY -> WalletDslPointCard()
            COUPON_KEY -> WalletCouponCard()
            TOP_MARKET_KEY -> WalletDslTopMarketCard()
            HEADER_KEY -> WalletHeaderCard()
            NATIVE_ASSET_KEY -> WalletAssetCard()
            TOP_ENTER_KEY -> WalletTopEnterCard()
            // The aliased card of the older package is matched by its own type constant, not by a
            // key in this companion.
            WalletCouponListCard.COUPON_TYPE -> WalletCouponListCard()
            else -> registered.provide(moduleEntity)
        }
    }

    /**
     * Module keys as the page data names them. ASSET_KEY and NATIVE_ASSET_KEY differ: one maps to
     * the DSL asset card and the other to the native one.
     */
    companion object {
        const val PAGE_KEY = "WALLET_V3"
        const val ASSET_KEY = "wallet_asset_new"
        const val BANK_WEAL_KEY = "wallet_bank_weal"
        const val BANNER_ADS_KEY = "wallet_banner_ads"
        const val POINT_KEY = "wallet_point"
        const val COUPON_KEY = "wallet_coupon"
        const val TOP_MARKET_KEY = "wallet_top_market"
        const val HEADER_KEY = "wallet_header"
        const val NATIVE_ASSET_KEY = "wallet_asset"
        const val TOP_ENTER_KEY = "wallet_top_enter"
    }
}
