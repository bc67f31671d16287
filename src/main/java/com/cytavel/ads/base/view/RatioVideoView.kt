/*
 * Wraps VideoView with a URI setter and a teardown that stops playback and drops the prepared,
 * completion and error listeners.
 */
package com.cytavel.ads.base.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView

/** The video view of the video template: plays one local file. */
class RatioVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    fun initUri(uri: Uri) {
        setVideoURI(uri)
    }

    fun destroy() {
        stopPlayback()
        setOnPreparedListener(null)
        setOnCompletionListener(null)
        setOnErrorListener(null)
    }
}
