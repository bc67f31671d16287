/*
 * Settings screen where the user turns automatic journey sharing on or off for two cases, cross
 * and inner, and picks a time window for each. On init it reads the journey type, asks AutoShareVm
 * for the current settings, then binds the switches and rows and subscribes to three LiveData
 * streams; contacts reload on every resume. Every user change goes through saveShareSetting to the
 * view model. A successful save sets RESULT_OK and queries again, and applyShareInfo then redraws
 * the switches and replaces the cached shareInfo that the dialogs and switch handlers read.
 * Neither switch can be turned on until a non-empty contact list has loaded.
 */
package com.cytavel.middle.securitycenter.activity

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.bundlelibrary.business.view.SwitchButton
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.dialog.AddContactsTipsDialog
import com.cytavel.middle.securitycenter.dialog.AutoShareTimePickDialog
import com.cytavel.eco_middle_business.data.business.security.model.EcoAutoShareInfoResult as AutoShareInfoResult
import com.cytavel.middle.securitycenter.vm.AutoShareVm
import com.cytavel.middle.securitycenter.vm.EmergencyContactVm
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 行程自动分享设置页
 */
class AutoShareSettingActivity : BaseBackActivity() {
    /**
     * Only ever changes from false to true, in onContactsLoaded; the switch handlers read it to
     * decide whether turning a switch on is allowed.
     */
    private var hasContacts = false

    /**
     * Replaced in init by the intent extra, which also falls back to 4 when absent; sent with
     * every queryAutoShareInfo call.
     */
    private var journeyType = 4

    /**
     * Lazy, so the view model is first fetched in init or onResume, once the activity exists;
     * ViewModelProviders.of(this) ties it to this activity's lifecycle.
     */
    private val emergencyContactVm by lazy {
        ViewModelProviders.of(this).get(EmergencyContactVm::class.java)
    }

    private val autoShareVm by lazy {
        ViewModelProviders.of(this).get(AutoShareVm::class.java)
    }

    /**
     * Cache used before the first query result arrives, so the dialogs and switch handlers always
     * have times to start from; the status fields keep the constructor defaults.
     */
    private var shareInfo = AutoShareInfoResult(
        crossStartTime = "00:00",
        crossEndTime = "24:00",
        innerStartTime = "21:00",
        innerEndTime = "06:00"
    )

    companion object {
        // init reads the extra under this key, while both start helpers write the literal
        // "journey_type", so the two must stay equal.
        const val JOURNEY_TYPE_KEY = "journey_type"
        // The caller receives RESULT_OK once any save succeeds, see onAutoShareSaved.
        fun startForResult(activity: Activity, requestCode: Int = 0, journeyType: Int) {
            AnkoInternals.internalStartActivityForResult(
                activity,
                AutoShareSettingActivity::class.java,
                requestCode,
                arrayOf("journey_type" to journeyType)
            )
        }
        fun start(context: Context, journeyType: Int) {
            AnkoInternals.internalStartActivity(
                context,
                AutoShareSettingActivity::class.java,
                arrayOf("journey_type" to journeyType)
            )
        }
    }

    /**
     * journeyType must be read before the query is fired. Observers are registered after the query
     * starts, but LiveData hands its latest value to a newly active observer, so an early result
     * is not lost.
     */
    override fun init() {
        super.init()
        journeyType = intent.getIntExtra(JOURNEY_TYPE_KEY, 4)
        autoShareVm.queryAutoShareInfo(journeyType)
        bindListeners()
        observeViewModel()

    }

    override fun getContentView(): Int {
        return R.layout.activity_sc_auto_share_setting
    }

