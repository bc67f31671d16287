/*
 * Shows the user's emergency contacts in a list whose data comes from the view model's contact
 * LiveData, with a fixed header and a tappable add footer. Tapping an item's child view drops that
 * contact, encrypts the remaining list as JSON and hands it to the view model to save. The add
 * footer opens AddEmergencyContactActivity with the current list. A successful return from that
 * screen reloads the contacts and marks this activity's own result as OK for whoever started it.
 */
package com.cytavel.middle.securitycenter.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.adapter.EmergencyContactAdapter
import com.cytavel.middle.securitycenter.net.state.ApiState
import com.cytavel.middle.securitycenter.util.AesUtils
import com.cytavel.middle.securitycenter.vm.EmergencyContactVm
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.support.kotlin.extensions.throttle
import kotlinx.android.synthetic.main.activity_sc_emergency_contact.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray

class EmergencyContactActivity : BaseBackActivity() {

    companion object {
        /**
         * Request code for AddEmergencyContactActivity; onActivityResult reloads contacts only
         * when it sees this code.
         */
        private const val requestCodeAdd = 1

        /**
         * 开启紧急联系人页面，会等待返回结果
         */
        fun startForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult<EmergencyContactActivity>(requestCode)
        }

        fun start(context: Context) {
            context.startActivity<EmergencyContactActivity>()
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_sc_emergency_contact
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    private val emergencyVm by lazy { ViewModelProviders.of(this).get(EmergencyContactVm::class.java) }
    private val adapter by lazy {
        EmergencyContactAdapter(R.layout.item_sc_emergency_contact, null)
    }

    private val footerView by lazy { View.inflate(this, R.layout.footer_sc_emergency_contact, null) }


    /**
     * Edits the view model's list in place and saves the whole list, not a diff; nothing happens
     * to the list if the LiveData has no value yet.
     */
    private fun removeContactAt(position: Int) {
        showLoading()

        emergencyVm.contactList().value?.removeAt(position)

        // The saved payload is the remaining list converted to a JSON array string, then encrypted
        // with AesUtils.
        val newContact = AesUtils.encrypt(JSONArray(JsonUtils.toJson(emergencyVm.contactList().value)).toString())
        emergencyVm.saveContacts(newContact)

        hideLoading()
    }

    private fun setFooterVisible(visible: Boolean) {
        if (visible) {
            adapter.setFooterView(footerView)
        } else {
            adapter.removeFooterView(footerView)
        }
    }

    private fun bindObservers() {
        emergencyVm.contactList().observe(this, Observer {
            adapter.setNewData(it)
            // The add footer is shown only while there are fewer than five contacts, e.g. four
            // shows it and five removes it.
            setFooterVisible(it.size < 5)
        })
        // Loading and error states from the view model are passed to ApiState.handleState for
        // display.
        emergencyVm.apiState().observe(this, Observer { ApiState.handleState(this, it, null) })
        emergencyVm.dataChanged().observe(this, Observer { state ->
            if (state) {
                adapter.notifyDataSetChanged()
            }
        })

    }

    private fun initView() {
        rvContact.layoutManager = LinearLayoutManager(this)
        rvContact.adapter = adapter

        adapter.setHeaderView(View.inflate(this, R.layout.header_sc_emergency_contact, null))

        footerView.setOnClickListener {
            startAddContact()
        }

        // Each removal runs inside throttle with a 1000 ms window.
        adapter.setOnItemChildClickListener { _, _, position ->
            throttle(1000L) {
                removeContactAt(position)
            }


        }
        emergencyVm.loadContacts()
    }


    private fun startAddContact() {
        // Passes the current contacts, or an empty list if none are loaded yet.
        AddEmergencyContactActivity.start(this, requestCodeAdd, emergencyVm.contactList().value ?: arrayListOf())
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are attached before initView triggers loadContacts.
        bindObservers()
        initView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // Any OK result from a child screen is reported to this activity's caller, whatever the
        // request code.
        setResult(RESULT_OK)

        when (requestCode) {
            requestCodeAdd -> {
                emergencyVm.loadContacts()
            }
        }
    }
}
