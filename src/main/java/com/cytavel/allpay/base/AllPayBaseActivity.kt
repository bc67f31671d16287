package com.cytavel.allpay.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** A pay page: shows [getContentView], then runs [init]. */
abstract class AllPayBaseActivity : AppCompatActivity() {

    abstract fun getContentView(): Int

    open fun init() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentView())
        init()
    }
}
