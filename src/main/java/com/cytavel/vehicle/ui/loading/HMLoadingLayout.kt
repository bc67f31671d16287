/*
 * Shows a loading indicator in an inflated layout, taking a resource id, URL or Lottie JSON plus a
 * Type, and sends each request either to Glide or to the Lottie view R.id.animationView. For image
 * and GIF URLs, a lookup in Glide's default disk cache picks the path. A cached URL hides the
 * placeholder and is drawn at once, while an uncached one keeps the placeholder and only preloads
 * the URL. Lottie sources first set the animation view to 180 dp square.
 */
package com.cytavel.vehicle.ui.loading

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.disklrucache.DiskLruCache
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.EmptySignature
import com.cytavel.majia.R
import com.cytavel.vehicle.ui.utils.OriginalKey
import com.cytavel.vehicle.ui.utils.SafeKeyGenerator
import java.io.File
import java.io.IOException

class HMLoadingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * IMAGE and GIF share the Glide path, and only TYPE_LOTTIE uses Lottie's own loaders.
     */
    enum class Type{
        TYPE_IMAGE,
        TYPE_GIF,
        TYPE_LOTTIE
    }

    init {
        // Inflating in init lets the later findViewById calls for animationView and defaultImg
        // find their children as soon as the constructor returns.
        LayoutInflater.from(context).inflate(R.layout.hmui_vehicle_layout_loading, this)
    }

    //判断一个图片地址是否有缓存
    private fun getCachedImageFile(url: String): File? {
        // Derives a key from the URL with an empty signature and looks it up in the directory
        // named after Glide's default disk cache, with one value per entry; a hit returns that
        // entry's first file, and an IO failure is printed and ends as null.
        try {
            val originalKey = OriginalKey(url, EmptySignature.obtain())
            val safeKey = SafeKeyGenerator().getSafeKey(originalKey)
            val diskCacheDir = File(context.cacheDir, "image_manager_disk_cache")
            try {
                val diskCache = DiskLruCache.open(diskCacheDir, 1, 1, 250L * 1024 * 1024)
                try {
                    val value = diskCache.get(safeKey)
                    if (value != null) return value.getFile(0)
                } finally {
                    // Closing in finally releases the cache even when the lookup returns early.
                    diskCache.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    private fun setImageResource(loading: Int) {
        Glide.with(context)
            .load(loading)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(findViewById<LottieAnimationView>(R.id.animationView))
    }

    private fun setImageUrl(loadStr: String) {
        // On a hit the placeholder is hidden and the URL drawn; on a miss the placeholder stays
        // and the image is only fetched, so a later call with the same URL can take the hit
        // branch.
        getCachedImageFile(loadStr)?.let {
            findViewById<FrameLayout>(R.id.defaultImg).visibility = View.GONE
            Glide.with(context)
                .load(loadStr)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(findViewById<LottieAnimationView>(R.id.animationView))
        } ?: run {
            findViewById<FrameLayout>(R.id.defaultImg).visibility = View.VISIBLE
            Glide.with(context)
                .load(loadStr)
                .preload(Int.MIN_VALUE, Int.MIN_VALUE)
        }
    }

    private fun setLottieResource( resRaw: Int){
        with(findViewById<LottieAnimationView>(R.id.animationView)){
            // 180 dp is scaled by screen density, e.g. 180 × 2.0 = 360 px on a density-2.0 screen.
            layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180f, resources.displayMetrics).toInt()
            layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180f, resources.displayMetrics).toInt()
            setAnimation(resRaw)
        }
    }

    private fun setLottieUrl(url:String){
        with(findViewById<LottieAnimationView>(R.id.animationView)){
            layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180f, resources.displayMetrics).toInt()
            layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180f, resources.displayMetrics).toInt()
            setAnimationFromUrl(url)
        }
    }

    fun setImageResourceAndType(source: Int, type: Type) {
        when (type){
            Type.TYPE_IMAGE,
            Type.TYPE_GIF -> setImageResource(source)
            Type.TYPE_LOTTIE ->setLottieResource(source)
        }

    }

    fun setImageUrlAndType(url: String, type: Type) {
        when (type){
            Type.TYPE_IMAGE,
            Type.TYPE_GIF -> setImageUrl(url)
            Type.TYPE_LOTTIE -> setLottieUrl(url)
        }
    }

    fun setLottieJson(jsonString: String){
        with(findViewById<LottieAnimationView>(R.id.animationView)){
            layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180f, resources.displayMetrics).toInt()
            layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180f, resources.displayMetrics).toInt()
            setAnimationFromJson(jsonString, "")
        }
    }

}
