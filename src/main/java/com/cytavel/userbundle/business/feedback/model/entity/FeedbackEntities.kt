package com.cytavel.userbundle.business.feedback.model.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A business a suggestion can be about, with its common tags; [select] marks the row picked. */
class BizEntity {
    var type: Int = 0
    var name: String = ""
    var commonType: ArrayList<String>? = null
    var select: Boolean = false
}

class UploadResult {
    var url: String? = null
}

/** A row of the suggestion's images: 1 an image at [path], 2 the add button. */
class FeedBackImageItem(override val itemType: Int) : MultiItemEntity {
    var path: String? = null
}
