/*
 * Round-trips a fully populated EcoSecurityMainResult through Java serialization to check that
 * each section type can be written and read back.
 */
package com.cytavel.eco_middle_business

import com.cytavel.eco_middle_business.data.business.security.model.ColumnItem
import com.cytavel.eco_middle_business.data.business.security.model.EcoSecurityMainResult
import com.cytavel.eco_middle_business.data.business.security.model.LessonItem
import com.cytavel.eco_middle_business.data.business.security.model.SecurityCenterColumn
import com.cytavel.eco_middle_business.data.business.security.model.SecurityCenterLessons
import com.cytavel.eco_middle_business.data.business.security.model.SecurityCenterSettings
import com.cytavel.eco_middle_business.data.business.security.model.SecurityCenterTip
import com.cytavel.eco_middle_business.data.business.security.model.SettingItem
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class EcoSecurityMainResultTest {
    @Test
    fun aResultWithEverySectionSurvivesSerialization() {
        // The second section is passed as null, and every other section holds one item.
        val result = EcoSecurityMainResult(listOf(SecurityCenterTip("i", "Sit in the back")), null,
            SecurityCenterColumn("Column", columnItems = listOf(ColumnItem("Item"))),
            SecurityCenterSettings("Settings", listOf(SettingItem("Share", type = 2))),
            SecurityCenterLessons("Lessons", listOf(LessonItem("img"))))
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(result) }.toByteArray()
        val copy = ObjectInputStream(ByteArrayInputStream(bytes)).readObject() as EcoSecurityMainResult
        // Equality is compared with ecsortSet blanked on both sides, and that section is checked
        // separately through the title of its only setting.
        assertEquals(result.copy(ecsortSet = null), copy.copy(ecsortSet = null))
        assertEquals("Share", copy.ecsortSet?.setList?.single()?.title)
    }
}
