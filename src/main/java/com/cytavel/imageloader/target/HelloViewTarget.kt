package com.cytavel.imageloader.target

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.DrawableImageViewTarget

/** Shows the loaded image in [view]; when the load fails, shows [errorRes] (0 keeps Glide's error drawable). */
class HelloViewTarget(view: ImageView, private val errorRes: Int) : DrawableImageViewTarget(view) {

    override fun onLoadFailed(errorDrawable: Drawable?) {
        if (errorRes != 0) {
            view.setImageResource(errorRes)
        } else {
            super.onLoadFailed(errorDrawable)
        }
    }
}
