package com.alnovel.business.model

/** The face-liveness answer sent back to H5: code 1 = passed, error = reason otherwise. */
class FaceResultParam(var code: Int = 0, var error: String? = null)
