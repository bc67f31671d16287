/*
 * Runs the one-tap emergency screen: it reads order and trip details from the launching intent,
 * shows the vehicle line for passengers, lists emergency contacts, reverse-geocodes the current
 * location, and after permission opens the dialer with 110 and reports the call. The location
 * lookup fills currentAddress, which the report later reads. pendingContinuation links the contact
 * screen's start with onActivityResult, so a coroutine can wait for that result. Location updates
 * are started in onCreate and stopped in onDestroy under TAG, and the view models feed the contact
 * label through LiveData.
 */
package com.cytavel.middle.securitycenter.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.style.StyleSpan
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.map.model.regeo.HLReGeoCodeResult
import com.cytavel.mapbundle.LocationManager
import com.cytavel.middle.securitycenter.dialog.OrderShareSafeCallDialog
import com.cytavel.middle.securitycenter.entity.EmergencyContact
import com.cytavel.middle.securitycenter.entity.JourneyInfo
import com.cytavel.middle.securitycenter.permission.SCPermissionDelegate
import com.cytavel.eco_middle_business.receiver.EcoLoginStateReceiver as SCLoginStateReceiver
import com.cytavel.middle.securitycenter.util.AesUtils
import com.cytavel.middle.securitycenter.util.Spanny
import com.cytavel.middle.securitycenter.vm.CallPoliceVm
import com.cytavel.middle.securitycenter.vm.EmergencyContactVm
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.shown
import kotlinx.android.synthetic.main.activity_sc_one_key_call_police.*
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 一键报警页面
 */
class SCOneKeyCallPoliceActivity : BaseBackActivity() {

    companion object {
        /**
         * onActivityResult matches this code to resume the coroutine waiting in
         * awaitEmergencyContactResult.
         */
        const val REQUEST_CODE_CONTACT = 1
        /**
         * Also the key for starting and stopping location updates, so both calls must pass the
         * same value.
         */
        const val TAG = "SCOneKeyCallPoliceActivity"
    }

    /**
     * 当前行程
     */
    private var journeyInfo: JourneyInfo? = null

    private var name: String? = null
    /**
     * 订单id
     */
    private var orderGuid: String? = null
    /**
     * 订单状态
     */
    private var orderStatus: Int? = null

    /**
     * 操作分享安全通话
     */
    private val safeCallDialog by lazy {
        // Created on first tap and reused for every later tap of the safe line.
        OrderShareSafeCallDialog()
    }
    /**
     * 警察vm
     */
    private val callPoliceVm by lazy {
        // Scoped to this activity through ViewModelProviders, so the same instance survives
        // configuration changes.
        ViewModelProviders.of(this).get(CallPoliceVm::class.java)
    }
    /**
     * 紧急联系人vm
     */
    private val emergencyContactVm by lazy {
        ViewModelProviders.of(this).get(EmergencyContactVm::class.java)
    }

    private val loginStateReceiver = SCLoginStateReceiver()
    /**
     * Holds the suspended contact-screen wait. It is null when no contact screen result is pending
     * and is cleared after one resume.
     */
    private var pendingContinuation: Continuation<Boolean>? = null
    /**
     * Stays empty until a geocode returns a non-null formatAddress. A report sent before that
     * sends an empty address, and a later failed lookup keeps the old value.
     */
    private var currentAddress: String = ""
    /**
     * 1 is passenger and 2 is car owner, as the branches in uploadCallPoliceInfo show. Any other
     * value leaves the report's role, order and status blank.
     */
    private var userType: Int = 1
    /**
     * Defaults to 44 when the extra is absent and is forwarded to both view-model calls.
     */
    private var productType: Int = 44

    override fun getContentView(): Int = R.layout.activity_sc_one_key_call_police

