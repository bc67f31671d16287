package com.cytavel.map.model.regeo

import java.io.Serializable

/** An area of interest around a reverse-geocoded point: its name and size (m²). */
class HLAoiItem(var aoiName: String = "", var aoiArea: Float = 0f) : Serializable
