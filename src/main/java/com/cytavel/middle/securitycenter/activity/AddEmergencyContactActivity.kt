/*
 * Lets the user add one emergency contact to the list passed in by the caller, either typed in or
 * filled from a picked contact. The caller's list is used to reject duplicates and as the base of
 * the saved list. On confirm, the phone is checked, the whole list plus the new entry is
 * serialized to JSON, passed through AesUtils.encrypt and handed to EmergencyContactVm. The view
 * model's save result, observed in onCreate, closes the screen with RESULT_OK when it reports
 * success.
 */
package com.cytavel.middle.securitycenter.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.entity.EmergencyContact
import com.cytavel.middle.securitycenter.util.AesUtils
import com.cytavel.middle.securitycenter.util.getContactNameAndPhone
import com.cytavel.middle.securitycenter.util.isPhoneNumber
import com.cytavel.middle.securitycenter.util.removeSpaces
import com.cytavel.middle.securitycenter.vm.EmergencyContactVm
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.support.kotlin.extensions.throttleClick

import kotlinx.android.synthetic.main.activity_sc_add_emergency_contact.*
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONArray

/**
 * 添加紧急联系人界面
 */
class AddEmergencyContactActivity : BaseBackActivity() {

    companion object {
        private const val pickContactRequestCode = 0x01
        private const val extraContactsKey = "emergency_contacts"

        /**
         * The caller receives RESULT_OK under its own requestCode only after a successful save;
         * the contact list travels under extraContactsKey.
         */
        fun start(activity: Activity, requestCode: Int, contacts: ArrayList<EmergencyContact>) {
            AnkoInternals.internalStartActivityForResult(
                activity,
                AddEmergencyContactActivity::class.java,
                requestCode,
                arrayOf<Pair<String, Any?>>(extraContactsKey to contacts)
            )
        }
    }

    private val emergencyContactVM by lazy {
        ViewModelProviders.of(this).get(EmergencyContactVm::class.java)
    }
    private var contacts = arrayListOf<EmergencyContact>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the caller's current contacts for the duplicate check and as the base of the list
        // that is saved.
        contacts = intent.getParcelableArrayListExtra(extraContactsKey)
        emergencyContactVM.getSaveResult().observe(this, Observer { onSaveResult(it) })
        // One watcher is shared by both fields, so editing either one re-checks both.
        val checkBtnTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Confirm is enabled only when the trimmed name is non-empty and the trimmed phone
                // has at least 11 characters.
                tvConfirm.isEnabled = etName.text.toString().trim().isNotEmpty()
                        && etPhone.text.toString().trim().length >= 11
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        etName.addTextChangedListener(checkBtnTextWatcher)
        etPhone.addTextChangedListener(checkBtnTextWatcher)
        // Clicks go through throttleClick before confirmContact runs.
        tvConfirm.setOnClickListener { throttleClick { confirmContact() } }
    }

    override fun getContentView(): Int {
        return R.layout.activity_sc_add_emergency_contact
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks leave the fields untouched.
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        when (requestCode) {
            pickContactRequestCode -> {
                if (data == null) {
                    return
                }
                val nameAndPhone = getContactNameAndPhone(this, data.data)
                if (nameAndPhone == null) {
                    toast(R.string.sc_add_emergency_contact_null)
                } else {
                    val name = nameAndPhone[0]?.trim().orEmpty()
                    // 只保留号码的后 11 位
                    val phone = nameAndPhone[1]?.removeSpaces().orEmpty().let {
                        val count = it.length
                        // Example: if the number is 14 characters after removeSpaces, substring(3,
                        // 14) keeps its last 11; shorter numbers pass through unchanged.
                        if (count > 11) {
                            it.substring(count - 11, count)
                        } else {
                            it
                        }
                    }
                    fillContactFields(name, phone)
                }
            }
            else -> {
            }
        }
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    /**
     * 确认添加联系人
     */
    private fun confirmContact() {
        val name = etName.text.toString().trim()
        val phone = etPhone.text.toString().trim()
        if (!isPhoneNumber(phone)) {
            toast(getString(R.string.sc_add_emergency_contact_phone_illegal))
            return
        }
        // Rejects the logged-in user's own phone, as read from DBAccessor.
        if (phone == DBAccessor.get().getUserDetailInfo().getPhone()) {
            toast(getString(R.string.sc_add_emergency_contact_cannot_add_self))
            return
        }
        // A number already in the list is rejected; only the phone is compared, not the name.
        if (contacts.any { phone == it.phone }) {
            toast(getString(R.string.sc_add_emergency_contact_phone_existed))
            return
        }
        // Works on a copy, so contacts stays unchanged; the full list including the new entry is
        // sent, not just the new contact.
        val newContacts = ArrayList(contacts).apply { add(EmergencyContact(name, phone)) }
        // JsonUtils serializes the list, and JSONArray reparses it so that toString yields array
        // text before AesUtils.encrypt.
        val jsonData = AesUtils.encrypt(JSONArray(JsonUtils.toJson(newContacts)).toString())
        emergencyContactVM.saveContacts(jsonData)
    }

    fun onSubmitComplete() {
    }

    /**
     * 保存结果回调，成功则关闭页面并返回结果
     */
    private fun onSaveResult(saveSuccess: Boolean) {
        // On failure the screen stays open and this method shows nothing.
        if (saveSuccess) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun fillContactFields(name: String, phone: String) {
        etName.setText(name)
        etPhone.setText(phone)
        // Focuses the phone field and puts the cursor after its last character.
        etPhone.requestFocus()
        etPhone.setSelection(etPhone.text.length)
    }
}
