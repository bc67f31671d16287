/*
 * A task loader driven only by start and cancel.
 */
package com.cytavel.taskcenter.loader.insert

interface IInsertTaskLoader {
    fun start()
    fun cancel()
}
