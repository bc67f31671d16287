package com.cytavel.helloscan

import android.graphics.Bitmap
import android.graphics.Rect

/** One code found in a frame: its text, where it lies in the preview, and the frame if asked for. */
class HelloScanResult(val text: String?) {
    var rect: Rect? = null
    var bitmap: Bitmap? = null
}
