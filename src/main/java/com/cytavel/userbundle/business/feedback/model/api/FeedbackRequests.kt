package com.cytavel.userbundle.business.feedback.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The businesses a suggestion can be about. */
@ActionValue("user.feedback.businessList")
class GetBusinessList : BaseApiModel()

/** One business's name and common suggestion tags. */
@ActionValue("user.feedback.businessDetail")
class GetBusinessDetail(var businessType: Int = 0) : BaseApiModel()

/** A suggestion's image, Base64 encoded; answers its url. */
@ActionValue("user.feedback.uploadImage")
class FeedbackUploadRequest(var image: String? = null) : BaseApiModel()

/** A suggestion: business, tags (comma separated), text and uploaded image urls. */
@ActionValue("user.feedback.submit")
class FeedBackNewRequest : BaseApiModel() {
    var businessType: Int = -1
    var contentTag: String? = null
    var content: String? = null
    var imageUrls: ArrayList<String> = ArrayList()
}
