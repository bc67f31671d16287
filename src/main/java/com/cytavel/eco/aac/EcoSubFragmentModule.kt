/*
 * Binds a sub-module to a host fragment, which supplies its lifecycle and view-model store, and
 * lets it start activities for results. launchForResult finds or adds a headless InnerFragment in
 * the host's child fragment manager and launches through it. That fragment forwards each result to
 * the module's overridable onActivityResult. launchForResult needs the host to be attached, since
 * it uses the host's child fragment manager.
 */
package com.cytavel.eco.aac

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import androidx.fragment.app.Fragment

open class EcoSubFragmentModule(val fragment: Fragment, parentView: ViewGroup? = null) :
    EcoSubModule(fragment, fragment, parentView) {

    private var innerFragment: InnerFragment? = null

    /**
     * The identity hash code of this module makes the tag per instance, so distinct modules
     * normally get distinct tags.
     */
    private val innerFragmentTag = "InnerFragment@" + System.identityHashCode(this)

    protected fun getHostFragment(): Fragment = fragment

    protected fun getContext(): Context? = fragment.context

    protected fun getChildFragmentManager(): androidx.fragment.app.FragmentManager {
        return fragment.childFragmentManager
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun launchForResult(intent: Intent, requestCode: Int) {
        // Any exception is printed and swallowed.
        try {
            // The lookup uses the host fragment's child manager and a per-module tag, so each
            // module gets its own forwarding fragment.
            innerFragment =
                fragment.childFragmentManager.findFragmentByTag(innerFragmentTag) as? InnerFragment
            if (innerFragment == null) {
                val transaction = fragment.childFragmentManager.beginTransaction()
                innerFragment = InnerFragment(this)
                // commitNow attaches the child fragment before the launch, which requires an
                // attached fragment.
                transaction.add(innerFragment!!, innerFragmentTag).commitNow()
                innerFragment?.startActivityForResult(intent, requestCode)
            } else {
                innerFragment?.startActivityForResult(intent, requestCode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Headless fragment that forwards activity results to the module.
     */
    class InnerFragment(private val module: EcoSubFragmentModule? = null) : Fragment() {

        fun onReady() {

        }


        /**
         * Results are passed to onActivityResult unchanged.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            module?.onActivityResult(requestCode, resultCode, data)
        }
    }

}
