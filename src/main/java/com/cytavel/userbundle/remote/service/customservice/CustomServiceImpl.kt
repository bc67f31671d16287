/*
 * Both entry points build the same customer-service url on the platform H5 host and open it in the
 * web starter. They differ only in which single query parameter carries the number.
 */
package com.cytavel.userbundle.remote.service.customservice

import android.content.Context
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.user.service.services.customservice.IUserCustomService
import com.cytavel.userbundle.environment.UserH5Helper

/** Opens the customer-service H5 page for a business (or a platform's auto-jump) in the app's web host. */
class CustomServiceImpl : IUserCustomService {

    override fun openCustomService(context: Context, businessType: Int) {
        open(context, "businessType", businessType)
    }

    override fun autoJump(context: Context, platform: Int) {
        open(context, "platform", platform)
    }

    private fun open(context: Context, key: String, value: Int) {
        // For businessType 3 the url gains businessType=3, after "?" or, if the url already has a
        // query, after "&".
        val url = UserH5Helper.appendUrlParams(UserH5Helper.getH5Url(CUSTOM_SERVICE_PATH), key, value.toString())
        WebStarter.with(context).url(url).start()
    }

    companion object {
        const val CUSTOM_SERVICE_PATH = "/customer-service/index.html"
    }
}
