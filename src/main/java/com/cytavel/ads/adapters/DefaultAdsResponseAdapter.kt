package com.cytavel.ads.adapters

import com.cytavel.magiccube.v2.click.net.IResponseAdapter

/** A magic cube card's request result as the ad listeners take it. */
class DefaultAdsResponseAdapter(val response: IResponseAdapter) : IAdsResponseAdapter {
    override fun isSuccess(): Boolean = response.isSuccess()
}
