/*
 * Sends this settings page's analytics events through the HiUBT singleton, every event tagged with
 * the same two ids. pageView and pageOut bracket a visit, moduleExpose reports one exposure per
 * listed module, and each click wrapper forwards a fixed button name to btnClick.
 */
package com.cytavel.atlas.business.setting.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent

class SettingUbt {

    fun pageView() {
        HiUBT.getInstance().track(
            PageViewEvent(
                "ecoexpress",
                "ecoexpress_driverapp_setup"
            )
        )
    }

    fun pageOut() {
        HiUBT.getInstance().track(
            PageViewOutEvent(
                "ecoexpress",
                "ecoexpress_driverapp_setup"
            )
        )
    }

    fun moduleExpose() {
        val arrayOf = arrayOf(
            "ecoexpress_driverapp_setup_driver_logout",
            "ecoexpress_driverapp_setup_problem",
            "ecoexpress_driverapp_setup_cs",
            "ecoexpress_driverapp_setup_agreement",
            "ecoexpress_driverapp_setup_user_logout",)
        // One ExposeEvent per name, five in all; each name fills both of the two name arguments.
        for (name in arrayOf) {
            HiUBT.getInstance().track(
                ExposeEvent(
                    "ecoexpress",
                    "ecoexpress_driverapp_setup",
                    name,
                    name,
                    1
                )
            )
        }
    }

    /**
     * Shared by every click wrapper below; their button names match the entries in moduleExpose,
     * so a module's exposure and its click carry the same name.
     */
    fun btnClick(buttonName: String) {
        HiUBT.getInstance().track(
            ClickButtonEvent(
                "ecoexpress",
                "ecoexpress_driverapp_setup",
                buttonName
            )
        )
    }

    fun clickUserLogout() {
        btnClick("ecoexpress_driverapp_setup_user_logout")
    }

    fun clickDriverLogout() {
        btnClick("ecoexpress_driverapp_setup_driver_logout")
    }

    fun ubtClickProblem() {
        btnClick("ecoexpress_driverapp_setup_problem")
    }

    fun clickAgreement() {
        btnClick("ecoexpress_driverapp_setup_agreement")
    }

    fun clickCs() {
        btnClick("ecoexpress_driverapp_setup_cs")
    }
}
