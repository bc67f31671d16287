package com.cytavel.userbundle.business.certificatephone.listener

/** The choice made in the camera/album popup. */
interface UserCameraPopListener {
    fun onAlbumClick()
    fun onCameraClick()
}
