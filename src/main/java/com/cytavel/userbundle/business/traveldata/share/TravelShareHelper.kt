/*
 * Keeps a prepared bitmap for the feed path and sends pictures through a share handler that is
 * built lazily. shareToWeChat takes its bitmap directly, but shareToFeed only works after
 * prepareShareBitmap has been called. As a lifecycle observer, the helper releases the handler
 * when its owner is destroyed.
 */
package com.cytavel.userbundle.business.traveldata.share

import android.app.Activity
import android.graphics.Bitmap
import android.util.Base64
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.cytavel.bundlelibrary.share.shareView.sharehandler.ShareCoreHandler
import com.cytavel.router.HelloRouter
import com.talrelia.ckshare.ShareInfo
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Shares the travel share card's picture: to WeChat (1 friends, 2 moments) through the share
 * library as an image, or to the feed by handing the saved picture and the feed tag to the feed's
 * publish page. Released with the share screen.
 */
class TravelShareHelper(private val activity: Activity) : LifecycleObserver {

    /**
     * Built on first use with an empty ShareInfo, which each share then replaces through
     * updateShareInfo.
     */
    private val shareHandler by lazy { ShareCoreHandler(activity, ShareInfo()) }
    private var bitmap: Bitmap? = null

    fun prepareShareBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
    }

    fun shareToWeChat(bitmap: Bitmap, shareType: Int, content: String?) {
        val out = ByteArrayOutputStream()
        // PNG is lossless, so the quality of 100 is ignored. The bytes go into the info as Base64
        // without line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        shareHandler.updateShareInfo(ShareInfo().apply {
            this.shareType = shareType
            title = content
            desc = content
            imageBase64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        })
        // The same shareType goes into the info and also chooses the target here.
        shareHandler.shareByType(shareType, SHARE_MODE_IMAGE)
    }

    fun shareToFeed(tagGuid: String, tagName: String) {
        // If prepareShareBitmap has not been called, nothing happens.
        val picture = bitmap ?: return
        // Every share overwrites the same cache file. use closes the stream before the publish
        // page is started with the file's path.
        val file = File(activity.cacheDir, "travel_share.png")
        FileOutputStream(file).use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        HelloRouter.build(activity, FEED_PUBLISH_PATH)
            .putExtra("imagePath", file.absolutePath)
            .putExtra("tagGuid", tagGuid)
            .putExtra("tagName", tagName)
            .start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun release() {
        shareHandler.release()
    }

    companion object {
        private const val SHARE_MODE_IMAGE = 2
        private const val FEED_PUBLISH_PATH = "/feed/publish"
    }
}
