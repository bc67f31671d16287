/*
 * Hosts one FlutterHostFragment in a plain FragmentActivity, with no window styling. It inflates
 * the layout holding R.id.contain, then reuses a fragment found under its class simple name or
 * adds a new one with the Intent extras as arguments. Back presses go only to the fragment.
 * Activity results are not forwarded to it here.
 */
package com.cytavel.flutter.platform.android.flutterboost

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import com.cytavel.majia.R

open class FlutterHostFragmentActivity : FragmentActivity(), LifecycleOwner {
    private var fragment: FlutterHostFragment? = null

    override fun onBackPressed() {
        fragment?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hb_flutter_boost_fragment_acty_layout)
        val restored = supportFragmentManager.findFragmentByTag(FlutterHostFragment::class.java.simpleName) as? FlutterHostFragment
        if (restored != null) {
            // Keeping the restored instance makes onBackPressed reach the fragment the manager
            // recreated, and no second fragment is added.
            fragment = restored
            return
        }
        fragment = FlutterHostFragment()
        fragment!!.setArguments(getIntent()?.extras)
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()

        // commitAllowingStateLoss lets the add go through even if the activity state was already
        // saved.
        transaction
            .add(R.id.contain, fragment!!, FlutterHostFragment::class.java.simpleName)
            .show(fragment!!).commitAllowingStateLoss()
    }
}
