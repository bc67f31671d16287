package com.cytavel.versionupdate.listener

import android.view.View

fun interface OnClickListener {
    fun onClick(view: View)
}
