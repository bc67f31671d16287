/*
 * Checks the feature JSON built by HLRecommendUserActionUtil. The fromType code follows from which
 * inputs are present, or from the action type; poiId, position and the map session id come from
 * the inputs.
 */
package com.cytavel.recommend

import com.amap.api.location.AMapLocation
import com.cytavel.mapbundle.HLMapTraceIdManager
import com.cytavel.recommend.model.RecommendPoi
import com.cytavel.recommend.model.RecommendUserActionType
import com.cytavel.recommend.utils.HLRecommendUserActionUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecommendUserActionTest {
    private val poi = RecommendPoi(lat = 31.2, lon = 121.5, shortAddr = "东门", poiId = "p1")

    @Test
    fun featureSourceFollowsWhatTheUserDid() {
        // A poi with the flag true gives fromType "2", its poiId, and map_session_id equal to the
        // current trace id.
        val fromPoi = JSONObject(HLRecommendUserActionUtil.buildFeatureJsonFromLocation(poi, null, true))
        assertEquals("2", fromPoi.getString("fromType"))
        assertEquals("p1", fromPoi.getString("poiId"))
        assertEquals(HLMapTraceIdManager.getTraceId(), fromPoi.getString("map_session_id"))

        val fix = AMapLocation("gps").apply { latitude = 30.5; longitude = 120.1 }
        // No poi but a location fix with the flag false gives "1", and lat is taken from the fix.
        val fromFix = JSONObject(HLRecommendUserActionUtil.buildFeatureJsonFromLocation(null, fix, false))
        assertEquals("1", fromFix.getString("fromType"))
        assertEquals(30.5, fromFix.getDouble("lat"), 0.0)
        // Neither a poi nor a fix, with the flag true, gives "3".
        assertEquals("3", JSONObject(HLRecommendUserActionUtil.buildFeatureJsonFromLocation(null, null, true)).getString("fromType"))
    }

    @Test
    fun actionTypesMapToTheirSourceCodes() {
        // Local helper that keeps only the fromType of the JSON built for an action type.
        fun from(type: RecommendUserActionType, p: RecommendPoi?) =
            JSONObject(HLRecommendUserActionUtil.buildFeatureJsonFromType(p, type)).getString("fromType")
        assertEquals("2", from(RecommendUserActionType.SELECT_POI, poi))
        assertEquals("3", from(RecommendUserActionType.USER_DRAG, null))
        assertEquals("1", from(RecommendUserActionType.DEFAULT, null))
    }
}
