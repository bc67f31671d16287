package com.cytavel.bundlelibrary.phWeb

import android.content.Context
import com.cytavel.bundlelibrary.util.WebStarter

/** Opens a url in the H5 host (PhAgencyActivity); a request code of 0 or more opens it for a result. */
class PhWebStarter private constructor(private val context: Context, private val url: String) {

    private var requestCode = -1

    fun setRequestCode(requestCode: Int) = apply { this.requestCode = requestCode }

    fun start() {
        val starter = WebStarter.with(context).url(url)
        if (requestCode >= 0) starter.startForResult(requestCode, null, null) else starter.start()
    }

    companion object {
        @JvmStatic
        fun create(context: Context, url: String) = PhWebStarter(context, url)
    }
}
