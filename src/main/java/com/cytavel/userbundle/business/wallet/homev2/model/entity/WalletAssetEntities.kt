package com.cytavel.userbundle.business.wallet.homev2.model.entity

import java.io.Serializable

/** The wallet header's figures (shown as text) and up to two ride cards; isExpose: report the cards' exposure. */
data class AssetData(
    var balance: String? = null,
    var coupon: String? = null,
    var bonus: String? = null,
    var bonusSubtitle: String? = null,
    var redEnvelope: String? = null,
    var rideCard: Int? = null,
    var rideCardDetailList: List<RideCardDetail>? = null,
    var isExpose: Boolean = false
) : Serializable

/** The asset card's figures, its two customer pits (loans, insurance), ride cards and two-wheel marketing line. */
data class AssetCardData(
    var balance: String? = null,
    var coupon: String? = null,
    var bonus: String? = null,
    var redEnvelope: String? = null,
    var rideCard: Int? = null,
    var rideCardDetailList: List<RideCardDetail>? = null,
    var customerPit1: CustomerPit? = null,
    var customerPit2: CustomerPit? = null,
    var walletTwoWheelMarketingData: WalletTwoWheelMarketingData? = null
) : Serializable

/** A figure of the asset card: its title and the two parts of its value. */
data class CustomerPit(var title: String? = null, var leftContent: String? = null, var rightContent: String? = null) : Serializable

data class WalletTwoWheelMarketingData(var content: String? = null, var buttonContent: String? = null) : Serializable

/**
 * A ride card offer: the page that sells it (url), its button, businessType (1 bike, 2 e-bike), the user tag it
 * was picked for, and its corner mark (shown until tapped once; cornerMarkSpKey remembers the tap).
 */
data class RideCardDetail(
    var url: String? = null,
    var buttonLabel: String? = null,
    var businessType: Int = 0,
    var hitUserTag: String? = null,
    var title: String? = null,
    var cornerMarkContent: String? = null,
    var cornerMarkSpKey: String? = null
) : Serializable

/** The wallet's top entries: the tools and the corner marks offered for them (at most cornerMarkMaxShowNum shown). */
data class TopEnterData(
    var tool: List<GridData>? = null,
    var cornerMark: List<CornerMarkDTo>? = null,
    var cornerMarkMaxShowNum: Int = 0,
    var isExpose: Boolean? = false
) : Serializable

/** One top entry: its name, the page it opens, its icons; the corner mark placed on it and its adapter position. */
data class GridData(
    var guid: String = "",
    var gridName: String? = null,
    var deepLink: String = "",
    var bigImg: String? = null,
    var midImg: String? = null,
    var littleImg: String? = null,
    var localCornerMarkDTo: CornerMarkDTo? = null,
    var position: Int = 0
) : Serializable

/** A corner mark for the entry whose guid holds gridGuid; resourceType 1/2 image, 3 animation, 4 none yet. */
data class CornerMarkDTo(
    var guid: String? = null,
    var gridGuid: String = "",
    var resourceType: Int? = null,
    var cornerMarkUrl: String? = null
) : Serializable
