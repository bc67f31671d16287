// Stands in for AMap's pickup-spot SDK custom spot source (com.amap.pickupspot, not served): the app's
// own spot source handed to RecommendSpotManager.setRecommendSpotProvider, telling the search radius
// (m), how many spots to keep and how long (ms) a request may take.
package com.amap.pickupspot

import android.content.Context

interface IRecommendSpotProvider {
    val context: Context
    val searchRadius: Int
    val spotCount: Int
    val timeout: Long
}
