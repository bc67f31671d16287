package com.cytavel.middle.poi_bundle.manager.model

import com.cytavel.networking.http.core.BaseApiModel

/** Base of the POI bundle's gateway requests (action, token and client fields from BaseApiModel). */
open class PoiApiModel : BaseApiModel()
