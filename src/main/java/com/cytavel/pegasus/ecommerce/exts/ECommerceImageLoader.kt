/*
 * Glide loaders for ImageView. A null URL skips loading and shows the gray drawable, and
 * loadCornerImage adds a center crop plus ECommerceCornerTransform only when cornerRadius is
 * positive.
 */
package com.cytavel.pegasus.ecommerce.exts

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.utils.ECommerceCornerTransform

fun ImageView.loadImage(url: String?) {
    url?.let {
        // A failed load shows the hotel_white color, while only a null URL gets the gray drawable.
        Glide.with(this)
            .load(it)
            .error(R.color.hotel_white)
            .into(this)
    } ?: run {
        setImageResource(R.drawable.ec_shape_top_gray_radius_6)
    }
}

fun ImageView.loadCornerImage(
    url: String?,
    cornerType: ECommerceCornerTransform.CornerType = ECommerceCornerTransform.CornerType.ALL,
    cornerRadius: Int = 0
) {
    url?.let {
        val load = Glide.with(this).load(it)
        // With the default radius of 0 no transform is applied, so cornerType has no effect and
        // the image loads as plain Glide would.
        if (cornerRadius > 0) {
            val requestOptions = RequestOptions()
                .transform(CenterCrop(), ECommerceCornerTransform(cornerRadius, 0, cornerType))
            load.apply(requestOptions)
        }
        load.into(this)
    } ?: run {
        setImageResource(R.drawable.ec_shape_top_gray_radius_6)
    }
}
