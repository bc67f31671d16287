/*
 * Lets the user pick one in-progress order from a bottom sheet and share its route. newInstance
 * packs a passenger list, a driver list and a role flag into the arguments, and onCreate reads
 * them back. onViewCreated closes the sheet when the list for the active role is missing or empty,
 * and otherwise initRecyclerView binds the matching adapter. Tapping a row runs clickOrder, which
 * fetches the share settings and the order detail for that role in a coroutine, closes the sheet,
 * and passes the combined data to shareRoute only when both requests succeed.
 */
package com.cytavel.eco_middle_business.business.securitycenter.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco.data.model.ApiState
import com.cytavel.eco_middle_business.business.securitycenter.adapter.EcoDriverProcessingOrderAdapter
import com.cytavel.eco_middle_business.business.securitycenter.adapter.EcoProcessingOrderAdapter
import com.cytavel.eco_middle_business.data.business.driver.EcoDriverRepo
import com.cytavel.eco_middle_business.data.business.driver.model.DriverProcessingInfo
import com.cytavel.eco_middle_business.data.business.security.EcoSafeRepo
import com.cytavel.eco_middle_business.data.business.security.model.PaxProcessingInfo
import com.cytavel.eco_middle_business.data.business.security.model.ShareConfigRequest
import com.cytavel.eco_middle_business.util.shareRoute
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.ScreenUtils
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Describe :选择订单
 */
class EcoOrderShareSelectDialog : VehicleBaseDialog() {

    /**
     * Role 1 selects the passenger list, adapter and request path, and any other value selects the
     * driver ones. It stays 1 when the argument is absent.
     */
    private var roleType = 1

    private val paxAdapter: EcoProcessingOrderAdapter by lazy { EcoProcessingOrderAdapter() }

    private val driverAdapter: EcoDriverProcessingOrderAdapter by lazy { EcoDriverProcessingOrderAdapter() }

    private var paxOrderList: List<PaxProcessingInfo>? = null
    private var driverOrderList: List<DriverProcessingInfo>? = null

    override fun getContentViewId(): Int {
        return R.layout.eco_dialog_order_share_select
    }

    override fun getTheme(): Int {
        return R.style.eco_dialog_theme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The as? casts turn a missing or differently typed entry into null, which onViewCreated
        // treats like an empty list by closing the dialog.
        arguments?.let { bundle ->
            paxOrderList = bundle.getSerializable(PAX_ORDER_LIST_KEY) as? ArrayList<PaxProcessingInfo>
            driverOrderList =
                bundle.getSerializable(DRIVER_ORDER_LIST_KEY) as? ArrayList<DriverProcessingInfo>
            roleType = bundle.getInt(ROLE_TYPE_KEY, 1)
        }
    }

