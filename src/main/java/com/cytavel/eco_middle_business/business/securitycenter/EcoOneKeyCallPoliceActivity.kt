/*
 * Runs an emergency screen that lets a passenger (businessType 1) or a driver (businessType 2)
 * dial a fixed number, record the call and send an SMS with their encrypted identity, order status
 * and current location. init reads the intent extras written by the start helpers, shows the
 * driver's vehicle line for passengers only, loads emergency contacts through EmergencyContactVm
 * and reverse-geocodes the latest location fix on the IO dispatcher to show an address. Adding a
 * contact first runs a login check, then suspends on a continuation that onActivityResult resumes.
 * Location tracking and the login receiver are started in onCreate and released in onDestroy.
 */
package com.cytavel.eco_middle_business.business.securitycenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.PersistableBundle
import android.text.style.StyleSpan
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.amap.api.services.geocoder.GeocodeSearch
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.eco_middle_business.business.securitycenter.dialog.EcoOrderShareSafeCallDialog
import com.cytavel.eco_middle_business.business.securitycenter.vm.CallPoliceVm
import com.cytavel.eco_middle_business.business.securitycenter.vm.EmergencyContactVm
import com.cytavel.eco_middle_business.data.business.driver.model.DriverOrderDetail
import com.cytavel.eco_middle_business.data.business.security.model.EmergencyContact
import com.cytavel.eco_middle_business.data.business.security.model.PassengerOrderDetail
import com.cytavel.eco_middle_business.receiver.EcoLoginStateReceiver
import com.cytavel.eco_middle_business.util.dialPhone
import com.cytavel.map.model.regeo.HLReGeoCodeResult
import com.cytavel.middle.securitycenter.util.AesUtils
import com.cytavel.middle.securitycenter.util.Spanny
import com.cytavel.majia.R
import com.cytavel.map.manager.HLMapLbsManager
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.mapbundle.LocationManager
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.support.kotlin.extensions.visibleIf

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import kotlinx.android.synthetic.main.activity_eco_one_key_call_police.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 一键报警页面
 */
class EcoOneKeyCallPoliceActivity : BaseBackActivity() {

    companion object{

        /**
         * These extra keys are shared by both start helpers and init, so a key renamed in one
         * place must be renamed in the others.
         */
        private const val BUSINESS_TYPE_KEY = "business_type"
        private const val DRIVER_INFO_KEY = "driver_info"
        private const val PASSENGER_INFO_KEY = "passenger_info"
        private const val FROM_HOMEPAGE_KEY = "from_homepage"
        private const val CURRENT_PAX_GUID_KEY = "current_pax_guid"

        /**
         * onActivityResult checks for this code before it resumes the pending emergency-contact
         * continuation.
         */
        private const val REQUEST_CODE_EMERGENCY_CONTACT = 1

        /**
         * This is the for-result variant: the caller receives RESULT_OK once the call button has
         * been pressed, because onCallPoliceClicked sets that result.
         */
        fun start(
            activity: Activity,
            requestCode: Int,
            businessType: Int,
            passengerOrderDetail: PassengerOrderDetail? = null,
            driverOrderDetail: DriverOrderDetail? = null,
            fromHomepage: Boolean = false,
            currentPaxGuid: String = ""){
            activity.startActivityForResult<EcoOneKeyCallPoliceActivity>(requestCode,
                BUSINESS_TYPE_KEY to businessType,
                DRIVER_INFO_KEY to driverOrderDetail,
                PASSENGER_INFO_KEY to passengerOrderDetail,
                FROM_HOMEPAGE_KEY to fromHomepage,
                CURRENT_PAX_GUID_KEY to currentPaxGuid)
        }

        /**
         * This variant starts from any Context and gives no result back to the caller.
         */
        fun start(
            context: Context,
            businessType: Int,
            passengerOrderDetail: PassengerOrderDetail? = null,
            driverOrderDetail: DriverOrderDetail? = null,
            fromHomepage: Boolean = false,
            currentPaxGuid: String = ""){
            context.startActivity<EcoOneKeyCallPoliceActivity>(
                BUSINESS_TYPE_KEY to businessType,
                DRIVER_INFO_KEY to driverOrderDetail,
                PASSENGER_INFO_KEY to passengerOrderDetail,
                FROM_HOMEPAGE_KEY to fromHomepage,
                CURRENT_PAX_GUID_KEY to currentPaxGuid)
        }
    }

