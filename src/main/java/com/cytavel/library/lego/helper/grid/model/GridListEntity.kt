package com.cytavel.library.lego.helper.grid.model

/** A grid module's data: its items, laid out [columnNum] a line and [maxLine] lines a page. */
class GridListEntity {
    var items: MutableList<GridItemEntity>? = null
    var columnNum: Int = 0
    var maxLine: Int = 0

    /** How many items the first page shows; all of them when the page size is not given. */
    fun maxItem1Page(): Int =
        if (columnNum > 0 && maxLine > 0) columnNum * maxLine else items?.size ?: 0
}

class GridItemEntity {
    var guid: String? = null
    var title: String? = null
    var icon: String? = null
    var url: String? = null
    var spotlight: GridSpotlight? = null
}
