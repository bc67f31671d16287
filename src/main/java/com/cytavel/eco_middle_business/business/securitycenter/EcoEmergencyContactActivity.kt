/*
 * Shows the signed-in user's emergency contacts as a list whose rows come from
 * EmergencyContactVm.contactList, with a header and an add-contact footer. onCreate registers the
 * observers before setupViews asks the view model for the first load. Deleting a row edits the
 * view model's list in place, then sends the whole remaining list as an AES-encrypted JSON array,
 * and updateResult decides whether to redraw locally or reload. Adding opens
 * EcoAddEmergencyContactActivity with the current list, and a RESULT_OK from it triggers a reload
 * and is passed back to this screen's caller.
 */
package com.cytavel.eco_middle_business.business.securitycenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.eco.data.model.ApiState
import com.cytavel.eco_middle_business.business.securitycenter.adapter.EmergencyContactAdapter
import com.cytavel.eco_middle_business.business.securitycenter.vm.EmergencyContactVm
import com.cytavel.middle.securitycenter.util.AesUtils
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.support.kotlin.extensions.throttleClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray

class EcoEmergencyContactActivity : BaseBackActivity() {

    companion object {

        /**
         * Intent extra key under which both start methods put the business type.
         */
        private const val businessTypeKey = "key_business_type"

        /**
         * When no business type is given, TravelType.typeFirst is sent.
         */
        fun start(context: Context, businessType: Int = TravelType.typeFirst) {
            context.startActivity<EcoEmergencyContactActivity>(businessTypeKey to businessType)
        }

        fun startForResult(activity: Activity, requestCode: Int, businessType: Int) {
            activity.startActivityForResult<EcoEmergencyContactActivity>(requestCode, businessTypeKey to businessType)
        }
    }

    /**
     * Activity-scoped view model whose contactList is the single list that the adapter, removal
     * and the add screen all use.
     */
    private val emergencyVm: EmergencyContactVm by lazy {
        ViewModelProviders.of(this).get(EmergencyContactVm::class.java)
    }

    /**
     * Created without data, so rows appear only once the contactList observer calls setNewData.
     */
    private val adapter: EmergencyContactAdapter by lazy { EmergencyContactAdapter(R.layout.eco_item_emergency_contact, null) }

    /**
     * Inflated once and kept, because refreshFooterStatus must add and remove this same View
     * instance.
     */
    private val footerView: View by lazy {
        View.inflate(this, R.layout.eco_footer_emergency_contact, null)
    }

    /**
     * Matched in onActivityResult to tell the add-contact screen's result apart from others.
     */
    private val addContactRequestCode = 1

    override fun getContentView(): Int = R.layout.activity_eco_emergency_contact

    override fun isTintStatusBar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeData()
        setupViews()
    }

    private fun setupViews() {
        findViewById<RecyclerView>(R.id.rvContact).layoutManager = LinearLayoutManager(this@EcoEmergencyContactActivity)
        findViewById<RecyclerView>(R.id.rvContact).adapter = adapter
        adapter.setHeaderView(View.inflate(this, R.layout.eco_header_emergency_contact, null))
        footerView.setOnClickListener { openAddContact() }
        // Tapping a row's child view deletes that row, and throttleClick with 1000 ms keeps quick
        // repeated taps from firing more deletions.
        adapter.setOnItemChildClickListener { _, _, position ->
            throttleClick(1000L) {
                removeContact(position)
            }
        }
        // First load, and its result arrives through the contactList observer.
        emergencyVm.getEmergencyContacts()
    }

    private fun observeData() {
        emergencyVm.contactList.observe(this@EcoEmergencyContactActivity, Observer {
            adapter.setNewData(it)
            // The add-contact footer is only offered while fewer than five contacts exist
            refreshFooterStatus(it.size < 5)
        })
        // Loading and error states go to ApiState's default handling for this activity, with null
        // as the third argument.
        emergencyVm.uiState.observe(this@EcoEmergencyContactActivity, Observer { ApiState.handleDefaultState(this@EcoEmergencyContactActivity, it, null) })
        // Because removal does not emit contactList, the rows and footer are refreshed when the
        // update reports success, and the list is reloaded from the server when it fails.
        emergencyVm.updateResult.observe(this@EcoEmergencyContactActivity, Observer {
            if (it) {
                adapter.notifyDataSetChanged()
                // A list that is still null counts as zero, so the footer is shown; with 4
                // contacts left, 4 < 5 shows it, while 5 would hide it.
                refreshFooterStatus((emergencyVm.contactList.value?.size ?: 0) < 5)
            } else {
                emergencyVm.getEmergencyContacts()
            }
        })
    }

    private fun openAddContact() {
        // Sends the current list so the add screen can see the existing contacts, or an empty list
        // if nothing has loaded yet.
        EcoAddEmergencyContactActivity.startForResult(this, addContactRequestCode, emergencyVm.contactList.value ?: arrayListOf())
    }

    private fun refreshFooterStatus(isShow: Boolean) {
        // Adding or removing the same footer instance is how the add entry is shown or hidden.
        if (isShow) adapter.setFooterView(footerView) else adapter.removeFooterView(footerView)
    }

    /**
     * Removes the row from the view model's list in place, so the LiveData keeps the same object
     * and does not emit. The remaining list is then serialized to a JSON array, AES-encrypted and
     * sent. With three contacts, removing position 1 uploads the other two. The !! makes the call
     * throw if encrypt returns null.
     */
    private fun removeContact(position: Int) {
        showLoading()
        emergencyVm.contactList.value?.removeAt(position)
        val aesString = AesUtils.encrypt(JSONArray(JsonUtils.toJson(emergencyVm.contactList.value)).toString())!!
        emergencyVm.updateEmergencyContacts(aesString)
        hideLoading()
    }

    fun doNothing() {}

    /**
     * Only RESULT_OK is acted on: it is passed back to this screen's caller, and contacts are
     * reloaded only for the add-contact request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                setResult(Activity.RESULT_OK)
                when (requestCode) {
                    addContactRequestCode -> {
                        emergencyVm.getEmergencyContacts()
                    }
                }
            }
        }
    }
}
