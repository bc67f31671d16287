/*
 * Base of every Eco event; ubt copies businessInfo into each HiUBT event.
 */
package com.cytavel.eco.ubt.event

open class EcoEvent {
    /**
     * Declared outside the data-class constructors, so it is left out of their equals, hashCode
     * and copy.
     */
    var businessInfo: HashMap<String, String> = HashMap()
}
