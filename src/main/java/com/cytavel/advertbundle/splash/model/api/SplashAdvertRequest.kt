package com.cytavel.advertbundle.splash.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Asks for the splash ads to download. */
@ActionValue("platform.ad.splashGuide")
class SplashAdvertRequest : BaseApiModel()
