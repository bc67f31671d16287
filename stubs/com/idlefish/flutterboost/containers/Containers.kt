// Stand-in for FlutterBoost's page containers (com.idlefish.flutterboost.containers), a Flutter host no public
// registry serves: no Flutter view is drawn (no Dart runs); a container holds its page's url params.
package com.idlefish.flutterboost.containers

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import java.io.Serializable

open class BoostFlutterActivity : AppCompatActivity() {
    open fun getUrlParams(): Map<String, Any> = emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
    }

    class SerializableMap : Serializable {
        var map: Map<String, Any>? = null
    }
}

open class FlutterBoostFragment : Fragment() {
    open fun getUrlParams(): Map<String, Any> = emptyMap()

    /** Back on a Flutter page: with no Flutter history here, the screen closes. */
    open fun onBackPressed() {
        activity?.finish()
    }
}
