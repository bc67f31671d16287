package com.cytavel.bundlelibrary.scheme

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * A module's link entry: the router opens it with the link as data; [handleScheme] turns the link's path (and
 * the "routerPath" parameter, when the link has one) into the intent of the page to open. It opens that page, if
 * any, and closes.
 */
abstract class SchemeActivity : FragmentActivity() {

    abstract fun handleScheme(path: String, routerPath: String?): Intent?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent?.data
        val path = uri?.path ?: ""
        val routerPath = uri?.takeIf { it.isHierarchical }?.getQueryParameter("routerPath")
        val target = try {
            handleScheme(path, routerPath)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (target != null) {
            startActivity(target)
        }
        finish()
    }
}
