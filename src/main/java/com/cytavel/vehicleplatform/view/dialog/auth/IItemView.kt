package com.cytavel.vehicleplatform.view.dialog.auth

/** One figure of the order-auth dialog: an image (url, else resource) and its value text. */
class ItemViewData(
    var imgUrl: String? = null,
    var imgRes: Int? = null,
    var value: String = ""
)

interface IItemView {
    fun setData(itemData: ItemViewData)
}
