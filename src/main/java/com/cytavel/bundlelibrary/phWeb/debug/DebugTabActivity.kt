/*
 * Builds its view in code, a selectable TextView inside a ScrollView, and fills it with the
 * DebugParams extra printed as indented JSON.
 */
package com.cytavel.bundlelibrary.phWeb.debug

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils

/** The H5 host's debug screen: what the page was opened with and its load times. */
class DebugTabActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrongly typed extra gives null, which Gson prints as the text null rather
        // than failing.
        val params = intent.getSerializableExtra(EXTRA_PARAMS) as? DebugParams
        val text = TextView(this).apply {
            setPadding(32, 32, 32, 32)
            setTextIsSelectable(true)
            text = GsonUtils.getGson().newBuilder().setPrettyPrinting().create().toJson(params)
        }
        setContentView(ScrollView(this).apply { addView(text) })
    }

    companion object {
        private const val EXTRA_PARAMS = "debugParams"

        @JvmStatic
        fun start(context: Context, params: DebugParams) {
            val intent = Intent(context, DebugTabActivity::class.java).putExtra(EXTRA_PARAMS, params)
            // Starting an activity from a context that is not an activity needs a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
