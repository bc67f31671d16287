/*
 * Exposes the scan result string held by a scan host.
 */
package com.cytavel.platform.scan.kernal.intes

interface IResultExtension {

    fun getScanResult():String?
}
