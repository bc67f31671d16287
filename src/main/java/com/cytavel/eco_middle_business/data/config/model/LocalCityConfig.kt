/*
 * Holds a mutable list of CityItem entries; its removeAt override only calls the ArrayList
 * version.
 */
package com.cytavel.eco_middle_business.data.config.model

class LocalCityConfig : ArrayList<com.cytavel.eco_middle_business.data.config.model.CityItem>() {
    /**
     * Removes and returns the item at index, shifting later items left; an index out of range
     * throws.
     */
    override fun removeAt(index: Int): com.cytavel.eco_middle_business.data.config.model.CityItem {
        return super.removeAt(index)
    }
}
