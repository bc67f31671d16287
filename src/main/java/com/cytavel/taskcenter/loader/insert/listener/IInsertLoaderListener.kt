/*
 * Insert callbacks for show, dismiss and reject; the loader listener adds load failure and end.
 */
package com.cytavel.taskcenter.loader.insert.listener

import com.cytavel.taskcenter.loader.IOnLoaderListener

interface IOnInsertListener {
    fun onShow()
    fun onDismiss()
    fun onReject()
}

interface IInsertLoaderListener : IOnLoaderListener, IOnInsertListener
