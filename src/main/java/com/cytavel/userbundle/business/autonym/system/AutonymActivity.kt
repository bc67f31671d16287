package com.cytavel.userbundle.business.autonym.system

/** The real-name page opened from the status and identity pages: the same form as the quick one. */
class AutonymActivity : AutonymFastActivity() {
    companion object {
        @JvmStatic
        fun start(context: android.content.Context, bundle: android.os.Bundle? = null) {
            val intent = android.content.Intent(context, AutonymActivity::class.java)
            bundle?.let { intent.putExtras(it) }
            context.startActivity(intent)
        }
    }
}
