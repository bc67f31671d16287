package com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.model.entity

/** One in-app push of the home page. */
class PushInfo {
    var guid: String? = null
    var activityTitle: String? = null
    var activityPic: String? = null
    var mainTitle: String? = null
    var subTitle: String? = null
    var jumpUrl: String? = null
    var canJump: Boolean = false
}
