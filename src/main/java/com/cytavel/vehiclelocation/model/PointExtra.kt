/*
 * Per-point extra data; every VehiclePositionMode gets its own instance, with roadType defaulting
 * to "-1".
 */
package com.cytavel.vehiclelocation.model

class PointExtra(var roadType: String? = "-1")
