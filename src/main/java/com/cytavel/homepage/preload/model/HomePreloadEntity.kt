package com.cytavel.homepage.preload.model

/** What a home card asks the home page to preload. */
class HomePreloadEntity {
    var preloadImages: MutableList<HomePreloadImage> = ArrayList()
}
