package com.cytavel.moped.platform.route.services

import android.content.Context
import android.net.Uri

import com.cytavel.publicbundle.utils.SystemUtils
import com.cytavel.router.HelloRouter
import com.cytavel.sparrow_annotation.SparrowMethod
import com.cytavel.sparrow_annotation.SparrowService
import com.cytavel.sparrow_gateway.bases.BaseSparrowService
import com.cytavel.sparrow_gateway.entity.ServiceEntity
import com.cytavel.sparrow_invocation.exception.SparrowExceptionService

@SparrowService("oho/router")
class HBRideSparrowRouterService : BaseSparrowService(), SparrowExceptionService {

    private fun callServiceTel(context: Context, url: String) {
        val uri = Uri.parse(url)
        when (uri.scheme.toLowerCase()) {
            "tel" -> SystemUtils.callPhone(context, uri.authority)
            else -> {
            }
        }
    }

    @SparrowMethod("openPath")
    fun openPath(entity: ServiceEntity) {
        // If params is not a HashMap, the cast yields null and the method does nothing.
        val params = entity.params as? HashMap<String, Any?>
        params?.let {
            // Removing "path" keeps it out of the fields; every remaining entry is sent to the
            // router.
            var path = params.remove("path") as String?
            if (path == null) {
                path = ""
            }
            HelloRouter.build(entity.activity, path).putFields(it).start()
        }
    }

    @SparrowMethod("openUrl")
    fun openUrl(entity: ServiceEntity) {
        val params = entity.params as? HashMap<String, Any?>
        params?.let {
            var url = params.remove("url") as String?
            if (url == null) {
                url = ""
            }
            if (url.trim().toLowerCase().startsWith("tel://")) {
                callServiceTel(entity.activity, url)
            } else {
                HelloRouter.build(entity.activity, url).putFields(it).start()
            }
        }
    }

    override fun onException(method: String?, param: String?) {
    }
}
