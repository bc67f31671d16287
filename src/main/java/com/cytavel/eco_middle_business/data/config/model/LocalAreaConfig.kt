/*
 * Holds a mutable list of AreaItem entries; its removeAt override only calls the ArrayList
 * version.
 */
package com.cytavel.eco_middle_business.data.config.model

class LocalAreaConfig : ArrayList<com.cytavel.eco_middle_business.data.config.model.AreaItem>() {
    /**
     * Removes and returns the item at index, shifting later items left; an index out of range
     * throws.
     */
    override fun removeAt(index: Int): com.cytavel.eco_middle_business.data.config.model.AreaItem {
        return super.removeAt(index)
    }
}
