/*
 * Hosts one FlutterHostFragment in an AppCompatActivity and hands it the launching Intent's extras
 * as arguments. onCreate hides the action bar and applies a transparent window when the
 * "background_mode" extra asks for it. It then inflates the layout holding R.id.contain, and on
 * Lollipop and later makes the status bar transparent. A fragment already attached under its class
 * simple name is reused instead of added again. Back presses and activity results are passed on to
 * that fragment.
 */
package com.cytavel.flutter.platform.android.flutterboost

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import com.cytavel.majia.R
import io.flutter.embedding.android.FlutterActivityLaunchConfigs

open class FlutterHostAppCompatActivity : AppCompatActivity(), LifecycleOwner {
    private var fragment: FlutterHostFragment? = null

    private fun applyTransparentBackground() {
        // Only the transparent mode changes the window; FLAG_LAYOUT_NO_LIMITS lets the content
        // extend past the screen decorations.
        if (backgroundMode == FlutterActivityLaunchConfigs.BackgroundMode.transparent) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
    }

    private fun makeStatusBarTransparent() {

        // Any exception from these window calls is caught and ignored, leaving the status bar as
        // it was.
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            val decorView = window.decorView
            val uiOptions =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            // These flags let content draw under the status bar while keeping layout insets
            // stable.
            decorView.systemUiVisibility = uiOptions
        } catch (e: Exception) {
        }

    }

    open val backgroundMode: FlutterActivityLaunchConfigs.BackgroundMode
        get() = if (getIntent().hasExtra("background_mode")) {
            val backgroundModeString = getIntent().getStringExtra("background_mode")
            FlutterActivityLaunchConfigs.BackgroundMode.valueOf(backgroundModeString ?: "")
        } else {
            FlutterActivityLaunchConfigs.BackgroundMode.opaque
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // super runs first, then the fragment converts the result through FlutterBoostWrapper and
        // handles it.
        fragment?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so the back action is left entirely to the fragment.
        fragment?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        applyTransparentBackground()
        setContentView(R.layout.hb_flutter_boost_fragment_acty_layout)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            makeStatusBarTransparent()
        }
        fragment = supportFragmentManager.findFragmentByTag(
            FlutterHostFragment::class.java.simpleName
        ) as? FlutterHostFragment
        // After recreation the fragment manager has already restored the fragment, so only the
        // reference is kept.
        if (fragment != null) return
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
