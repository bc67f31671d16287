package com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Asks for the in-app pushes the home page may show now. */
@ActionValue("platform.ad.homePagePush")
class HomePagePushRequest : BaseApiModel()
