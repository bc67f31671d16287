/*
 * Opens the platform's person-certification H5 page in a web container and has no activity of its
 * own. All four entry points go through open. start and startWithCallback simply start the page,
 * while the ForResult variants launch it for a result with REQUEST_CODE 2020, which the caller's
 * onActivityResult receives. startWithCallback sends empty realName and idCard.
 */
package com.cytavel.userbundle.business.autonym.person

import android.app.Activity
import android.content.Context
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.userbundle.environment.UserH5Helper

/**
 * Manual (person) certification: the platform's H5 form, given the open type, the current name and
 * ID, the page to go to afterwards and the source; with a callback key the result goes to its waiter.
 */
class AutonymPersonActivity {
    companion object {
        const val PERSON_AUTONYM_PATH = "/certification/person/index.html"
        const val REQUEST_CODE = 2020

        private fun open(context: Context, openType: Int, realName: String?, id: String?, desUrl: String?,
                         source: String?, callbackKey: String?, requestCode: Int?) {
            // Null values become empty strings, so every parameter is always appended; for
            // example, openType 1001 is sent as "1001" and a null callbackKey as "".
            val url = UserH5Helper.appendUrlParams(UserH5Helper.getH5Url(PERSON_AUTONYM_PATH),
                "openType", openType.toString(), "realName", realName.orEmpty(), "idCard", id.orEmpty(),
                "desUrl", desUrl.orEmpty(), "source", source.orEmpty(), "callbackKey", callbackKey.orEmpty())
            val starter = WebStarter.with(context).url(url)
            // A request code is used only when context is an Activity; otherwise the page starts
            // plainly and no result comes back.
            if (requestCode != null && context is Activity) context.startActivityForResult(starter.buildIntent(), requestCode)
            else starter.start()
        }

        @JvmStatic
        fun start(context: Context, openType: Int, realName: String?, id: String?, desUrl: String?, source: String?) =
            open(context, openType, realName, id, desUrl, source, null, null)

        @JvmStatic
        fun startWithCallback(context: Context, openType: Int, callbackKey: String?, desUrl: String?, source: String?) =
            open(context, openType, null, null, desUrl, source, callbackKey, null)

        @JvmStatic
        fun startForResult(activity: Activity, openType: Int, realName: String?, id: String?, desUrl: String?, source: String?) =
            open(activity, openType, realName, id, desUrl, source, null, REQUEST_CODE)

        @JvmStatic
        fun startForResultWithCallback(activity: Activity, openType: Int, realName: String?, id: String?, desUrl: String?, source: String?, callbackKey: String?) =
            open(activity, openType, realName, id, desUrl, source, callbackKey, REQUEST_CODE)
    }
}
