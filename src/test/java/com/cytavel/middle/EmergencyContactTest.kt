/*
 * Exercises the emergency contact list screen and the add screen against SignedInGateway with
 * SafetyActions loaded. The contacts live in standIn.state as one AesUtils-encrypted JSON string,
 * which the list screen reads. The add screen is launched by clicking the footer row, and a
 * confirmed add writes the whole list back. saved() decrypts that list to its phone numbers. Three
 * refused numbers are checked through the latest toast before a valid one is accepted.
 */
package com.cytavel.middle

import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.SafetyActions
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.activity.AddEmergencyContactActivity
import com.cytavel.middle.securitycenter.activity.EmergencyContactActivity
import com.cytavel.middle.securitycenter.entity.EmergencyContact
import com.cytavel.middle.securitycenter.util.AesUtils
import com.cytavel.publicbundle.utils.JsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
// Screens are only started, not resumed: BaseActivity.onResume calls UMeng's MobclickAgent, whose
// class files fail JVM verification.
class EmergencyContactTest {
    /**
     * JUnit rule whose lambda loads SafetyActions; standIn below reaches its state map.
     */
    @get:Rule
    val gateway = SignedInGateway { SafetyActions.load() }
    private val standIn get() = gateway.standIn

    /**
     * Decrypts the stored contacts and keeps only their phone numbers in saved order; a missing
     * entry fails the cast.
     */
    private fun saved(): List<String?> =
        JsonUtils.parseList(AesUtils.decrypt(standIn.state["emergencyContacts"] as String), EmergencyContact::class.java).map { it.phone }

    // HMUIToast shows its text in a view of its own (or, in the background, a plain text toast).
    private fun lastToast() = ShadowToast.getLatestToast()?.let {
        (it.view as? TextView)?.text?.toString()
            ?: Toast::class.java.getDeclaredField("mText").apply { isAccessible = true }.get(it)?.toString()
    }

    /**
     * Polls until the condition holds or five seconds pass, advancing the main looper 10 ms and
     * sleeping 10 ms each round so background work can post back. It does not fail on timeout; the
     * caller's assertion does.
     */
    private fun idle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    @Test
    fun listLoadsAndAddSavesWholeEncryptedListRefusingOwnAndDuplicateNumbers() {
        // Seeds one encrypted stored contact, Ann.
        standIn.state["emergencyContacts"] = AesUtils.encrypt("[{\"name\":\"Ann\",\"phone\":\"13911112222\"}]")
        val list = Robolectric.buildActivity(EmergencyContactActivity::class.java).create().start().visible().get()
        val rv = list.findViewById<RecyclerView>(R.id.rvContact)
        // The adapter fills asynchronously, so wait until the header, Ann's row and the footer are
        // all there.
        idle { rv.adapter!!.itemCount == 3 }
        assertEquals(3, rv.adapter!!.itemCount) // header, Ann, add footer

        val intent = shadowOf(list).let {
            // Measuring and laying out the RecyclerView creates its view holders, so position 2
            // can be found.
            rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
            (rv.findViewHolderForAdapterPosition(2)!!.itemView as android.view.ViewGroup).getChildAt(0).performClick()
            it.nextStartedActivity
        }
        val add = Robolectric.buildActivity(AddEmergencyContactActivity::class.java, intent).create().start().visible().get()
        val name = add.findViewById<EditText>(R.id.etName)
        val phone = add.findViewById<EditText>(R.id.etPhone)
        val confirm = add.findViewById<TextView>(R.id.tvConfirm)
        name.setText("Bob")
        // Each number is paired with the toast it must raise, in order: cannot add self, already
        // on the list, and illegal number.
        for ((number, refusal) in listOf("13800000000" to R.string.sc_add_emergency_contact_cannot_add_self,
                "13911112222" to R.string.sc_add_emergency_contact_phone_existed,
                "23911112222" to R.string.sc_add_emergency_contact_phone_illegal)) {
            phone.setText(number)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the click throttle
            confirm.performClick()
            assertEquals(add.getString(refusal), lastToast())
        }
        phone.setText("13733334444")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        confirm.performClick()
        // The save runs asynchronously; wait until the add screen finishes.
        idle { add.isFinishing }
        assertTrue(add.isFinishing)
        // The whole list is written back, with Ann's number first and then the new one.
        assertEquals(listOf("13911112222", "13733334444"), saved())
    }
}
