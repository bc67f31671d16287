package com.cytavel.unpaid.payresult

import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.startup.TaskDispatcher
import com.cytavel.ui.widget.HMUIToast

/**
 * The outcome of one unpaid-cashier visit for whoever opened it: the first code and message handled reach the
 * listener; reset() forgets the listener (the visit ended another way, e.g. paid).
 */
class UnpaidPayResultManager private constructor() {

    fun interface ResultListener {
        fun onResult(code: Int, msg: String)
    }

    private var listener: ResultListener? = null

    @Synchronized
    fun setResultListener(listener: ResultListener?) {
        this.listener = listener
    }

    /** Hands the result to the listener, once. */
    fun handle(code: Int, msg: String) {
        val takenListener = synchronized(this) { listener.also { listener = null } }
        takenListener?.onResult(code, msg)
    }

    /** Shows the message, then hands the result on. */
    fun showResult(code: Int, msg: String) {
        val app = TaskDispatcher.getApplication()
        if (app != null && !EmptyUtils.isEmpty(msg)) {
            try {
                HMUIToast.toast(app, msg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        handle(code, msg)
    }

    @Synchronized
    fun reset() {
        listener = null
    }

    companion object {
        private val instance = UnpaidPayResultManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
