/*
 * Activity-event and visibility callbacks whose default implementations do nothing.
 */
package com.cytavel.eco.aac

interface ActivityEventObserver {
    fun onActivityEvent() {}
    fun onVisibilityChanged(visible: Boolean) {}
}
