package com.cytavel.homepage.preload.protocal

import android.content.Context
import com.cytavel.homepage.preload.model.HomePreloadEntity

/** A home card that reads its cached data off the main thread before the home page shows, and names the images to warm up. */
interface IHomePreload {
    /** Null when the card has nothing to preload. */
    fun asyncPreloadHomeEntity(context: Context): HomePreloadEntity?
}
