/*
 * Extensions on ImageView that show remote images through Glide or local avatar drawables.
 * loadImageUrl is the shared loader: showAvatarOrResource and setAvatarOrDefault send non-empty
 * URLs through it and fall back to a drawable when the URL is empty. setAvatarOrDefault picks its
 * fallback from R.array.eco_user_avatar_arr via mapAvatarIndex.
 */
package com.cytavel.eco_middle_business.util

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.target.SimpleTarget
import com.cytavel.majia.R
import com.cytavel.publicbundle.logger.Logger

/**
 * 将avatarIndex映射为本地资源index
 * @param avatarIndex 头像index
 * @param sex         用户性别
 */
fun mapAvatarIndex(avatarIndex: Int, sex: Int? = 1): Int {
    val defCode = 4
    // Each range lands on its own run of slots in the 36-entry avatar array: 1..4 gives 0..3,
    // 11..20 gives 4..13, 5..9 gives 14..18, 51..60 gives 19..28 and 101..107 gives 29..35; for
    // example, 53 - 32 = 21.
    return when (avatarIndex) {
        in 1..4 -> {
            avatarIndex - 1
        }
        in 5..9 -> {
            avatarIndex + 9
        }
        in 11..20 -> {
            avatarIndex - 7
        }
        in 51..60 -> {
            avatarIndex - 32
        }
        in 101..107 -> {
            avatarIndex - 72
        }
        else -> {
            // Any other index, including 0 and 10, falls back by sex: 1 (the default) gives slot
            // 0, and any other value, null included, gives slot 4.
            return when (sex) {
                1 -> {
                    0
                }
                else -> {
                    defCode
                }
            }
        }
    }
}

/**
 * 加载网络图片，并支持直接设置占位图
 * @param res 错误/默认占位图
 */
fun ImageView.loadImageUrl(url: String, res: Int = -1) {
    // Returns without touching the view, so the current image stays, and Glide.with is never
    // called on a destroyed Activity.
    if (url.isEmpty() || context == null) {
        return
    }
    if (context is Activity && (context as Activity).isDestroyed) {
        return
    }
    val dtr = Glide.with(context).load(url)
    // -1 means no placeholder; any other value is used as both the placeholder and the error image.
    if (res != -1) {
        dtr.placeholder(res)
                .error(res)
    }
    dtr.into(this)
}

/**
 * 设置头像或默认头像(兜底头像使用固定头像,不再使用avatarIndex与sex获取本地头像资源)
 */
@Deprecated("兜底逻辑改用固定头像，不再使用avatarIndex与sex获取本地头像资源")
fun ImageView.setAvatarOrDefault(
        avatarUrl: String,
        avatarIndex: Int = 1,
        defRes: Int = R.drawable.eco_user_page_avatar_01,
        sex: Int? = 1
) {
    if (!TextUtils.isEmpty(avatarUrl)) {
        // A non-empty URL always uses the fixed avatar as placeholder and error image; defRes,
        // avatarIndex and sex apply only when the URL is empty.
        loadImageUrl(avatarUrl, R.drawable.eco_user_page_avatar_01)
        return
    }

    val avatarRes = context.resources.obtainTypedArray(R.array.eco_user_avatar_arr)
    // The index mapping expects exactly 36 entries; any other array size shows defRes instead.
    if (avatarRes.length() != 36) {
        setImageResource(defRes)
    } else {
        val index = mapAvatarIndex(avatarIndex, sex)
        if (index !in 0..35) {
            setImageResource(defRes)
        } else {
            setImageResource(avatarRes.getResourceId(mapAvatarIndex(avatarIndex, sex), R.drawable.eco_user_page_avatar_01))
        }
    }
    avatarRes.recycle()
}

fun ImageView.loadBitmapInto(
    url: String,
    placeholder: Int = -1,
    block: (Bitmap.() -> Unit)? = null
) {
    if (url.isEmpty()) {
        Logger.w(Tag, "The image url is null.")
        return
    }
    val bitmapTypeRequest = Glide.with(this.context).asBitmap().load(url)
    if (placeholder != -1) {
        bitmapTypeRequest.placeholder(placeholder).error(placeholder)
    }
    bitmapTypeRequest.into(object : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // When block is set, block?.invoke yields Unit, so the bitmap goes on the view only
            // when no block was given.
            block?.invoke(resource) ?: setImageBitmap(resource)
        }
    })
}

fun ImageView.showAvatarOrResource(avatarUrl: String, placeHolder: Int = R.drawable.eco_user_page_avatar) {
    if (TextUtils.isEmpty(avatarUrl)) {
        setImageResource(placeHolder)
    } else {
        loadImageUrl(avatarUrl, placeHolder)
    }
}

private const val Tag = "ImageViewExtensions"
