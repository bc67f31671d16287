/* Stands in for China Merchants Bank's pay SDK (not served by Maven Central): an answer, code a (0 paid) and message b. */
package cmbapi

class CMBResponse(@JvmField var a: Int, @JvmField var b: String) {
    companion object {
        const val UNPAID = -1
    }
}
