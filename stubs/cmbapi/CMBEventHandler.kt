/* Stands in for China Merchants Bank's pay SDK (not served by Maven Central): receives answers. */
package cmbapi

interface CMBEventHandler {
    fun onResp(response: CMBResponse)
}
