package com.cytavel.eco_middle_business

import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.SafetyActions
import com.cytavel.eco_middle_business.business.securitycenter.EcoAddEmergencyContactActivity
import com.cytavel.eco_middle_business.business.securitycenter.EcoEmergencyContactActivity
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.util.AesUtils
import org.json.JSONArray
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
// Screens are only started, not resumed (BaseActivity.onResume calls UMeng's MobclickAgent).
class EcoEmergencyContactTest {
    @get:Rule
    val gateway = SignedInGateway { SafetyActions.load() }
    private val standIn get() = gateway.standIn

    /**
     * Encrypts a JSON array of name and phone objects in the same form saved() decrypts. Each
     * contact is named "n" followed by its phone, and the order of the phones is kept.
     */
    private fun contacts(vararg phones: String) =
        AesUtils.encrypt(JSONArray(phones.map { mapOf("name" to "n$it", "phone" to it) }).toString())

    private fun saved(): List<String> = JSONArray(AesUtils.decrypt(standIn.state["emergencyContacts"] as String)).let { a ->
        (0 until a.length()).map { a.getJSONObject(it).getString("phone") }
    }

    /**
     * Takes the text from the toast's view when that view is a TextView, and otherwise from the
     * Toast's private mText field through reflection. The result is null when no toast has been
     * shown.
     */
    private fun lastToast() = ShadowToast.getLatestToast()?.let {
        (it.view as? TextView)?.text?.toString()
            ?: Toast::class.java.getDeclaredField("mText").apply { isAccessible = true }.get(it)?.toString()
    }

    /**
     * Polls until the condition holds or 5 seconds pass, advancing the main looper 10 ms at a
     * time. It does not fail on timeout, so callers assert afterwards.
     */
    private fun idle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /**
     * Builds the list screen up to visible, never resumed, and returns its RecyclerView. The
     * contacts load only after this returns, so callers wait on the item count.
     */
    private fun openList(): RecyclerView {
        val list = Robolectric.buildActivity(EcoEmergencyContactActivity::class.java).create().start().visible().get()
        return list.findViewById(R.id.rvContact)
    }

    @Test
    fun addSavesTheWholeEncryptedListRefusingOwnDuplicateAndInvalidNumbers() {
        standIn.state["emergencyContacts"] = contacts("13911112222")
        val rv = openList()
        idle { rv.adapter!!.itemCount == 3 }
        assertEquals(3, rv.adapter!!.itemCount) // header, the contact, the add footer
        // Measuring and laying out the RecyclerView creates view holders so positions can be
        // looked up. With one contact, position 2 is the add footer, whose first child is clicked.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        (rv.findViewHolderForAdapterPosition(2)!!.itemView as ViewGroup).getChildAt(0).performClick()
        // The footer click starts the add screen from the list activity, and that intent is
        // replayed to build the add screen.
        val intent = shadowOf(rv.context as android.app.Activity).nextStartedActivity
        val add = Robolectric.buildActivity(EcoAddEmergencyContactActivity::class.java, intent).create().start().visible().get()
        add.findViewById<EditText>(R.id.etName).setText("Bob")
        val phone = add.findViewById<EditText>(R.id.etPhone)
        // Each refused number must show its own toast text: 13800000000 gets the cannot-add-self
        // text, the already-saved 13911112222 gets the existed text, and 23911112222 gets the
        // illegal text.
        for ((number, refusal) in listOf("13800000000" to R.string.eco_add_emergency_contact_cannot_add_self,
                "13911112222" to R.string.eco_add_emergency_contact_phone_existed,
                "23911112222" to R.string.eco_add_emergency_contact_phone_illegal)) {
            phone.setText(number)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the click throttle
            add.findViewById<TextView>(R.id.tvConfirm).performClick()
            assertEquals(add.getString(refusal), lastToast())
        }
        phone.setText("13733334444")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        add.findViewById<TextView>(R.id.tvConfirm).performClick()
        idle { add.isFinishing }
        assertTrue(add.isFinishing)
        // The whole list is saved, with the old contact first and the new one appended after it.
        assertEquals(listOf("13911112222", "13733334444"), saved())
    }

    @Test
    fun fiveContactsHideTheAddRowAndTheLastOneCannotBeDeleted() {
        standIn.state["emergencyContacts"] = contacts("13900000001", "13900000002", "13900000003", "13900000004", "13900000005")
        val rv = openList()
        idle { rv.adapter!!.itemCount == 6 }
        assertEquals(6, rv.adapter!!.itemCount) // header and five contacts, no footer

        standIn.state["emergencyContacts"] = contacts("13900000001")
        val single = openList()
        idle { single.adapter!!.itemCount == 3 }
        single.measure(0, 0); single.layout(0, 0, 1000, 2000)
        val row = single.findViewHolderForAdapterPosition(1)!!.itemView as ViewGroup
        assertEquals(android.view.View.GONE, row.findViewById<android.view.View>(R.id.iv_delete).visibility)
    }

    @Test
    fun deletingOneOfFiveContactsBringsBackTheAddRow() {
        standIn.state["emergencyContacts"] = contacts("13900000001", "13900000002", "13900000003", "13900000004", "13900000005")
        val rv = openList()
        idle { rv.adapter!!.itemCount == 6 }
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        // Position 1 is the first contact. Its delete icon removes it, and the remaining four are
        // saved in their old order.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.iv_delete).performClick()
        // The row count is six both before and after the delete (five contacts and no footer, then
        // four contacts and a footer), so the stored list size is what shows the delete happened.
        idle { saved().size == 4 && rv.adapter!!.itemCount == 6 }
        assertEquals(listOf("13900000002", "13900000003", "13900000004", "13900000005"), saved())
        assertEquals(6, rv.adapter!!.itemCount) // header, four contacts, the add footer again
    }
}
