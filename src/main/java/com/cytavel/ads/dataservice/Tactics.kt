package com.cytavel.ads.dataservice

/** Where a load takes its ads from. */
enum class Tactics {
    ReadCache, ReadNet, ReadNetAndCache, ReadCacheAndNet, ReadPartner,

    /** Fills the cache ahead of a later show; reads the cache only. */
    PRECACHE,

    /** Shows what was loaded ahead; reads the cache only. */
    PRELOAD
}
