/*
 * Sends analytics events for the bottom-tab page. Each public method builds one click, expose,
 * page-view or page-out event under the fixed module "ecoexpress" and page
 * "ecoexpress_driverapp_tab". It passes the event to trackEvent, which hands it to the HiUBT
 * singleton. Tab events get their button name from the business type, so a tab's click and
 * exposure share the same name.
 */
package com.cytavel.atlas.business.tab.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent

class TabMainFragmentUbt {

    // 点击底部 Tab 按钮
    fun clickTab(businessType: String?) {
        // A click is tracked only when the business type is non-null.
        businessType?.run {
            trackEvent(
                ClickButtonEvent(
                    "ecoexpress",
                    "ecoexpress_driverapp_tab",
                    findBtnNameByBusinessType(this)
                )
            )
        }

    }

    // 点击设置按钮
    fun clickSetting() {
        trackEvent(
            ClickButtonEvent(
                "ecoexpress",
                "ecoexpress_driverapp_tab",
                "ecoexpress_driverapp_tab_setup"
            )
        )
    }

    // 底部 Tab 曝光
    fun tabExpose(businessType: String?) {
        // Unlike clickTab, exposure is tracked even for a null or unknown type, and then it sends
        // an empty name in both name fields.
        trackEvent(
            ExposeEvent(
                "ecoexpress",
                "ecoexpress_driverapp_tab",
                findBtnNameByBusinessType(businessType),
                findBtnNameByBusinessType(businessType),
                1
            )
        )
    }

    // 进入 Fragment
    fun pageView() {
        trackEvent(
            PageViewEvent(
                "ecoexpress",
                "ecoexpress_driverapp_tab"
            )
        )
    }

    // 离开 Fragment
    fun pageOut() {
        trackEvent(PageViewOutEvent("ecoexpress", "ecoexpress_driverapp_tab"))
    }

    fun trackEvent(event: BaseUbtEvent) {
        HiUBT.getInstance().track(event)
    }

    /**
     * Maps "1" to the hitch button and "2" to the eco button. Any other value, null included,
     * gives "".
     */
    private fun findBtnNameByBusinessType(type: String?): String {
        return if (type == "1") {
            //搭顺风车 1
            "ecoexpress_driverapp_tab_hitch"
        } else if (type == "2") {
            "ecoexpress_driverapp_tab_eco"
        } else {
            ""
        }
    }
}
