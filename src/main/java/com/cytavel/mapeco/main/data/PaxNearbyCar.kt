package com.cytavel.mapeco.main.data

import java.io.Serializable

/** A car near the passenger, with its latest track (the first point is where it is drawn). */
class PaxNearbyCar(var points: List<Point>? = null) : Serializable {
    class Point(var lat: Double = 0.0, var lon: Double = 0.0) : Serializable
}
