/*
 * Shows AudioRecordAuthDialog twice, each time in a fresh AppCompatActivity, and checks its
 * callback: confirm answers true and reject answers false. The title is checked as the two title
 * strings plus a colon, carrying three colour spans.
 */
package com.cytavel.eco_middle_business

import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.eco_middle_business.business.recordauth.AudioRecordAuthDialog
import com.cytavel.majia.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioRecordAuthDialogTest {
    /**
     * Callback, scenes and orderStatus are set before show. The looper idle lets the fragment
     * transaction run so that requireView succeeds.
     */
    private fun show(answers: MutableList<Boolean>): AudioRecordAuthDialog {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = AudioRecordAuthDialog().apply { callback = { answers.add(it) }; scenes = "1"; orderStatus = "10" }
        dialog.show(activity.supportFragmentManager, "recordAuth")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun confirmAnswersYesAndAnyOtherCloseAnswersNo() {
        val answers = mutableListOf<Boolean>()
        val dialog = show(answers)
        val title = dialog.requireView().findViewById<TextView>(R.id.rvMainTitle).text as Spanned
        // The title joins the main and styled title strings, followed by a full-width colon.
        assertEquals(dialog.getString(R.string.eco_common_audio_auth_title) + dialog.getString(R.string.eco_common_audio_auth_title_style) + "：", title.toString())
        // Three foreground colour spans cover parts of the title, and their exact ranges are not
        // checked.
        assertEquals(3, title.getSpans(0, title.length, ForegroundColorSpan::class.java).size)
        dialog.requireView().findViewById<TextView>(R.id.tvDriverConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A second dialog in a new activity shares the answers list, so the list holds both
        // answers in order.
        show(answers).requireView().findViewById<TextView>(R.id.tvDriverReject).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), answers)
    }
}
