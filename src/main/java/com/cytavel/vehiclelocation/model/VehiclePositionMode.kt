/*
 * One position point for report batches; each instance builds its own PointExtra unless one is
 * passed in.
 */
package com.cytavel.vehiclelocation.model

/**
 * Coordinates and accuracy are held as strings, while the three timestamps are Longs that default
 * to zero.
 */
class  VehiclePositionMode(
		var lon: String = "",
		var lat: String = "",
		var altitude: String = "",
		var cityCode: String = "",
		var adCode: String? = null,
		var positionAccuracy: String = "0.0",
		var positionType: String = "0",
		var gpsStatus: String = "-1",
		var positionTimeStamp: Long = 0,
		var paxJourneyGuid: String? = null,
		var pointType: Int = 10,
		var dispatchMode: Int = 10,
		var gpsTimeStamp :Long = 0L,
        var msg: String = "",
		var pointExtra: PointExtra? = PointExtra(),
        /**
         * 定位点回调时间
         */
		var callbackTimestamp:Long = 0L)
