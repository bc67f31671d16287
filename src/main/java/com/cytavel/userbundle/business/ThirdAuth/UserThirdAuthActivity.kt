package com.cytavel.userbundle.business.ThirdAuth

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.ThirdAuth.adapter.UserThirdAuthPermissionAdapter

/** What a third party is allowed (route /user/thirdAuth): the permission texts its caller hands it, one a row. */
class UserThirdAuthActivity : BaseBackActivity() {

    override fun getContentView(): Int = R.layout.user_activity_third_auth

    override fun init() {
        super.init()
        findViewById<RecyclerView>(R.id.permissionRv).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = UserThirdAuthPermissionAdapter(intent.getStringArrayListExtra(KEY_PERMISSIONS) ?: arrayListOf())
        }
    }

    companion object {
        const val KEY_PERMISSIONS = "permissions"
    }
}
