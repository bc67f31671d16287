package com.alnovel.business.repo.model.camera

/**
 * The capture page's settings from the H5 page: document type ("1".."6"), frame and album switches ("1" on),
 * tip text, crop ratio, vehicle type, business scene, and whether the saved photo skips compression.
 */
class CameraParam(
    var type: String = "",
    var showFrame: String? = null,
    var showAlbum: String? = null,
    var registerDescribe: String? = null,
    var cropRatio: Float? = null,
    var vehicleType: Int? = null,
    var bizScene: String? = null,
    var notCompress: Boolean = false,
)
