package com.cytavel.majia

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun appResourcesLoad() {
        val app = RuntimeEnvironment.getApplication()
        assertFalse(app.getString(R.string.app_name).isEmpty())
        app.getDrawable(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
    }
}