    override fun onResume() {
        super.onResume()
        setDialogBottom()
        // Peek height and window height are both 14/25 of the screen height. Multiplying before
        // dividing keeps integer math from rounding the ratio to zero: a 2000 px screen gives 2000
        // * 14 / 25 = 1120 px.
        setBottomSheetPeekHeight(ScreenUtils.getScreenHeight(activity) * 14 / 25)
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ScreenUtils.getScreenHeight(activity) * 14 / 25
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the list for the active role is checked, and the other list is ignored even if it
        // holds orders.
        if (roleType == 1) {
            if (paxOrderList == null) {
                dismiss()
            } else {
                if (paxOrderList!!.isEmpty()) {
                    dismiss()
                } else {
                    initRecyclerView()
                }
            }
        } else {
            if (driverOrderList == null) {
                dismiss()
            } else {
                if (driverOrderList!!.isEmpty()) {
                    dismiss()
                } else {
                    initRecyclerView()
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Binds the single RecyclerView to whichever adapter matches roleType, so the passenger and
     * driver adapters are never attached at the same time.
     */
    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

        if (roleType == 1) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = paxAdapter
            paxAdapter.setNewData(paxOrderList)
            paxAdapter.setOnItemClickListener { _, _, position ->
                val showItem = paxAdapter.data[position] as PaxProcessingInfo
                clickOrder(showItem.orderGuid, "")
            }

        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = driverAdapter
            driverAdapter.setNewData(driverOrderList)
            driverAdapter.setOnItemClickListener { _, _, position ->
                val showItem = driverAdapter.data[position] as DriverProcessingInfo
                // A missing passenger journey id is sent as an empty string.
                clickOrder(showItem.passengerJourneyGuid ?: "", showItem.driverJourneyGuid)
            }
        }
    }


    /**
     * Both branches first fetch the share settings and then the role's order detail, one after the
     * other, in the dialog's lifecycleScope.
     */
    private fun clickOrder(paxGuid: String, driverGuid: String) {

        ApiState.showLoading()

        lifecycleScope.launch {
            val paxJourneyId = ShareConfigRequest().apply {
                paxJourneyId = paxGuid
                // The qualified this is required because ShareConfigRequest has its own roleType
                // property, which would otherwise shadow the dialog's field. The role is sent as
                // text, so 1 becomes "1".
                roleType = this@EcoOrderShareSelectDialog.roleType.toString()
            }
            val paxShareDataResult = EcoSafeRepo.getShareConfig(paxJourneyId)

            if (roleType != 1) {
                val driverJourneyId = EcoDriverRepo.getDriverOrderDetail(driverGuid, paxGuid)

                // The sheet closes and loading is hidden before the results are checked, so a
                // failed or empty response ends with nothing shared. dismissAllowingStateLoss
                // avoids the IllegalStateException that a plain dismiss throws if the host state
                // was saved while the requests ran.
                dismissAllowingStateLoss()
                ApiState.hideLoading()

                if (paxShareDataResult is ApiResult.Success && driverJourneyId is ApiResult.Success) {
                    paxShareDataResult.data?.let { shareConfigInfo ->
                        driverJourneyId.data?.let { detail ->
                            detail.paxJourneys.firstOrNull {
                                paxGuid == it.passengerJourneyGuid
                            }?.let {
                                val driverPlate = detail.vehiclePlateNum.toString()
                                val orderStatus = it.orderStatus

                                shareRoute(
                                    activity,
                                    shareConfigInfo,
                                    roleType,
                                    driverPlate,
                                    journeyId = paxGuid,
                                    journeyStatus = orderStatus
                                )
                            }
                        }
                    }
                }

            } else {
                val detailInfo = EcoSafeRepo.getPassengerOrderDetail(paxGuid)

                // Same order as the driver branch: close and hide loading before inspecting the
                // results.
                dismissAllowingStateLoss()
                ApiState.hideLoading()

                // Missing driver info gives empty plate and name strings instead of skipping the
                // share, and only this branch passes a driver name.
                if (paxShareDataResult is ApiResult.Success && detailInfo is ApiResult.Success) {
                    paxShareDataResult.data?.let { shareConfigInfo ->
                        detailInfo.data?.let { detail ->
                            shareRoute(
                                activity,
                                shareConfigInfo,
                                roleType,
                                detail.driverInfo?.vehiclePlateNum ?: "",
                                detail.driverInfo?.name ?: "",
                                journeyId = paxGuid,
                                journeyStatus = detail.status
                            )
                        }
                    }
                }
            }

        }
    }

    /**
     * newInstance defaults both lists to empty, so a caller that omits the list for its role gets
     * a dialog that closes itself in onViewCreated. Both lists are stored as Serializable
     * ArrayLists under the keys that onCreate reads back.
     */
    companion object {

        private const val PAX_ORDER_LIST_KEY = "key_pax_order_List"
        private const val DRIVER_ORDER_LIST_KEY = "key_driver_order_List"
        private const val ROLE_TYPE_KEY = "key_role_type"

        fun newInstance(
            paxOrderList: ArrayList<PaxProcessingInfo> = arrayListOf(),
            driverOrderList: ArrayList<DriverProcessingInfo> = arrayListOf(),
            roleType: Int = 1
        ) =
            EcoOrderShareSelectDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(PAX_ORDER_LIST_KEY, paxOrderList)
                    putSerializable(DRIVER_ORDER_LIST_KEY, driverOrderList)
                    putInt(ROLE_TYPE_KEY, roleType)
                }
            }
    }

    override fun useBottomSheet(): Boolean {
        return true
    }
}
