/*
 * Shows the safe-mode warning screen: the log button opens a crash file browser fragment in the
 * container, and the back button closes the screen.
 */
package com.cytavel.startupprotect.protection

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.cytavel.majia.R
import com.cytavel.startupprotect.utils.CrashCacheUtils

class DebugSafeModeTipActivity : AppCompatActivity() {

    internal fun reset() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_safe_mode_warning)
        findViewById<View>(R.id.log).setOnClickListener {
            // The browser is looked up by class name so that the screen still works without it;
            // only a missing class is tolerated, and in that case the click does nothing.
            val fragment: Fragment? = try {
                Class.forName("com.cytavel.doraemonkit.extension.kit.uihelper.crash.CrashFileExplorerFragment")
                  .newInstance() as Fragment?
            } catch (e: ClassNotFoundException) {
                null
            }
            if (fragment == null) {
                return@setOnClickListener
            }
            val arguments = Bundle()
            // The browser learns which directory to list through the dir_key argument; each click
            // creates a new fragment that replaces any one already shown.
            arguments.putSerializable(
              "dir_key", CrashCacheUtils.getCrashExplorerDir(
                this
              )
            )
            fragment.arguments = arguments
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.container, fragment).commit()
        }
        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }
    }
}
