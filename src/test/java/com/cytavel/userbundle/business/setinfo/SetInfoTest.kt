package com.cytavel.userbundle.business.setinfo

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cytavel.backend.SetInfoActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.hitch.services.IHitchAuditService
import com.cytavel.routerprotocol.service.hitch.services.IHitchImManagerService
import com.cytavel.routerprotocol.service.hitch.services.model.DriverAudit
import com.sankuai.waimai.router.service.ServiceLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The carpool module is not in this build: the test gives its audit (certified) and an idle chat. */
class HitchStandIn : IHitchImManagerService, IHitchAuditService {
    override fun connect(context: Context, listener: IHitchImManagerService.ImConnectListener) = Unit
    override fun getDriverAudit(callback: (DriverAudit?) -> Unit) = callback(DriverAudit().apply { auditStatus = 1 })
}

@RunWith(RobolectricTestRunner::class)
class SetInfoTest {
    @get:Rule
    val gateway = SignedInGateway { SetInfoActions.load() }
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun dropTheHitchStandIn() {
        // An interface cannot be made: the lookup answers none again, as in the app.
        ServiceLoader.put(IHitchImManagerService::class.java, "test", IHitchImManagerService::class.java, false)
        ServiceLoader.put(IHitchAuditService::class.java, "test", IHitchAuditService::class.java, false)
    }

    @Test
    fun myInfoRouteShowsTheSignedInUsersProfile() {
        ServiceLoader.load(IHitchAuditService::class.java)
        ServiceLoader.put(IHitchImManagerService::class.java, "test", HitchStandIn::class.java, false)
        ServiceLoader.put(IHitchAuditService::class.java, "test", HitchStandIn::class.java, false)
        gateway.standIn.state["mineInfo"] = hashMapOf<String, Any?>("nickName" to "Ada", "createDate" to "2020-01-02",
            "realName" to "A L", "accountStatus" to 0, "certStatus" to 1, "sex" to 1)

        HelloRouter.init()
        HelloRouter.navigate(app, "personCenter/myInfo")
        val page = Robolectric.buildActivity(SetInfoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val nickName = page.findViewById<TextView>(R.id.nickNameTv)
        val end = System.currentTimeMillis() + 10000
        while (nickName.text.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals("Ada", nickName.text.toString())
        assertEquals("2020-01-02", page.findViewById<TextView>(R.id.createDateTv).text.toString())
        assertEquals(app.getString(R.string.person_autonym), page.findViewById<TextView>(R.id.autonymTv).text.toString())
        assertEquals(app.getString(R.string.hitch_certified), page.findViewById<TextView>(R.id.driverAuditTv).text.toString())
        // No student entry for this place: the row stays hidden.
        assertEquals(View.GONE, page.findViewById<View>(R.id.studentCertLlt).visibility)
    }
}
