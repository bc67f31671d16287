// Stands in for AMap's pickup-spot SDK options (com.amap.pickupspot, not served).
package com.amap.pickupspot;

public class RecommendSpotOptions {
}
