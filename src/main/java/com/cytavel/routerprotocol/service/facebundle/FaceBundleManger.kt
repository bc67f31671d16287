package com.cytavel.routerprotocol.service.facebundle

import com.cytavel.facebundle.FaceAuth

/** The face bundle as other bundles see it. */
object FaceBundleManger {

    /** The page shown before the face check closes: the pending face flow goes on. */
    fun close() = FaceAuth.finishAuth()
}
