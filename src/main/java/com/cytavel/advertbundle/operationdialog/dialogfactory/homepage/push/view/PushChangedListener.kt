package com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.view

/** Told when an [ActionPush] really appears on screen and when it has really gone. */
interface PushChangedListener {
    fun realShow()

    fun realDismiss()
}
