/*
 * Fills a container with one clickable banner image fetched over the network. attach hides the
 * container first, then launches the request on the main dispatcher. It reveals the container only
 * once a banner with a non-empty image URL arrives. A detach listener cancels that job, so a
 * container that has left the window is not filled later.
 */
package com.cytavel.userbundle.business.financebanner

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * A finance resource slot: asks the gateway for the banner of [bannerId]/[bannerType] and shows its
 * image in the container (a tap opens its link); without a banner the container stays hidden.
 */
class FinanceBannerComponent {

    fun attach(container: ViewGroup, bannerId: String, bannerType: String) {
        container.gone()
        val job = GlobalScope.launch(Dispatchers.Main) {
            val response = UserNetClient.create(Service::class.java).banner(Request(bannerId, bannerType)).await()
            val banner = response.data
            if (!response.isSuccess || banner == null || banner.imageUrl.isNullOrEmpty()) return@launch
            val image = ImageView(container.context)
            // adjustViewBounds lets the wrap-content height follow the image's aspect ratio across
            // the full width.
            image.adjustViewBounds = true
            image.setOnClickListener { banner.linkUrl?.let { WebStarter.with(container.context).url(it).start() } }
            // Clears earlier children, so attaching twice to the same container leaves one image
            // rather than a stack.
            container.removeAllViews()
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            Glide.with(container.context).load(banner.imageUrl).into(image)
            container.visible()
        }
        // The listener removes itself after the first detach, so reattaching the container neither
        // restarts the request nor cancels anything again.
        container.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                job.cancel()
                v.removeOnAttachStateChangeListener(this)
            }
        })
    }

    /**
     * Request body; its ActionValue gives the gateway action name.
     */
    @ActionValue("user.finance.banner")
    class Request(var bannerId: String, var bannerType: String) : BaseApiModel()

    class Banner {
        var imageUrl: String? = null
        var linkUrl: String? = null
    }

    interface Service {
        @POST
        fun banner(@Body request: Request): Call<HiResponse<Banner>>
    }
}
