/*
 * Lets the user switch two automatic trip-sharing schedules on or off and choose their time
 * windows, saving each change through AutoShareVm. On init it asks for the current settings, and
 * each infoResult value redraws the switches, rows and time labels and becomes the cached
 * shareInfo. Emergency contacts are reloaded on every resume, and a switch may only be turned on
 * when the last loaded list was non-empty. A successful save sets RESULT_OK and fetches the
 * settings again, so the labels are redrawn from the fetched data and not from the edit itself.
 */
package com.cytavel.eco_middle_business.business.securitycenter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.CompoundButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.eco_middle_business.business.securitycenter.dialog.EcoAddContactsTipsDialog
import com.cytavel.eco_middle_business.business.securitycenter.dialog.EcoAutoShareTimePickDialog
import com.cytavel.eco_middle_business.business.securitycenter.vm.AutoShareVm
import com.cytavel.eco_middle_business.business.securitycenter.vm.EmergencyContactVm
import com.cytavel.eco_middle_business.data.business.security.model.EcoAutoShareInfoResult
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible
import kotlinx.android.synthetic.main.activity_eco_auto_share_setting.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class EcoAutoShareSettingActivity : BaseBackActivity() {

    /**
     * Scoped to this activity; its contactList is refilled on every onResume and feeds
     * hasContacts.
     */
    private val emergencyContactVm: EmergencyContactVm by lazy {
        ViewModelProviders.of(this).get(EmergencyContactVm::class.java)
    }

    private val autoShareVm: AutoShareVm by lazy {
        ViewModelProviders.of(this).get(AutoShareVm::class.java)
    }

    private var businessType = 1

    /**
     * Defaults in use until the first infoResult arrives. The pickers and switch handlers read
     * this object, and the update methods write the shown window back into it.
     */
    private var shareInfo = EcoAutoShareInfoResult(
            crossStartTime = "00:00",
            crossEndTime = "24:00",
            innerStartTime = "21:00",
            innerEndTime = "06:00"
    )

    /**
     * Stays false until the first contact list arrives, so turning a switch on before then opens
     * the add-contacts tips dialog.
     */
    private var hasContacts: Boolean = false

    companion object {

        private const val BUSINESS_TYPE_KEY = "key_business_type"

        fun start(context: Context, businessType: Int = 1) {
            context.startActivity<EcoAutoShareSettingActivity>(BUSINESS_TYPE_KEY to businessType)
        }

        fun startForResult(activity: Activity, requestCode: Int = 0, businessType: Int = 1) {
            activity.startActivityForResult<EcoAutoShareSettingActivity>(requestCode, BUSINESS_TYPE_KEY to businessType)
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_eco_auto_share_setting
    }

    override fun init() {
        super.init()

        // A missing extra falls back to 1, the same default the start helpers use.
        businessType = intent.getIntExtra(BUSINESS_TYPE_KEY, 1)

        // The fetch starts before the observers are attached; LiveData still hands its latest
        // value to an observer once it is attached and active.
        autoShareVm.getAutoShareInfo()

        bindListeners()
        observeViewModels()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so contacts added while this screen was in the background update
        // hasContacts.
        emergencyContactVm.getEmergencyContacts()
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    private fun observeViewModels() {
        emergencyContactVm.contactList.observe(this, Observer { onContactsLoaded(it) })
        autoShareVm.updateResult.observe(this, Observer { onSaveSuccess(it) })
        autoShareVm.infoResult.observe(this, Observer { onShareInfoChanged(it) })
    }

    private fun bindListeners() {
        switchCross.setOnCheckedChangeListener { buttonView, isChecked -> onCrossSwitchChanged(buttonView, isChecked) }
        switchInner.setOnCheckedChangeListener { buttonView, isChecked -> onInnerSwitchChanged(buttonView, isChecked) }
        rlCross.setOnClickListener { showCrossTimePicker(it) }
        rlInner.setOnClickListener { showInnerTimePicker(it) }
    }

    private fun onContactsLoaded(list: ArrayList<*>) {
        hasContacts = list.isNotEmpty()
    }

    /**
     * A false result is ignored and the views keep what the switch handler set. A true result
     * reports RESULT_OK to a startForResult caller and refetches, which ends in renderShareInfo.
     */
    private fun onSaveSuccess(success: Boolean) {
        if (success) {
            setResult(Activity.RESULT_OK)
            autoShareVm.getAutoShareInfo()
        }
    }

    private fun onShareInfoChanged(result: EcoAutoShareInfoResult) {
        renderShareInfo(result)
    }

    /**
     * Status 1 means enabled and any other value is shown as off. Time labels are only rewritten
     * for enabled schedules, and only the cross schedule has a tips view to toggle.
     */
    private fun renderShareInfo(info: EcoAutoShareInfoResult) {
        shareInfo = info

        if (info.crossStatus == 1) {
            switchCross.setCheckedImmediatelyNoEvent(true)
            rlCross.visible()
            tvCrossTips.gone()
            updateCrossTime(info.crossStartTime, info.crossEndTime)
        } else {
            switchCross.setCheckedImmediatelyNoEvent(false)
            rlCross.gone()
            tvCrossTips.visible()
        }

        if (info.innerStatus == 1) {
            switchInner.setCheckedImmediatelyNoEvent(true)
            rlInner.visible()
            updateInnerTime(info.innerStartTime, info.innerEndTime)
        } else {
            rlInner.gone()
            switchInner.setCheckedImmediatelyNoEvent(false)
        }
    }

    /**
     * Writing into shareInfo makes the next picker open with this window.
     */
    private fun updateCrossTime(startTime: String, endTime: String) {
        shareInfo.crossStartTime = startTime
        shareInfo.crossEndTime = endTime

        if (isCrossDay(startTime, endTime)) {
            tvCrossTime.text = getString(R.string.eco_order_share_time_tomorrow, startTime, endTime)
        } else {
            tvCrossTime.text = getString(R.string.eco_order_share_time, startTime, endTime)
        }
    }

    private fun updateInnerTime(startTime: String, endTime: String) {
        shareInfo.innerStartTime = startTime
        shareInfo.innerEndTime = endTime

        if (isCrossDay(startTime, endTime)) {
            tvInnerTime.text = getString(R.string.eco_order_share_time_tomorrow, startTime, endTime)
        } else {
            tvInnerTime.text = getString(R.string.eco_order_share_time, startTime, endTime)
        }
    }

    /**
     * 是否跨天
     */
    private fun isCrossDay(startTime: String, endTime: String): Boolean {
        // Only the hours are compared and minutes are ignored. For 21:00–06:00, 21 >= 6 gives the
        // tomorrow format; for 00:00–24:00, 0 >= 24 is false; equal hours such as 08:00–08:30 also
        // count as next-day. An empty or non-numeric hour makes toInt throw NumberFormatException.
        val startHours = startTime.split(":")[0].toInt()
        val endHours = endTime.split(":")[0].toInt()
        return startHours >= endHours
    }

    /**
     * Turning the switch on without contacts sets it back and shows the tips dialog without
     * saving. With contacts, it saves status 1 with the cached window. Turning it off saves status
     * 0 and keeps the current window.
     */
    private fun onCrossSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            if (hasContacts) {
                rlCross.visible()
                tvCrossTips.gone()
                // Both ends fall back together when either one is empty, so a partial window is
                // never mixed with a default. For example, start "08:00" with end "" saves
                // 00:00–24:00.
                val start = if (shareInfo.crossStartTime.isEmpty() || shareInfo.crossEndTime.isEmpty()) {
                    "00:00"
                } else {
                    shareInfo.crossStartTime
                }
                val end = if (shareInfo.crossStartTime.isEmpty() || shareInfo.crossEndTime.isEmpty()) {
                    "24:00"
                } else {
                    shareInfo.crossEndTime
                }
                saveSchedule(false, 1, start, end)
            } else {
                switchCross.setCheckedImmediatelyNoEvent(false)
                EcoAddContactsTipsDialog.newInstance().show(supportFragmentManager)
            }
        } else {
            rlCross.gone()
            tvCrossTips.visible()
            saveSchedule(false, 0, shareInfo.crossStartTime, shareInfo.crossEndTime)
        }
    }

    private fun showCrossTimePicker(view: View) {
        val dialog = EcoAutoShareTimePickDialog.newInstance(shareInfo.crossStartTime, shareInfo.crossEndTime)
        // Saved with status 1; the row label changes only after the save succeeds and the
        // refetched info is rendered.
        dialog.onTimeSelected = { startTime, endTime -> saveSchedule(false, 1, startTime, endTime) }
        dialog.show(supportFragmentManager)
    }

    private fun showInnerTimePicker(view: View) {
        val dialog = EcoAutoShareTimePickDialog.newInstance(shareInfo.innerStartTime, shareInfo.innerEndTime)
        dialog.onTimeSelected = { startTime, endTime -> saveSchedule(true, 1, startTime, endTime) }
        dialog.show(supportFragmentManager)
    }

    /**
     * Works like the cross handler, but saves with isEntireTrip true, falls back to 21:00–06:00
     * and has no tips view.
     */
    private fun onInnerSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            if (hasContacts) {
                rlInner.visible()
                val start = if (shareInfo.innerStartTime.isEmpty() || shareInfo.innerEndTime.isEmpty()) {
                    "21:00"
                } else {
                    shareInfo.innerStartTime
                }
                val end = if (shareInfo.innerStartTime.isEmpty() || shareInfo.innerEndTime.isEmpty()) {
                    "06:00"
                } else {
                    shareInfo.innerEndTime
                }
                saveSchedule(true, 1, start, end)
            } else {
                switchInner.setCheckedImmediatelyNoEvent(false)
                EcoAddContactsTipsDialog.newInstance().show(supportFragmentManager)
            }
        } else {
            rlInner.gone()
            saveSchedule(true, 0, shareInfo.innerStartTime, shareInfo.innerEndTime)
        }
    }

    /**
     * isEntireTrip is true for the inner schedule and false for the cross schedule; status is 1
     * for on and 0 for off.
     */
    private fun saveSchedule(isEntireTrip: Boolean, status: Int, startTime: String, endTime: String) {
        autoShareVm.updateAutoShare(isEntireTrip, status, startTime, endTime)
    }
}
