/*
 * Checks how the exception tips dialog sizes its scroll area. Short content leaves the height at
 * WRAP_CONTENT, while long content gets a fixed positive height below 30% of the screen height.
 * The screen is fixed by the qualifiers, and scrollHeight builds the dialog view from the helper
 * and reads contentScro's layout height without showing anything.
 */
package com.cytavel.userbundle

import android.app.Activity
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import com.cytavel.majia.R
import com.cytavel.userbundle.remote.service.exceptiontips.ExceptionTipsDialogHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class ExceptionTipsDialogTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun scrollHeight(content: String): Int =
        ExceptionTipsDialogHelper(activity).buildDialogView("账号异常", content)
            .findViewById<View>(R.id.contentScro).layoutParams.height

    @Test
    fun onlyContentTallerThanAThirdOfTheScreenScrolls() {
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, scrollHeight("短提示"))
        val screen = Point().also { activity.windowManager.defaultDisplay.getSize(it) }
        // Two hundred lines joined by newlines are far taller than the limit.
        val clamped = scrollHeight((1..200).joinToString("\n") { "第${it}行" })
        // The range starts at 1, so WRAP_CONTENT's negative value fails; the height must also be
        // below 0.3 times the screen's pixel height.
        assertTrue(clamped in 1 until (0.3 * screen.y).toInt())
    }
}
