package com.cytavel.userbundle.business.vip.refactory.vipcenter.utils

import android.content.Context
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.router.HelloRouter
import java.text.SimpleDateFormat
import java.util.Date

/** Opens a task's link: web pages in the H5 container, anything else through the router. */
object RouterWebHelper {
    fun openUrl(context: Context, url: String) {
        if (url.startsWith("http")) WebStarter.with(context).setUrl(url).start() else HelloRouter.navigate(context, url)
    }
}

object DateFormatUtils {
    fun format(time: Long, pattern: String): String = SimpleDateFormat(pattern).format(Date(time))
}
