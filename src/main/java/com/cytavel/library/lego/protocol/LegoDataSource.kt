package com.cytavel.library.lego.protocol

/**
 * Where the module list being composed came from.
 */
enum class LegoDataSource {
    FILL_DATA_SOURCE,
    CACHE_DATA_SOURCE,
    NET_DATA_SOURCE
}
