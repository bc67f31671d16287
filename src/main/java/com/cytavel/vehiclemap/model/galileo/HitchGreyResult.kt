/*
 * List of grey entries, used as the grey-result response payload; both overrides just delegate to
 * ArrayList.
 */
package com.cytavel.vehiclemap.model.galileo

class HitchGreyResult : ArrayList<HitchGreyEntity>() {
    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): HitchGreyEntity {
        return super.removeAt(index)
    }
}
