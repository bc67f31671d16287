package com.cytavel.middle.poi_bundle

import android.app.Application
import android.os.Bundle
import com.cytavel.routerprotocol.service.IModule

/**
 * The POI bundle's Flutter module. Its sparrow service ("poiModule") is found through the sparrow
 * gateway's service index, so nothing more is set up at start.
 */
class FlutterModule : IModule {
    override fun initialize(app: Application, bundle: Bundle?) {}
}
