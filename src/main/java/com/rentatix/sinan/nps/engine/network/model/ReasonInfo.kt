/*
 * One reason entry in a template list, with guid and name.
 */
package com.rentatix.sinan.nps.engine.network.model

class ReasonInfo {
    lateinit var guid: String
    lateinit var name: String
}
