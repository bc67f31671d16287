/*
 * Shows a saved screenshot file inside a container whose height is tied to the screen height, for
 * use in a share layout. The size is fixed once during construction, and setData only swaps the
 * image.
 */
package com.cytavel.userbundle.business.traveldata.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.ScreenUtils

import java.io.File

class TravelScreenShotShareView @JvmOverloads constructor(context: Context,
                                                          attrs: AttributeSet? = null,
                                                          defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.user_travel_view_screenshot_share, this)

        val rootParams = findViewById<LinearLayout>(R.id.rootLl).layoutParams as LayoutParams
        // The height is 0.655 of ScreenUtils.getScreenHeight(context), truncated by toInt, so 2000 gives 1310.
        // The cast requires rootLl's parent to be a LinearLayout.
        rootParams.height = (ScreenUtils.getScreenHeight(context) * 0.655f).toInt()
        rootParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Assigning layoutParams back applies the changed size and requests a new layout pass.
        findViewById<LinearLayout>(R.id.rootLl).layoutParams = rootParams
    }

    fun setData(imgPath: String) {
        // The path is turned into a file Uri, and Glide loads the image asynchronously into
        // shareImg.
        Glide.with(context).load(Uri.fromFile(File(imgPath))).into(findViewById<ImageView>(R.id.shareImg))
    }

}
