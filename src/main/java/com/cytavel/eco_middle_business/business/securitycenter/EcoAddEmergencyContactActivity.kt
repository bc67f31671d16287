/*
 * Adds one emergency contact to the list passed in by startForResult. The name and phone fields
 * enable the confirm button, and a throttled click runs submitContact. submitContact validates the
 * input, appends the contact, encrypts the whole list as JSON and hands it to the view model.
 * updateResult then either finishes with RESULT_OK or removes the pending contact, and uiState
 * errors show a network toast.
 */
package com.cytavel.eco_middle_business.business.securitycenter

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.eco.data.model.ApiState
import com.cytavel.eco_middle_business.business.securitycenter.vm.EmergencyContactVm
import com.cytavel.eco_middle_business.data.business.security.model.EmergencyContact
import com.cytavel.middle.securitycenter.util.AesUtils
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.support.kotlin.extensions.throttleClick
import com.cytavel.middle.securitycenter.util.isPhoneNumber
import kotlinx.android.synthetic.main.activity_eco_add_emergency_contact.*
import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray

class EcoAddEmergencyContactActivity : BaseBackActivity() {
    private val viewModel by lazy { ViewModelProviders.of(this).get(EmergencyContactVm::class.java) }
    /**
     * This is the full list, existing contacts included; each submission sends all of it, not only
     * the new entry.
     */
    private var contacts = arrayListOf<EmergencyContact>()
    /**
     * This is the contact from the latest submit, kept so a failed save can take it back out of
     * contacts.
     */
    private var pendingContact = EmergencyContact()

    companion object {
        private const val EMERGENCY_CONTACTS_KEY = "emergency_contacts"
        fun startForResult(context: Activity, requestCode: Int, contacts: ArrayList<EmergencyContact>) {
            // The list travels as a parcelable extra under EMERGENCY_CONTACTS_KEY and is read back
            // in onCreate.
            context.startActivityForResult<EcoAddEmergencyContactActivity>(requestCode, EMERGENCY_CONTACTS_KEY to contacts)
        }
    }

    override fun isTintStatusBar(): Boolean = true

    override fun getContentView(): Int = R.layout.activity_eco_add_emergency_contact

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contacts = intent.getParcelableArrayListExtra(EMERGENCY_CONTACTS_KEY)
        viewModel.updateResult.observe(this, Observer { result ->
            onSaveResult(result)
        })

        viewModel.uiState.observe(this, Observer { state ->
            onApiState(state)
        })

        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Trim only removes the ends, so inner spaces still count toward the 11
                // characters. For example, " 1380000000 " trims to 10 characters and the button
                // stays disabled. Full format checking happens later in isPhoneNumber.
                tvConfirm.isEnabled = (etName.text.toString().trim().isNotEmpty() && etPhone.text.toString().trim().length >= 11)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        }
        etName.addTextChangedListener(watcher)
        etPhone.addTextChangedListener(watcher)
        tvConfirm.setOnClickListener {
            throttleClick {
                submitContact()
            }
        }
    }

    private fun onApiState(state: ApiState.State) {
        // Default state handling is left to ApiState.handleDefaultState; the lambda ignores both
        // arguments and only shows a network error toast.
        ApiState.handleDefaultState(this, state) { _, _ ->
            toast("网络异常，请检查网络连接")
        }
    }

    private fun onSaveResult(result: Boolean) {
        if (result) {
            // RESULT_OK is set with no data, so the updated list is not returned to the caller.
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            // Removal relies on EmergencyContact equality, and rolling back lets a retry with the
            // same phone pass the duplicate check again.
            contacts.remove(pendingContact)
        }
    }

    private fun submitContact() {
        val name = etName.text.toString().trim()
        val phone = etPhone.text.toString().trim()

        // The checks run in order: phone format, then not the user's own mobile, then not already
        // in the list. Each failure shows a toast and returns before contacts is changed.
        if (!isPhoneNumber(phone)) {
            toast(this@EcoAddEmergencyContactActivity.getString(R.string.eco_add_emergency_contact_phone_illegal))
            return
        }

        if (phone == DBAccessor.getInstance().getUserAccessor().getMobile()) {
            toast(this@EcoAddEmergencyContactActivity.getString(R.string.eco_add_emergency_contact_cannot_add_self))
            return
        }

        if (contacts.any { it.phone == phone }) {
            toast(this@EcoAddEmergencyContactActivity.getString(R.string.eco_add_emergency_contact_phone_existed))
            return
        }

        // Both name and phone are stored trimmed, matching the values that were checked.
        pendingContact = EmergencyContact(name, phone)
        contacts.add(pendingContact)

        // The list is serialized to JSON, parsed into a JSONArray, re-serialized and encrypted;
        // the !! throws if encrypt returns null.
        val updateStr = AesUtils.encrypt(JSONArray(JsonUtils.toJson(contacts)).toString())!!
        viewModel.updateEmergencyContacts(updateStr)
    }
}
