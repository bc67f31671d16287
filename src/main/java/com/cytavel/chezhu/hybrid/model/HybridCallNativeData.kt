/*
 * Holds one string payload that defaults to empty rather than null.
 */
package com.cytavel.chezhu.hybrid.model

class HybridCallNativeData {
    var data: String = ""
}
