package com.alnovel.business.driverauth.transform

import android.content.Context
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/** Rounds the loaded image's corners by [radius] pixels. */
class RoundTransform(context: Context, radius: Int) : com.bumptech.glide.load.Transformation<android.graphics.Bitmap> by RoundedCorners(radius)
