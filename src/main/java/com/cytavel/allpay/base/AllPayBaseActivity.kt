/*
 * Base pay page: onCreate sets the layout from getContentView, which defaults to getLayoutId, and
 * then calls init once the layout is in place.
 */
package com.cytavel.allpay.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** A pay page: shows [getContentView] (none for 0), then runs [init]. */
abstract class AllPayBaseActivity : AppCompatActivity() {

    open fun getLayoutId(): Int = 0

    open fun getContentView(): Int = getLayoutId()

    open fun init() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = getContentView()
        // An id of 0 skips setContentView.
        if (layout != 0) setContentView(layout)
        init()
    }
}
