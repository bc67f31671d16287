/*
 * Holds a list of grey key entries; its removeAt only calls the ArrayList version.
 */
package com.cytavel.eco_middle_business.data.config.model

class HitchGrayResult : ArrayList<HitchGrayEntity>() {
    override fun removeAt(index: Int): HitchGrayEntity {
        return super.removeAt(index)
    }
}
