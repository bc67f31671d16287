package com.cytavel.userbundle.business.changenickname

import android.app.Activity
import android.content.Context
import android.content.Intent

/** The nickname editor: an empty page, since the editor and its request are not in this build; its starters are what my info calls. */
class ChangeNickNameActivity : Activity() {
    companion object {
        @JvmStatic
        fun start(context: Context) = context.startActivity(Intent(context, ChangeNickNameActivity::class.java))

        @JvmStatic
        fun startForResult(context: Context, requestCode: Int) =
            (context as Activity).startActivityForResult(Intent(context, ChangeNickNameActivity::class.java), requestCode)
    }
}
