/*
 * Hosts the camera preview surface and ties its lifecycle to the CameraManager singleton. Each
 * surface change reopens the camera at the full device size, and destroying the surface releases
 * it.
 */
package com.cytavel.chezhu.camera

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.cytavel.chezhu.common.DeviceUtil

class CameraSurfaceView : SurfaceView, SurfaceHolder.Callback {

  constructor(context: Context) : this(context, null)

  constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

  constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(context, attr, defStyleAttr) {
    init()
  }

  private fun init() {
    val holder = holder
    // The surface uses a transparent pixel format, and the push-buffers type is the legacy setting
    // for camera previews.
    holder.setFormat(PixelFormat.TRANSPARENT)
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
    holder.addCallback(this)
  }

  override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    // The surface's own width and height are ignored, and because openCamera releases the camera
    // first, every change reopens it.
    CameraManager.instance.openCamera(context, holder, DeviceUtil.getDeviceWidth(context as Activity), DeviceUtil.getDeviceHeight(context as Activity))
  }

  override fun surfaceDestroyed(holder: SurfaceHolder) {
    CameraManager.instance.releaseCamera()
  }

  override fun surfaceCreated(holder: SurfaceHolder) {
  }

}
