/*
 * Maps a message's type to the advert implementation that will load it. One method builds the
 * plain IAdvert variants and the other builds the IBlockAdvert variants that take a load delay.
 * Both pass the same context, params and listener straight to the chosen constructor.
 */
package com.cytavel.advertbundle.interact.adverts

import android.content.Context
import com.cytavel.advertbundle.interact.AdvertParams
import com.cytavel.advertbundle.interact.adverts.ads.AdsAdvert
import com.cytavel.advertbundle.interact.adverts.ads.BlockAdsAdvert
import com.cytavel.advertbundle.interact.adverts.redpackage.BlockRedPackageAdvert
import com.cytavel.advertbundle.interact.adverts.redpackage.RedPackageAdvert
import com.cytavel.advertbundle.interact.interfces.IOnAdvertListener
import com.cytavel.advertbundle.model.MsgContentModel

object AdvertFactory {
    fun createAdsAdvert(
        context: Context, model: MsgContentModel, listener: IOnAdvertListener, params: AdvertParams,
    ): IAdvert? {
        // Only the red-package type and the literal "2" are recognised. Any other type, including
        // an empty one, yields null, so callers must handle a missing advert.
        return when (model.type) {
            MsgContentModel.TYPE_RED_PACKAGE -> RedPackageAdvert(context, params, listener)
            "2" -> AdsAdvert(context, params, listener)
            else -> null
        }
    }

    fun createBlockAdsAdvert(
        context: Context, model: MsgContentModel, listener: IOnAdvertListener, params: AdvertParams,
    ): IBlockAdvert? {
        // Same type mapping as above, but it returns the variants whose loadWithDelay decides when
        // the caller gets a result.
        return when (model.type) {
            MsgContentModel.TYPE_RED_PACKAGE -> BlockRedPackageAdvert(context, params, listener)
            "2" -> BlockAdsAdvert(context, params, listener)
            else -> null
        }
    }
}
