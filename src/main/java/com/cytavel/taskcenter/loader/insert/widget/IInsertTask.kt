/*
 * Inserted task: its showing state, process to run it, reject with a code, and an insert listener.
 */
package com.cytavel.taskcenter.loader.insert.widget

import com.cytavel.taskcenter.loader.insert.listener.IOnInsertListener

interface IInsertTask {
    fun isShowing(): Boolean
    fun process()
    fun reject(code: Int, message: String?)
    fun setOnInsertListener(listener: IOnInsertListener)
}
