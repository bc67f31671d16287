/* Stands in for China Merchants Bank's pay SDK (not served by Maven Central): a pay request (params, app url, h5 url, method, use app). */
package cmbapi

class CMBRequest {
    @JvmField var a: String? = null
    @JvmField var b: String? = null
    @JvmField var c: String? = null
    @JvmField var d: String? = null
    @JvmField var e: Boolean = false
}