    private var passengerOrderDetail: PassengerOrderDetail? = null
    private var driverOrderDetail: DriverOrderDetail? = null

    private var businessType = 0 //业务类型 1乘客 2司机
    /**
     * Set by startEmergencyContactAndAwait and cleared in onActivityResult right after it is
     * resumed, so a second result never resumes the same continuation.
     */
    private var resultContinuation: Continuation<Boolean>? = null
    private val safeCallDialog by lazy {
        EcoOrderShareSafeCallDialog()
    }

    /**
     * Stays empty until a geocode returns a non-null address, and is sent as the location text in
     * the SMS.
     */
    private var currentPosition = ""    //当前位置
    private var fromHomepage = false    //是否来自首页
    private var currentPaxGuid = ""     //首页中当前乘客行程guid

    private val callPoliceVm by lazy {
        ViewModelProviders.of(this).get(CallPoliceVm::class.java)
    }

    private val emergencyContactVm by lazy {
        ViewModelProviders.of(this).get(EmergencyContactVm::class.java)
    }

    private val geocodeSearch by lazy {
        GeocodeSearch(this)
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; its requestLogin result decides what
     * onEmergencyContactClicked does.
     */
    private val loginStateReceiver = EcoLoginStateReceiver()

    override fun getContentView() = R.layout.activity_eco_one_key_call_police

    override fun init() {
        super.init()
        // A missing extra gives 0, which matches neither branch: the trip line and divider are
        // hidden and the SMS remark stays empty.
        businessType = intent.getIntExtra(BUSINESS_TYPE_KEY, 0)
        passengerOrderDetail = intent.getSerializableExtra(PASSENGER_INFO_KEY) as? PassengerOrderDetail
        driverOrderDetail = intent.getSerializableExtra(DRIVER_INFO_KEY) as? DriverOrderDetail
        fromHomepage = intent.getBooleanExtra(FROM_HOMEPAGE_KEY, false)
        currentPaxGuid = intent.getStringExtra(CURRENT_PAX_GUID_KEY) ?: ""

        // Only passengers see the vehicle line, which is built from the driver's details.
        val tripInfo = if (businessType == 1) passengerOrderDetail?.driverInfo else null

        llTripInfo.apply {
            if (tripInfo != null) {
                //司机信息
                val tripInfoText =
                    getString(R.string.eco_format_three_string_with_blank, tripInfo.vehiclePlateNum,
                        tripInfo.vehicleColor, tripInfo.vehicleModelName, tripInfo.name)
                // The row is hidden when the formatted text is blank, as well as when there is no
                // driver info.
                if (tripInfoText.isNotBlank()) {
                    visible()
                    tvTripInfo.text = tripInfoText
                } else {
                    gone()
                }
            } else {
                gone()
            }
        }

        // The divider follows the trip-info case, so it is shown only for passengers.
        setDividerVisible(businessType == 1)
        emergencyContactVm.getEmergencyContacts()
        tvCallPolice.setOnClickListener(::onCallPoliceClicked)
        tvEmergencyContact.setOnClickListener(::onEmergencyContactClicked)
        tvSafeLine.text = Spanny()
            .append(getString(R.string.eco_call_safe_line), StyleSpan(Typeface.BOLD))
            .append(getString(R.string.eco_call_safe_line_all_day), StyleSpan(Typeface.NORMAL))
        tvSafeLine.setOnClickListener(::onSafeLineClicked)
        lldw.setOnClickListener(::onLocationClicked)
        observeEmergencyContacts()
        // The geocode runs once on open and again on each tap of the location row.
        refreshCurrentPosition()
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other request codes are ignored here.
        if (requestCode == REQUEST_CODE_EMERGENCY_CONTACT) {
            // Resumes with true only for RESULT_OK, so a cancelled contact screen yields false and
            // no reload happens.
            resultContinuation?.resume(resultCode == Activity.RESULT_OK)
            resultContinuation = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginStateReceiver.register(this)
        // The simple class name is the tag, and onDestroy passes the same tag to stopLocation.
        LocationManager.getInstance().startLocation(this, javaClass.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        loginStateReceiver.unregister(this)
        LocationManager.getInstance().stopLocation(javaClass.simpleName)
    }

    override fun onResume() {
        super.onResume()
        loginStateReceiver.dispatchLoginState()
    }

    /**
     * 启动紧急联系人界面，并等待结果
     */
    private suspend fun startEmergencyContactAndAwait(): Boolean =
        suspendCancellableCoroutine {
            // The continuation is stored so that onActivityResult can resume the suspended caller
            // with the screen's outcome.
            EcoEmergencyContactActivity.startForResult(this, REQUEST_CODE_EMERGENCY_CONTACT, businessType)
            resultContinuation = it
        }


    /**
     * 拨打电话action
     */
    private fun callPolice() {
        // Dials first; the call is recorded only when passenger details exist, so calls from
        // drivers are not saved here.
        dialPhone("110")
        passengerOrderDetail?.let {
            coroutine.launch {
                callPoliceVm.saveCallPolice(it.orderGuid, 1, 4)
            }
        }
    }

    /**
     * 发送短信action
     */
    private fun submitCallPolice() {
        var passengerGuid = ""
        val dbHelper =
            DBAccessor.getInstance().userAccessor()
        // The phone number is encrypted before sending; a null encryption result becomes an empty
        // string.
        var passengerPhoneNo = AesUtils.encrypt(dbHelper.userPhone()) ?: ""
        var remark = ""
        var passengerName = ""
        var orderGuid = ""
        var statusText = ""
        if (businessType == 1) {
            //乘客
            remark = getString(R.string.eco_passenger)
            // For passengers the sender name is the encrypted paxName; for drivers it is the
            // encrypted driverName.
            passengerName = AesUtils.encrypt(passengerOrderDetail?.paxName) ?: ""
            orderGuid = passengerOrderDetail?.orderGuid ?: ""
            statusText = getPassengerStatusText(passengerOrderDetail?.status)
        } else if (businessType == 2) {
            //司机
            remark = getString(R.string.eco_car_owner)
            passengerName = AesUtils.encrypt(driverOrderDetail?.driverName) ?: ""
            // For drivers the order id is the guid of the journey whose guid equals
            // currentPaxGuid, so it is that same guid when a match exists and "" otherwise.
            orderGuid =
                    driverOrderDetail?.paxJourneys?.find { currentPaxGuid == it.passengerJourneyGuid }?.passengerJourneyGuid
                            ?: ""
            statusText = getDriverStatusText(driverOrderDetail?.orderStatus)
        }
        // The coordinates are read when the SMS is sent, not when the address was geocoded, so
        // they may differ from currentPosition.
        val currentLatLng = com.cytavel.mapbundle.LocationManager.getInstance().currentLatLng
        // Longitude is passed before latitude, each as a String; the empty string and 0 are passed
        // through unchanged.
        callPoliceVm.sendSms(passengerPhoneNo, currentPosition, "", passengerName, statusText,
            remark, orderGuid, 0, currentLatLng.longitude.toString(), currentLatLng.latitude.toString())
    }

    /**
     * 乘客订单status格式化
     */
    private fun getPassengerStatusText(status: Int?): String {
        // Only codes 20, 30, 40, 50 and 60 map to text; null or any other code, for example 70,
        // gives "".
        when (status) {
            20 -> return getString(R.string.eco_passenger_wait_pay)
            30 -> return getString(R.string.eco_passenger_wait_driver)
            40 -> return getString(R.string.eco_passenger_driver_arrived)
            50 -> return getString(R.string.eco_order_progress)
            60 -> return getString(R.string.eco_trip_finish_page)
        }
        return ""
    }

    /**
     * 司机订单status格式化
     */
    private fun getDriverStatusText(status: Int?): String {
        // Same codes as the passenger mapping but with driver-side wording; 50 and 60 share their
        // strings with it.
        when (status) {
            20 -> return getString(R.string.eco_wait_pay)
            30 -> return getString(R.string.eco_passenger_has_confirm)
            40 -> return getString(R.string.eco_wait_passenger_goon)
            50 -> return getString(R.string.eco_order_progress)
            60 -> return getString(R.string.eco_trip_finish_page)
        }
        return ""
    }

    /**
     * 本地紧急联系人监听
     */
    private fun observeEmergencyContacts() {
        // Each new list the ViewModel emits redraws the contact label.
        emergencyContactVm.contactList.observe(this) { contactList ->
            showEmergencyContacts(contactList)
        }
    }

    /**
     * 查询sdk显示当前位置
     */
    private fun refreshCurrentPosition() {
        // The loading indicator is hidden once the geocode finishes, whether it succeeded or not.
        showLoading()
        val currentLatLng = com.cytavel.mapbundle.LocationManager.getInstance().currentLatLng
        coroutine.launch {
            // The lookup runs on the IO dispatcher; a null result is replaced by an empty
            // HLReGeoCodeResult so res is never null below.
            val res = withContext(Dispatchers.IO) {
                val query = HLReGeoCodeQuery()
                query.appKey = "YOUR_APP_KEY"
                query.secretKey = "YOUR_SECRET_KEY"
                query.reGeoQueryType = "regeo_query_type_gd"
                query.point = HLLatLonPoint(currentLatLng.latitude, currentLatLng.longitude)
                // Addresses are looked up within a 200-unit radius around the current fix.
                query.radius = 200f
                query.layLonType = "autonavi"
                query.businessIdentify = this@EcoOneKeyCallPoliceActivity::class.java.simpleName
                HLMapLbsManager.getReGeoAddress(this@EcoOneKeyCallPoliceActivity, query) ?: HLReGeoCodeResult()
            }
            hideLoading()
            // Only errorCode 0 counts as success; a null errorInfo or any other code shows the
            // fallback text.
            if (res.errorInfo?.errorCode == 0) {
                val addressText = res.reGeoAddress?.formatAddress
                // An empty address still overwrites currentPosition with "", while a null address
                // keeps the previous value; both cases show the fallback text.
                addressText?.let {
                    currentPosition = addressText
                }
                showCurrentPosition(
                    if (addressText.isNullOrEmpty()) {
                        getString(R.string.eco_cannot_get_current_position)
                    }  else {
                        addressText
                    }
                )
            } else {
                showCurrentPosition(getString(R.string.eco_cannot_get_current_position))
            }
        }
    }

    /**
     * 显示当前位置
     */
    private fun showCurrentPosition(text: String) {
        tvCurrentPosition.text = text
    }

    /**
     * 显示紧急联系人
     */
    private fun showEmergencyContacts(contactList: List<EmergencyContact>?) {
        // With contacts present, names are joined with "、" after null names are dropped (names A,
        // null, B show "A、B") and the label stops accepting clicks; a null or empty list shows the
        // add prompt and makes it clickable again.
        if (!contactList.isNullOrEmpty()) {
            tvEmergencyContact.isClickable = false
            tvEmergencyContact.text = contactList.mapNotNull{
                it.name
            }.joinToString("、")
        } else {
            tvEmergencyContact.isClickable = true
            tvEmergencyContact.text = getString(R.string.eco_click_to_add)
        }
    }

    /**
     * 设置位置和紧急联系人中分隔线是否可见
     * @param visible
     */
    private fun setDividerVisible(visible: Boolean) {
        viewDivider.visibleIf(visible)
    }

    /**
     * 空实现
     */
    fun onReserved() {
    }

    /**
     * 页面一键报警点击events
     */
    private fun onCallPoliceClicked(view: View) {
        // Dialing, then the SMS, then setting RESULT_OK for a caller that used the for-result
        // start.
        callPolice()
        submitCallPolice()
        setResult(Activity.RESULT_OK)
    }

    /**
     * 点击添加紧急联系人interaction
     */
    private fun onEmergencyContactClicked(view: View) {
        coroutine.launch {
            // requestLogin suspends until it answers: 2 opens the contact screen and reloads only
            // if that screen returned OK, 3 reloads directly, and any other value does nothing.
            when (loginStateReceiver.requestLogin(this@EcoOneKeyCallPoliceActivity)) {
                2 -> {
                    val resultOk = startEmergencyContactAndAwait()
                    if (resultOk) {
                        emergencyContactVm.getEmergencyContacts()
                    }
                }
                3 -> emergencyContactVm.getEmergencyContacts()
            }
        }
    }

    /**
     * 安全热线点击
     */
    private fun onSafeLineClicked(view: View) {
        // The lazily created dialog instance is reused on every tap.
        safeCallDialog.show(supportFragmentManager)
    }

    /**
     * 刷新当前位置
     */
    private fun onLocationClicked(view: View) {
        // Reruns the geocode with whatever location fix is current at tap time.
        refreshCurrentPosition()
    }
}
