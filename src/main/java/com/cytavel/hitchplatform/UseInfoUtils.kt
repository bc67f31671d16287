package com.cytavel.hitchplatform

import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.cytavel.chezhu.business.User

class UseInfoUtils {
    var sp: SPUtils = SPUtils.getInstance("CytaVelMaJia")
    var currentUser: User? = null
    /**
     * Re-reads and parses the stored account on every call and caches the result in currentUser. A
     * missing account gives null.
     */
    private fun getUser():User?{
        val account = sp.getString("key_login_account")
        currentUser = Gson().fromJson(account, User::class.java)
        return currentUser
    }

    /**
     * Falls back to an empty string when no user is stored.
     */
    fun getToken():String{
        return  getUser()?.token ?: ""
    }

    fun getTicket():String{
        return  getUser()?.ticket ?: ""
    }
    fun getGuId():String{
        return  getUser()?.guid ?: ""
    }

    companion object {
        fun getInstance() : UseInfoUtils {
            return UseInfoUtils()
        }
    }

}
