/*
 * Central object for the security center. It holds the intent extra keys and the launchers for the
 * emergency contact, main and order screens. It also works out a title from login state, the
 * stored user type and the current hour, and publishes that title through LiveData. updateUserType
 * stores the type and then calls refreshTitle, which posts a title only when it differs from the
 * last one posted. userType and lastPostedTitle are shared process-wide by every caller.
 */
package com.cytavel.eco_middle_business.business.securitycenter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.eco_middle_business.data.business.driver.model.DriverOrderDetail
import com.cytavel.eco_middle_business.data.business.driver.model.DriverPaxJourney
import com.cytavel.eco_middle_business.data.business.security.model.PassengerOrderDetail
import com.cytavel.majia.R
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.joda.time.DateTime

object EcoSecurityCenterManager {
    /**
     * Extra keys that the launchers below put into intents for the security center activities.
     */
    const val userTypeKey = "user_type"
    const val journeyTypeKey = "journey_type"
    const val orderGuidKey = "order_guid"
    const val passengerOrderDetailsKey = "passenger_order_details"
    const val driverOrderDetailsKey = "driver_order_details"
    const val travelTypeKey = "travel_type"

    /**
     * Set only by updateUserType; the value "2" selects the female-assistant title in getTitle
     * when logged in.
     */
    private var userType: String? = ""

    private fun isLoggedIn(): Boolean {
        // A user counts as logged in when DBAccessor holds a non-empty token.
        return !TextUtils.isEmpty(DBAccessor.getInstance().getUserAccessor().getToken())
    }

    /**
     * Updated with postValue, so refreshTitle can be called from any thread.
     */
    private val securityCenterTitle: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    @Volatile
    private var lastPostedTitle: String? = null

    fun observeTitle(owner: LifecycleOwner, observer: Observer<String>) {
        securityCenterTitle.observe(owner, observer)
    }

    fun startEmergencyContact(activity: Activity) {
        activity.startActivity<EcoEmergencyContactActivity>()
    }

    fun startEmergencyContactForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult<EcoEmergencyContactActivity>(requestCode)
    }

    /**
     * Avoids repeat emissions: calling this twice in the same hour with the same user type posts
     * only once.
     */
    fun refreshTitle(context: Context?) {
        val title = getTitle(context)
        if (title != lastPostedTitle) {
            lastPostedTitle = title
            securityCenterTitle.postValue(title)
        }
    }

    /**
     * Logged in with userType "2" always gives the female title. Otherwise hours 21:00 to 05:59
     * (hourOfDay < 6 or >= 21) give the night title, and 06:00 to 20:59 the standard one. When
     * logged out, userType is ignored. A null context falls back to the built-in literals.
     */
    fun getTitle(context: Context?): String {
        if (isLoggedIn()) {
            return (if ("2" == userType) {
                context?.getString(R.string.eco_common_security_center_female) ?: "女性安全助手"
            } else {
                val time = DateTime.now()
                if (time.hourOfDay < 6 || time.hourOfDay >= 21) {
                    context?.getString(R.string.eco_common_security_center_night) ?: "夜间安全助手"
                } else {
                    context?.getString(R.string.eco_common_security_center) ?: "安全中心"
                }
            })
        } else {
            val time = DateTime.now()
            if (time.hourOfDay < 6 || time.hourOfDay >= 21) {
                return context?.getString(R.string.eco_common_security_center_night) ?: "夜间安全助手"
            } else {
                return context?.getString(R.string.eco_common_security_center) ?: "安全中心"
            }
        }
    }

    /**
     * journeyType defaults to 4 in this and the following launchers.
     */
    fun startMainActivity(context: Context, type: Int, journeyType: Int = 4) {
        context.startActivity<EcoSecurityCenterMainActivity>(
            userTypeKey to type,
            journeyTypeKey to journeyType
        )
    }

    /**
     * Both order beans go into the intent even when null, alongside the user type and journey
     * type.
     */
    fun startMainActivityWithOrder(context: Context,
                                   type: Int,
                                   driverOrderDetailBean: DriverOrderDetail? = null,
                                   bean: PassengerOrderDetail? = null,
                                   journeyType: Int = 4) {
        context.startActivity<EcoSecurityCenterMainActivity>(userTypeKey to type,
            journeyTypeKey to journeyType, driverOrderDetailsKey to driverOrderDetailBean, passengerOrderDetailsKey to bean)
    }

    fun startOrderActivity(context: Context, bean: PassengerOrderDetail?, journeyType: Int = 4) {
        if (null == bean || -1 == bean.status) {
        }
        // Always opens the order screen with user type 1, whatever the bean holds.
        context.startActivity<EcoSecurityOrderActivity>(
            userTypeKey to 1,
            passengerOrderDetailsKey to bean,
            journeyTypeKey to journeyType
        )
    }

    /**
     * Refreshes straight after storing, so observers see a title for the new type at once.
     */
    fun updateUserType(context: Context?, type: String?) {
        userType = type
        refreshTitle(context)
    }

    /**
     * Opens the order screen with user type 2 only when bean has a passenger journey whose
     * passengerJourneyGuid equals guid and whose orderStatus is not -1. In every other case,
     * including a null bean or no match, dataInit stays false and the main screen opens with the
     * same extras, so exactly one screen is launched.
     */
    fun startOrderOrMain(context: Context, guid: String, bean: DriverOrderDetail? = null, journeyType: Int = 4) {
        val orderGuid = guid
        var dataInit = false
        bean?.let {
            val order: DriverPaxJourney? = bean.paxJourneys?.firstOrNull { it.passengerJourneyGuid == orderGuid }
            order?.let {
                if (order.orderStatus != -1) {
                    dataInit = true
                    context.startActivity<EcoSecurityOrderActivity>(
                        userTypeKey to 2,
                        orderGuidKey to orderGuid,
                        driverOrderDetailsKey to bean,
                        journeyTypeKey to journeyType)
                }
            }
        }
        if (!dataInit) {
            context.startActivity<EcoSecurityCenterMainActivity>(
                userTypeKey to 2,
                driverOrderDetailsKey to bean,
                orderGuidKey to orderGuid,
                journeyTypeKey to journeyType
            )
        }
    }
}
