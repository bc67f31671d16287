package com.cytavel.transactorlibrary.modulebridge.kernal

import android.content.Context
import android.content.Intent
import android.os.Bundle

/** Opens the screen a module declares for an action (its manifest intent filter), inside this app. */
object ModuleManager {

    @JvmStatic
    fun start(context: Context, action: String, bundle: Bundle?, flags: Int) {
        val intent = Intent(action).setPackage(context.packageName).addFlags(flags)
        bundle?.let { intent.putExtras(it) }
        context.startActivity(intent)
    }
}
