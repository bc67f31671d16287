/* Stands in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), not served by Maven Central: an item that tells its view type. */
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
