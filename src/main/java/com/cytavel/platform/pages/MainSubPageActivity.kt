package com.cytavel.platform.pages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.majia.R
import com.cytavel.middleware.tablibrary.manager.RegisterManager
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.homepage.IHomePageRegisterTabService

/**
 * Hosts one bottom tab of the main page: the bundles register their tabs on first need, then the
 * tab's callback shows its fragment in this activity's container. A tab that did not open (login
 * asked first) closes the host.
 */
class MainSubPageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoTitleActivity)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.main_tab_container })
        // Over the tab: the container pages draw their guides in (MeFragmentV2.getAdvContainer).
        addContentView(FrameLayout(this).apply { id = R.id.fl_adv }, ViewGroup.LayoutParams(-1, -1))
        val register = RegisterManager.getInstance().getTabRegister(intent.getStringExtra(EXTRA_TAB_KEY))
        if (register.callBack == null) {
            HelloRouter.getServices(IHomePageRegisterTabService::class.java).forEach { it.registerPageTab(this) }
        }
        if (register.callBack?.b(this, 0) == null) finish()
    }

    companion object {
        const val EXTRA_TAB_KEY = "tabKey"

        @JvmStatic
        fun start(context: Context, tabKey: String) {
            val intent = Intent(context, MainSubPageActivity::class.java).putExtra(EXTRA_TAB_KEY, tabKey)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
