/*
 * Receives one reverse-geocode answer, which may be null.
 */
package com.cytavel.mapbundle

import com.amap.api.services.geocoder.RegeocodeResult

interface OnRegeocodeSearchedListener {
    fun onRegeocodeSearched(result: RegeocodeResult?)
}
