/*
 * Observer for LiveData of events. It passes content to the callback only when
 * getContentIfNotHandled returns non-null, and it ignores null events.
 */
package com.cytavel.ebike.vvm.modelcontrol

import androidx.lifecycle.Observer

class EBikeLifecycleEventObserver<T>(private val onEventUnhandledContent: (data: T) -> Unit) :
    Observer<EBikeNotifyEvent<out T>> {

    override fun onChanged(data: EBikeNotifyEvent<out T>?) {
        dispatch(data)
    }

    fun dispatch(event: EBikeNotifyEvent<out T>?) {
        event?.getContentIfNotHandled()?.let {
            onEventUnhandledContent.invoke(it)
        }
    }
}
