/*
 * Holds an order address as Serializable data. The longitude and latitude are strings that default
 * to "0.0", and the other fields hold address, city, street and POI text.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import java.io.Serializable

data class OrderAddress(
        var lon: String = "0.0",
        var lat: String = "0.0",
        var longAddr: String = "",
        var shortAddr: String = "",
        var cityCode: String = "",
        var cityName: String = "",
        var streetInfo: String = "",
        var poiInfo: String = ""
) : Serializable
