/*
 * Row view that inflates the item layout into itself and shows one icon plus one text line.
 * Callers fill it through setData with an ItemViewData, or through the individual setters.
 */
package com.cytavel.vehicleplatform.view.dialog.auth

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.cytavel.majia.R

class ItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), IItemView {

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.order_auth_dialog_item, this)
    }

    override fun setData(itemData: ItemViewData) {
        val imgUrl = itemData.imgUrl
        // A URL takes precedence over a drawable resource; when both are null, the image is left
        // as it was.
        if (imgUrl == null) {
            itemData.imgRes?.let { setImage(it) }
        } else {
            setImage(imgUrl)
        }
        setValue(itemData.value)
    }

    fun setImage(@DrawableRes img: Int) {
        val imageView = findViewById<ImageView>(R.id.img)
        // The resource becomes the view background, not its image source, unlike the URL path
        // below.
        imageView?.setBackgroundResource(img)
    }

    fun setImage(img: String) {
        val imageView = findViewById<ImageView>(R.id.img)
        imageView?.apply {
            // Glide loads the remote image asynchronously into the same ImageView.
            Glide.with(this@ItemView.context).load(img).into(this)
        }
    }

    fun setValue(value: String) {
        findViewById<TextView>(R.id.txt)?.text = value
    }
}