    /**
     * Runs on every return to the screen, so contacts added while the screen was in the background
     * unlock the switches.
     */
    override fun onResume() {
        super.onResume()
        emergencyContactVm.loadContacts()

    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    private fun observeViewModel() {
        emergencyContactVm.contactList().observe(this, Observer {
            onContactsLoaded(it)
        })
        autoShareVm.saveResultLiveData().observe(this, Observer {
            onAutoShareSaved(it)
        })
        autoShareVm.shareInfoLiveData().observe(this, Observer {
            onShareInfoChanged(it)
        })
    }

    private fun bindListeners() {
        findViewById<SwitchButton>(R.id.switchCross).setOnCheckedChangeListener { buttonView, isChecked ->
            onCrossSwitchChanged(buttonView, isChecked)
        }
        findViewById<SwitchButton>(R.id.switchInner).setOnCheckedChangeListener { buttonView, isChecked ->
            onInnerSwitchChanged(buttonView, isChecked)
        }
        findViewById<RelativeLayout>(R.id.rlCross).setOnClickListener {
            onCrossTimeClick(it)
        }
        findViewById<RelativeLayout>(R.id.rlInner).setOnClickListener {
            onInnerTimeClick(it)
        }
    }


    /**
     * Only emptiness matters; an empty list leaves an earlier true in place.
     */
    private fun onContactsLoaded(list: ArrayList<*>) {
        if (list.isNotEmpty()) {
            hasContacts = true
        }
    }


    /**
     * A false result changes nothing here. On success the fresh query result, not the user's last
     * tap, decides what the switches show.
     */
    private fun onAutoShareSaved(it: Boolean) {
        if (it) {
            setResult(Activity.RESULT_OK)
            autoShareVm.queryAutoShareInfo(journeyType)
        }
    }

    private fun onShareInfoChanged(it: AutoShareInfoResult) {
        applyShareInfo(it)
    }

    /**
     * The dialog starts from the cached cross times. A picked window is saved with switch 1, which
     * also turns cross sharing on.
     */
    private fun onCrossTimeClick(it: View?) {
        val dialog = AutoShareTimePickDialog.newInstance(shareInfo.crossStartTime, shareInfo.crossEndTime)
        dialog.onTimeSelected = { startTime: String, endTime: String ->
            saveShareSetting(false, 1, startTime, endTime)
        }
        dialog.show(supportFragmentManager)
    }

    private fun onInnerTimeClick(it: View?) {
        val dialog = AutoShareTimePickDialog.newInstance(shareInfo.innerStartTime, shareInfo.innerEndTime)
        dialog.onTimeSelected = { startTime: String, endTime: String ->
            saveShareSetting(true, 1, startTime, endTime)
        }
        dialog.show(supportFragmentManager)
    }

    /**
     * setCheckedImmediatelyNoEvent reverts the switch without calling this listener again. When
     * turning on, the cached times are used unless either one is empty, in which case 00:00 to
     * 24:00 is used. When turning off, the current cached window is sent with switch 0 so it is
     * kept.
     */
    private fun onCrossSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            if (!hasContacts) {
                findViewById<SwitchButton>(R.id.switchCross).setCheckedImmediatelyNoEvent(false)
                val dialog = AddContactsTipsDialog.newInstance()
                dialog.show(supportFragmentManager)
            } else {
                findViewById<RelativeLayout>(R.id.rlCross).visible()
                findViewById<TextView>(R.id.tvCrossTips).gone()
                val start: String
                val end: String
                if (shareInfo.crossStartTime.isNotEmpty() && shareInfo.crossEndTime.isNotEmpty()) {
                    start = shareInfo.crossStartTime
                    end = shareInfo.crossEndTime
                } else {
                    start = "00:00"
                    end = "24:00"
                }
                saveShareSetting(
                    false, 1,
                    start, end
                )
            }
        } else {
            findViewById<RelativeLayout>(R.id.rlCross).gone()
            findViewById<TextView>(R.id.tvCrossTips).visible()
            saveShareSetting(
                false,
                0,
                shareInfo.crossStartTime,
                shareInfo.crossEndTime
            )
        }
    }

    /**
     * Same flow as the cross handler, but without a tips text, and with 21:00 to 06:00 as the
     * fallback window.
     */
    private fun onInnerSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            if (!hasContacts) {
                findViewById<SwitchButton>(R.id.switchInner).setCheckedImmediatelyNoEvent(false)
                val dialog = AddContactsTipsDialog.newInstance()
                dialog.show(supportFragmentManager)
            } else {
                findViewById<RelativeLayout>(R.id.rlInner).visible()
                val start: String
                val end: String
                if (shareInfo.innerStartTime.isNotEmpty() && shareInfo.innerEndTime.isNotEmpty()) {
                    start = shareInfo.innerStartTime
                    end = shareInfo.innerEndTime
                } else {
                    start = "21:00"
                    end = "06:00"
                }
                saveShareSetting(
                    true,
                    1,
                    start, end
                )
            }
        } else {
            findViewById<RelativeLayout>(R.id.rlInner).gone()
            saveShareSetting(
                true,
                0,
                shareInfo.innerStartTime,
                shareInfo.innerEndTime
            )
        }
    }

    /**
     * A status of 1 means on, and any other value means off. The NoEvent setters redraw the
     * switches without firing their listeners; otherwise each redraw would start a save, then
     * another query, and loop. Time texts are refreshed only for enabled sections.
     */
    private fun applyShareInfo(shareInfo: AutoShareInfoResult) {
        this.shareInfo = shareInfo
        if (shareInfo.crossStatus == 1) {
            findViewById<SwitchButton>(R.id.switchCross).setCheckedImmediatelyNoEvent(true)
            findViewById<RelativeLayout>(R.id.rlCross).visible()
            findViewById<TextView>(R.id.tvCrossTips).gone()
            updateCrossTimeText(shareInfo.crossStartTime, shareInfo.crossEndTime)
        } else {
            findViewById<SwitchButton>(R.id.switchCross).setCheckedImmediatelyNoEvent(false)
            findViewById<RelativeLayout>(R.id.rlCross).gone()
            findViewById<TextView>(R.id.tvCrossTips).visible()
        }
        if (shareInfo.innerStatus == 1) {
            findViewById<SwitchButton>(R.id.switchInner).setCheckedImmediatelyNoEvent(true)
            findViewById<RelativeLayout>(R.id.rlInner).visible()
            updateInnerTimeText(shareInfo.innerStartTime, shareInfo.innerEndTime)
        } else {
            findViewById<RelativeLayout>(R.id.rlInner).gone()
            findViewById<SwitchButton>(R.id.switchInner).setCheckedImmediatelyNoEvent(false)
        }
    }

    /**
     * Keeps the cache in line with the text shown. For example, 21:00 to 06:00 gives 21 >= 6, so
     * the overnight string is used.
     */
    private fun updateInnerTimeText(innerStartTime: String, innerEndTime: String) {
        shareInfo.innerStartTime = innerStartTime
        shareInfo.innerEndTime = innerEndTime
        if (isOvernight(innerStartTime, innerEndTime)) {
            findViewById<TextView>(R.id.tvInnerTime).text =
                getString(R.string.sc_order_share_time_tomorrow, innerStartTime, innerEndTime)
        } else {
            findViewById<TextView>(R.id.tvInnerTime).text =
                getString(R.string.sc_order_share_time, innerStartTime, innerEndTime)
        }
    }

    /**
     * Same as updateInnerTimeText, for the cross row. The default 00:00 to 24:00 gives 0 >= 24,
     * which is false, so the same-day string is used.
     */
    private fun updateCrossTimeText(crossStartTime: String, crossEndTime: String) {
        shareInfo.crossStartTime = crossStartTime
        shareInfo.crossEndTime = crossEndTime

        if (isOvernight(crossStartTime, crossEndTime)) {
            findViewById<TextView>(R.id.tvCrossTime).text =
                getString(R.string.sc_order_share_time_tomorrow, crossStartTime, crossEndTime)
        } else {
            findViewById<TextView>(R.id.tvCrossTime).text =
                getString(R.string.sc_order_share_time, crossStartTime, crossEndTime)
        }
    }

    /**
     * isInner selects the inner pair when true and the cross pair when false; switch is 1 to
     * enable and 0 to disable.
     */
    private fun saveShareSetting(isInner: Boolean, switch: Int, startTime: String, endTime: String) {
        autoShareVm.updateAutoShareSetting(isInner, switch, startTime, endTime)
    }

    /**
     * 开始小时不小于结束小时时视为跨天
     */
    private fun isOvernight(startTime: String, endTime: String): Boolean {
        // Only the hours are compared, and minutes are ignored, so 08:00 to 08:30 gives 8 >= 8 and
        // counts as overnight. Text before the first colon that is not an integer makes toInt
        // throw NumberFormatException.
        val startHour = startTime.split(":")[0].toInt()
        val endHour = endTime.split(":")[0].toInt()
        return startHour >= endHour
    }
}
