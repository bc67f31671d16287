/*
 * Binds a sub-module to an AppCompatActivity, which serves as both its lifecycle owner and
 * view-model store, and lets it start activities for results. launchForResult attaches a headless
 * InnerFragment to the activity's fragment manager under a tag unique to this module, then
 * launches through it. Results come back to that fragment, which forwards them to the module's
 * overridable onActivityResult. The message, toast and loading helpers cast the activity to
 * BaseActivity, so they need a host of that type.
 */
package com.cytavel.eco.aac

import android.content.Intent
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.vehicleplatform.utils.toast

open class EcoSubActModule(val activity: AppCompatActivity, parentView: ViewGroup? = null) :
    EcoSubModule(activity, activity, parentView) {


    private var innerFragment: InnerFragment? = null

    /**
     * A random UUID keeps the tag distinct per module instance, so two modules in one activity
     * never share a forwarding fragment.
     */
    private val innerFragmentTag = "InnerFragment-" + java.util.UUID.randomUUID()

    protected fun getHostActivity(): AppCompatActivity = activity

    protected fun getContextActivity(): AppCompatActivity = activity

    protected fun getFragmentManager(): androidx.fragment.app.FragmentManager {
        return activity.supportFragmentManager
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun launchForResult(intent: Intent, requestCode: Int) {
        // Any exception, for example when no activity handles the intent, is printed and
        // swallowed, so the caller gets neither a result nor an error.
        try {
            // Reuses a forwarding fragment already attached under this module's tag, so repeated launches
            // don't add duplicates to the activity.
            innerFragment =
                activity.supportFragmentManager.findFragmentByTag(innerFragmentTag) as? InnerFragment
            if (innerFragment == null) {
                val transaction = activity.supportFragmentManager.beginTransaction()
                innerFragment = InnerFragment(this)
                // commitNow attaches the fragment synchronously, because calling
                // startActivityForResult on a fragment that is not yet attached would throw.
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
    class InnerFragment(private val module: EcoSubActModule? = null) : Fragment() {

        fun onReady() {

        }


        /**
         * Only requests launched through this fragment come back here, and they reach
         * onActivityResult unchanged.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            module?.onActivityResult(requestCode, resultCode, data)
        }
    }


    protected fun showError(msg: String) {
        (activity as BaseActivity).showError(msg)
    }

    protected fun showMessage(msg: String) {
        (activity as BaseActivity).showMessage(msg)
    }

    protected fun showToast(s: String) {
        toast(activity as BaseActivity, s)
    }

    protected fun showLoading() {
        (activity as BaseActivity).showLoading()
    }

    protected fun hideLoading() {
        (activity as BaseActivity).hideLoading()
    }

}
