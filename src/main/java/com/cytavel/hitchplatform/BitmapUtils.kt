/*
 * Decodes image bytes and returns a centred crop of the requested size, limited to the decoded
 * image's bounds.
 */
package com.cytavel.hitchplatform

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * 按照指定的宽高裁切图片，若裁切尺寸大于原图，则不裁切
 * @param data byte[]，需裁切的图片的byte数组
 * @param width Int，期望的图片宽度，期望宽度为0，则返回原图
 * @param height Int，期望的图片高度，期望高度为0，则返回原图
 * @return Bitmap?, 裁切成功的Bitmap，null表示图片解码失败
 */
fun cropImage(data: ByteArray, width: Int, height: Int): Bitmap? {
    val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
    bitmap?.let {
        val w: Int = bitmap.width
        val h: Int = bitmap.height
        if (0 == width || 0 == height) {
            return bitmap
        }
        if (width >= w && height >= h) {
            return bitmap
        }
        // For example, a 1000x800 image asked for 600x1000 gets startX 200 and startY -100, which
        // is clamped to 0. retY is then limited to 800, giving a 600x800 crop from (200,0). The
        // original is returned only when both requested sides fit.
        var startX = (w - width) / 2
        var startY = (h - height) / 2

        // 新生成结果图  
        if (startX < 0) startX = 0
        if (startY < 0) startY = 0
        val retX = if (width > w) w else width
        val retY = if (height > h) h else height

        return Bitmap.createBitmap(bitmap, startX, startY, retX, retY)
    }
    return null
}
