package com.cytavel.userbundle.business.setinfo.listener

/** What happens once the camera or gallery permission step is over. */
interface UserCameraAndPhotoPermissionListener {
    fun takePhoto()
    fun onCameraCancelled()
    fun pickPhoto()
    fun onGalleryCancelled()
}
