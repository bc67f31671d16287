/*
 * One test fills HMUIInputEditTextGroup's four boxes and checks that the finished listener fires
 * only after the fourth. It then checks that remove drops the last character and clearInputString
 * empties the code and leaves the first box focusable.
 */
package com.cytavel.vehicle.ui

import android.widget.EditText
import com.cytavel.majia.R
import com.cytavel.vehicle.ui.widget.inputedittext.HMUIInputEditTextGroup
import com.cytavel.vehicle.ui.widget.inputedittext.OnInputFinishedListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HMUIWidgetsTest {
    @Test
    fun inputGroupReportsTheCodeOnceFourBoxesAreFilledAndBackspaceReopensTheLastBox() {
        val group = HMUIInputEditTextGroup(RuntimeEnvironment.getApplication())
        val finished = ArrayList<String>()
        group.setOnInputFinishedListener(OnInputFinishedListener { finished.add(it) })
        // Boxes one to three get "1", "2" and "3"; with three of four filled, nothing is reported.
        listOf(R.id.first_et, R.id.second_et, R.id.third_et).forEachIndexed { i, id ->
            group.findViewById<EditText>(id).setText("${i + 1}")
        }
        assertTrue(finished.isEmpty())
        assertTrue(group.findViewById<EditText>(R.id.forth_et).isFocusable)
        group.findViewById<EditText>(R.id.forth_et).setText("4")
        // The fourth digit completes the code, and it is reported once as "1234".
        assertEquals(listOf("1234"), finished)

        // remove drops the last character, so the text goes from "1234" to "123".
        group.remove()
        assertEquals("123", group.text)
        group.clearInputString()
        assertEquals("", group.text)
        assertTrue(group.findViewById<EditText>(R.id.first_et).isFocusable)
    }
}
