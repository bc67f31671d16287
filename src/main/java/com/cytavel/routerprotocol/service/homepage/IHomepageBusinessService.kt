package com.cytavel.routerprotocol.service.homepage

/** A business told when the home page has finished launching. */
interface IHomepageBusinessService {
    fun onLaunchFinished()
}
