package com.cytavel.userbundle.business.login.loginstrategy

import android.os.Bundle
import com.cytavel.userbundle.business.login.model.entity.LoginStrategy

/** The sign-in way on screen: which one it is, and the arguments it shows with. */
interface ILoginStrategy {
    fun getLoginStrategy(): LoginStrategy

    fun updateArguments(arguments: Bundle)
}