    override fun init() {
        super.init()
        userType = intent.getIntExtra("userType", 1)
        productType = intent.getIntExtra("productType", 44)
        orderGuid = intent.getStringExtra("orderGuid")
        // Becomes -1 when the extra is missing, which maps to an empty status text.
        orderStatus = intent.getIntExtra("orderStatus", -1)
        name = intent.getStringExtra("name")
        journeyInfo = intent.getParcelableExtra("journeyInfo")
        val info = journeyInfo
        // Only passengers with a journey see the trip row. A journey that is not isUseful shows
        // the no-order text instead of the vehicle details.
        if (userType == 1 && info != null) {
            llTripInfo.shown()
            val tripInfo = getString(R.string.sc_format_three_string_with_blank, info.vehiclePlateNum, info.vehicleColor, info.vehicleModelName, info.divername)
            if(!info.isUseful()){
                tvTripInfo.text = getString(R.string.sc_no_order)
            }else{
                tvTripInfo.text = tripInfo
            }
        } else {
            llTripInfo.gone()
        }
        emergencyContactVm.loadContacts()
        // A denied permission does nothing, and only a granted one dials and reports.
        // setResult(RESULT_OK) is called on every tap, whatever the permission outcome.
        tvCallPolice.setOnClickListener {
            SCPermissionDelegate(it.context, object : SCPermissionDelegate.PermissionCallback {
                override fun onDenied() {
                }

                override fun onGranted() {
                    callPolice()
                    uploadCallPoliceInfo()
                }
            }).requestPermission()
            setResult(Activity.RESULT_OK)
        }
        tvEmergencyContact.setOnClickListener {
            // Suspends until the contact screen returns and reloads contacts only if it finished
            // with RESULT_OK.
            coroutine.launch {
                if (awaitEmergencyContactResult()) {
                    emergencyContactVm.loadContacts()
                }
            }

        }
        // Bold title followed by normal-weight text for the all-day line.
        tvSafeLine.text = Spanny()
                .append(getString(R.string.sc_call_safe_line), StyleSpan(Typeface.BOLD))
                .append(getString(R.string.sc_call_safe_line_all_day), StyleSpan(Typeface.NORMAL))
        tvSafeLine.setOnClickListener {
            safeCallDialog.show(supportFragmentManager)
        }
        // Tapping the location row repeats the reverse-geocode lookup.
        lldw.setOnClickListener { locateCurrentPosition() }
        observeEmergencyContacts()
        locateCurrentPosition()
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_CONTACT -> {
                // The continuation is resumed once and then cleared, since resuming the same
                // continuation twice throws IllegalStateException.
                pendingContinuation?.resume(resultCode == Activity.RESULT_OK)
                pendingContinuation = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginStateReceiver.register(this)
        // Starts updates so currentLatLng has a fix for geocoding and reporting. onDestroy stops
        // them under the same TAG.
        LocationManager.getInstance().startLocation(this, SCOneKeyCallPoliceActivity.TAG)
    }

    override fun onDestroy() {
        super.onDestroy()
        loginStateReceiver.unregister(this)
        LocationManager.getInstance().stopLocation(SCOneKeyCallPoliceActivity.TAG)
    }

    override fun onResume() {
        super.onResume()
        // Re-checks the login state each time the screen comes to the front.
        loginStateReceiver.dispatchLoginState()
    }

    private suspend fun awaitEmergencyContactResult(): Boolean {
        // The screen is started first and then the coroutine suspends. onActivityResult later
        // resumes it with true or false.
        EmergencyContactActivity.startForResult(this, REQUEST_CODE_CONTACT)
        return suspendCancellableCoroutine {
            pendingContinuation = it
        }
    }

    /**
     * Maps passenger order codes to labels, for example 30 gives the waiting-for-car text. Null,
     * -1 or any unlisted code gives "".
     */
    private fun getPassengerStatusText(status: Int?): String =
            when (status) {
                20 -> getString(R.string.sc_passenger_wait_pay) // 待支付
                30 -> getString(R.string.sc_passenger_wait_driver) // 等待车辆到达
                40 -> getString(R.string.sc_passenger_driver_arrived) // 等待乘客上车
                50 -> getString(R.string.sc_order_progress) // 订单进行中
                60 -> getString(R.string.sc_trip_finish_page)
                else -> ""
            }

    /**
     * The car-owner mapping uses the same codes with owner wording. 50 and 60 share their strings
     * with the passenger mapping.
     */
    private fun getOwnerStatusText(status: Int?): String =
            when (status) {
                20 -> getString(R.string.sc_wait_pay) // 待支付
                30 -> getString(R.string.sc_passenger_has_confirm) // 已经和乘客确认
                40 -> getString(R.string.sc_wait_passenger_goon) // 待乘客上车
                50 -> getString(R.string.sc_order_progress) // 订单进行中
                60 -> getString(R.string.sc_trip_finish_page)
                else -> ""
            }

    private fun callPolice() {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in. A failure such as no
            // dialer app is printed, and the server notice below is still sent.
            val call = Intent(Intent.ACTION_DIAL, Uri.parse("tel:110"))
            startActivity(call)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The server is only notified when an order id was passed in.
        orderGuid?.let {
            coroutine.launch {
                callPoliceVm.callPolice(it, 1, productType)
            }
        }
    }

    /**
     * Builds the report from the encrypted mobile (empty if encryption returns null), the role,
     * the order, the status text and the coordinates. The catch rethrows, so any error reaches the
     * onGranted caller.
     */
    private fun uploadCallPoliceInfo() = try {
        val mobile = AesUtils.encrypt(DBAccessor.getInstance().userDBAccessor.mobile) ?: ""
        var orderGuid = ""
        var userType = ""
        var statusStr = ""
        var plateNum = ""
        when (this.userType) {
            1 -> {
                userType = getString(R.string.sc_passenger)
                // Both roles send the encryption of an empty string as the plate.
                plateNum = AesUtils.encrypt("") ?: ""
                this@SCOneKeyCallPoliceActivity.orderGuid?.let { orderGuid = it }
                statusStr = getPassengerStatusText(orderStatus)
            }
            2 -> {
                userType = getString(R.string.sc_car_owner)
                plateNum = AesUtils.encrypt("") ?: ""
                this@SCOneKeyCallPoliceActivity.orderGuid?.let { orderGuid = it }
                statusStr = getOwnerStatusText(orderStatus)
            }
            else -> {
            }
        }
        // These coordinates are read at report time, so they can differ from the spot
        // currentAddress was geocoded from.
        val curPos = LocationManager.getInstance().currentLatLng
        val lng = curPos.longitude
        val lat = curPos.latitude

        callPoliceVm.reportCallPoliceInfo(mobile, currentAddress, plateNum = plateNum, orderStatus = statusStr, userType = userType, orderGuid = orderGuid, productType = productType, longitude = lng.toString(), latitude = lat.toString())
    } catch (e: Throwable) {
        throw e
    }

    private fun locateCurrentPosition() {
        // The loading indicator stays up until the IO-thread lookup returns on the main thread.
        showLoading()
        val curPos = LocationManager.getInstance().currentLatLng
        coroutine.launch {

            val regeoCodeRes: HLReGeoCodeResult = withContext(Dispatchers.IO) {
                curPos.getDriverResult()
            }
            hideLoading()
            val errorInfo = regeoCodeRes.errorInfo
            // Success requires an errorInfo with code 0. A null errorInfo, or any nonzero code,
            // shows the cannot-locate text.
            if (errorInfo != null && errorInfo.errorCode == 0) {
                var address: String? = regeoCodeRes.reGeoAddress?.formatAddress
                // Any non-null address is stored, even an empty one. For example, an empty
                // formatAddress sets currentAddress to "" while the label shows the cannot-locate
                // text.
                if (address != null) {
                    currentAddress = address
                }
                if (address == null || TextUtils.isEmpty(address)) {
                    address = getString(R.string.sc_cannot_get_current_position)
                }
                showCurrentPosition(address!!)

            } else {
                showCurrentPosition(getString(R.string.sc_cannot_get_current_position))
            }
        }
    }

    private fun observeEmergencyContacts() {
        // Observed with the activity's lifecycle, so each new contact list redraws the label while
        // the screen is active.
        emergencyContactVm.contactList().observe(this, Observer {
            showEmergencyContacts(it)
        })
    }

    private fun showEmergencyContacts(contacts: List<EmergencyContact>?) {

        // No contacts makes the label a clickable "click to add". Otherwise it lists names joined
        // by "、", skipping null names (["A", null, "B"] gives "A、B"), and stops being clickable,
        // so the contact screen is no longer reachable from it.
        if (contacts == null || contacts.isEmpty()) {
            tvEmergencyContact.isClickable = true
            tvEmergencyContact.text = getString(R.string.sc_click_to_add)
        } else {
            tvEmergencyContact.isClickable = false
            tvEmergencyContact.text = contacts.mapNotNull { it.name }.joinToString("、")
        }
    }

    private fun showCurrentPosition(address: String) {
        tvCurrentPosition.text = address
    }

    /** The address at this point (reverse geocode); a result without errorInfo when the lookup gave nothing. */
    private suspend fun com.amap.api.maps.model.LatLng.getDriverResult(): HLReGeoCodeResult =
        com.cytavel.map.manager.HLMapLbsManager.getReGeoAddress(this@SCOneKeyCallPoliceActivity,
            com.cytavel.map.model.regeo.HLReGeoCodeQuery().apply { point = com.cytavel.map.model.base.HLLatLonPoint(latitude, longitude) })
            ?: HLReGeoCodeResult()

    fun onDialogDismissed() {

    }
}
