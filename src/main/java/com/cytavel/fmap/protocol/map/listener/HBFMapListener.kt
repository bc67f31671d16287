/*
 * Turns map events into calls on an IHBFMapSendActionToFlutter callback. Each handler calls
 * doAction once, with the channel id fixed at construction, an event name string and a payload.
 * Some handlers pass the event object as is, while others pack values into a String-to-Any map.
 * onMapLoaded sends no payload.
 */
package com.cytavel.fmap.protocol.map.listener

import android.content.Context

import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean
import com.cytavel.fmap.protocol.map.common.bean.HBLatLng

import java.util.HashMap

class HBFMapListener (
        _context: Context?,
        _id: Double,
        _callback: IHBFMapSendActionToFlutter
) {
    private var channelId: Double = _id;
    private var context: Context? = _context;
    private var callback: IHBFMapSendActionToFlutter = _callback;

    fun onMapClick(latLng: HBLatLng) {
        this.callback.doAction(this.channelId, "onMapClick", latLng)
    }

    fun onMapLoaded() {
        this.callback.doAction(this.channelId, "onMapLoaded")
    }

    fun onCameraChange(target: HBLatLng, zoom: Float) {
        val map: MutableMap<String, Any> = mutableMapOf();
        map["target"] = target;
        map["zoom"] = zoom;
        // Both camera events set eventType to 0.
        map["eventType"] = 0;
        this.callback.doAction(this.channelId, "onCameraChange", map)
    }

    fun onCameraChangeFinish(target: HBLatLng, zoom: Float) {
        val map: MutableMap<String, Any> = mutableMapOf();
        map["target"] = target
        map["zoom"] = zoom
        map["eventType"] = 0
        this.callback.doAction(this.channelId, "onCameraChangeFinish", map)
    }

    fun onMyLocationChange(latitude: Double, longitude: Double) {
        val map: MutableMap<String, Any> = mutableMapOf();
        map["latitude"] = latitude
        map["longitude"] = longitude
        // This event name begins with an uppercase O, unlike the others, so receivers must match
        // it exactly.
        this.callback.doAction(this.channelId, "OnMyLocationChange", map)
    }

    fun onMarkerClick(mapMarkBean: MopedMapMarkBean): Boolean {
        this.callback.doAction(this.channelId, "onMarkerClick", mapMarkBean)
        // Returns true on every call, after the event is sent.
        return true
    }

    fun onInfoWindowClick(mapMarkBean: MopedMapMarkBean?) {
        this.callback.doAction(this.channelId, "onMarkerInfoWindowClick", mapMarkBean)
    }

    fun onTouch(action: HBTouchAction) {
        val map: MutableMap<String, Any> = HashMap();
        // Sends action.value rather than the HBTouchAction itself.
        map["action"] = action.value
        this.callback.doAction(this.channelId, "onMapTouch", map)
    }
}
