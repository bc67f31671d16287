// Stand-in for mPaaS Mriver's native-view embedding proxy (com.mpaas.mriver.integration.embed), no public
// registry serves it: the embedded view class for a type named by the page.
package com.mpaas.mriver.integration.embed

interface RVEmbedProxy {
    fun getEmbedViewClass(type: String): Class<*>?
}
