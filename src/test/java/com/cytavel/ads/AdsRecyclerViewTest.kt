/*
 * Checks AdsRecyclerView.removeItem on data given as a read-only list.
 */
package com.cytavel.ads

import com.cytavel.ads.base.view.slidead.AdsRecyclerView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.template.holder.TemplateHolderCreator
import com.cytavel.ads.template.manager.HBAdTemplateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdsRecyclerViewTest {

    @Test
    fun anAdOfAReadOnlyListStaysInsteadOfCrashing() {
        val ad = HBAdCreativeBean()
        val view = AdsRecyclerView(RuntimeEnvironment.getApplication())
        view.setHolderCreator(TemplateHolderCreator(HBAdTemplateManager()))
        // listOf gives a read-only List, so an item cannot be removed from it in place.
        view.setData(listOf(ad, HBAdCreativeBean()))
        assertTrue(view.removeItem(ad))
        // removeItem reports true, yet the adapter still holds both items and nothing is thrown.
        assertEquals(2, view.adapter!!.itemCount)
    }
}
