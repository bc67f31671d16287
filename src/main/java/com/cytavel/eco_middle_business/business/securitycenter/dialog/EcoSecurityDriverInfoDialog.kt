/*
 * Shows a bottom-sheet dialog with a driver's avatar, name, driving age and a list of
 * certificates, all read from the fragment arguments "driverInfo" and "certList". onViewCreated
 * wires the close button, then fills the header views and the RecyclerView, but only while a
 * context is attached and only for each argument that is present; any part not filled keeps what
 * the layout gives it. onResume then docks the sheet at the bottom and sizes its peek height and
 * window to the screen height.
 */
package com.cytavel.eco_middle_business.business.securitycenter.dialog

import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytavel.eco_middle_business.business.securitycenter.adapter.EcoSecurityDriverCertAdapter
import com.cytavel.eco_middle_business.data.business.driver.model.DriverCertEntity
import com.cytavel.eco_middle_business.data.business.driver.model.EcoDriverPageInfo
import com.cytavel.middle.securitycenter.util.Spanny
import com.cytavel.eco_middle_business.util.getColorCompat
import com.cytavel.imageloader.loadImage
import com.cytavel.eco_middle_business.widget.EcoRvItemDecoration
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.ScreenUtils
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog

class EcoSecurityDriverInfoDialog : VehicleBaseDialog() {
    override fun getTheme(): Int {
        return R.style.eco_dialog_theme
    }

    override fun getContentViewId(): Int {
        return R.layout.eco_dialog_security_driver_info
    }

    override fun useBottomSheet(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvClose).setOnClickListener {
            onCloseClick(it)
        }

        // Both reads can return null; a missing key skips only its own block below, so the dialog
        // still opens with the other part filled.
        val driverInfo = arguments?.getParcelable<EcoDriverPageInfo>("driverInfo")
        val certList = arguments?.getParcelableArrayList<DriverCertEntity>("certList")

        context?.let {
            driverInfo?.let { info ->
                val ivAvatar = requireView().findViewById<ImageView>(R.id.ivAvatar)
                ivAvatar.loadImage(info.avatar)

                requireView().findViewById<TextView>(R.id.tvDriverName).text = info.nickname
                // A negative driveAge clears the text, while zero still shows. For example,
                // driveAge 5 shows "5" in the eco_common_color_fd7e2c color followed by the plain
                // suffix "年驾龄".
                requireView().findViewById<TextView>(R.id.tvDriverAge).text = if (info.driveAge >= 0) {
                    Spanny()
                        .append(
                            info.driveAge.toString(),
                            ForegroundColorSpan(it.getColorCompat(R.color.eco_common_color_fd7e2c))
                        )
                        .append("年驾龄")
                }else {
                    ""
                }
            }

            certList?.let { certLs ->
                requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    LinearLayoutManager(it)

                requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
                    EcoRvItemDecoration(
                        it.getColorCompat(R.color.eco_common_color_e6e6e6),
                        it.resources.getDimensionPixelOffset(R.dimen.padding_0_5)
                    ).apply {
                        this.setSkipLast(true)
                    }
                )

                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                    EcoSecurityDriverCertAdapter().apply {
                        // The certificate list goes to the adapter's untyped setNewData through a
                        // cast; an empty list shows no rows.
                        setNewData(certLs as List<Any>)
                    }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // These calls sit in onResume rather than onViewCreated, so the position and height are
        // applied again every time the dialog resumes.
        this.setDialogBottom()
        // The sheet is shown at full screen height
        this.setBottomSheetPeekHeight(ScreenUtils.getScreenHeight(this.activity))
        // -1 is MATCH_PARENT for the width; the height matches the peek height set above.
        this.dialog?.window?.setLayout(-1, ScreenUtils.getScreenHeight(this.activity))
    }

    /**
     * The clicked view is not used; any click only dismisses the dialog.
     */
    private fun onCloseClick(view: View) {
        dismiss()
    }
}
