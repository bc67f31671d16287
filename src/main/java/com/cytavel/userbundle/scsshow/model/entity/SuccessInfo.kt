package com.cytavel.userbundle.scsshow.model.entity

import java.io.Serializable

/** What the success page shows: a title and a message in its own colour (0 keeps the default). */
class SuccessInfo : Serializable {
    var title: String? = null
    var message: String? = null
    var messageColor: Int = 0
}
