package com.cytavel.fmap.extend.views

/**
 * 定义marker view所有的resId id 常量 唯一 不要重复
 */
object HBResIdConst {

    /**
     * 红色停车区域marker
     */
    const val RED_PARK_MARKER_RES = "red_park_marker_res"

    /**
     * 红色停车区域选中状态marker
     */
    const val RED_PARK_SELECT_MARKER_RES = "red_park_select_marker_res"

    /**
     * 红色停车区域未选中状态marker
     */
    const val RED_PARK_UNSELECT_MARKER_RES = "red_park_unselect_marker_res"

    /**
     * 确认开锁车辆marker
     */
    const val CONFIRM_UNLOCK_BIKE_MARKER_RES = "confirm_unlock_bike_marker_res"

    /**
     * 骑行地图中的用户点位自定义点
     */
    const val RIDING_USER_POS_RES = "riding_user_pos_res"

    /**
     * 骑行地图中的补贴点/停车点点位自定义点
     */
    const val RIDING_ALLOWANCE_PARK_RES = "riding_subsidy_pos_res"

    /**
     * 骑行调试marker
     */
    const val HB_RIDE_DEBUG = "hb_ride_debug"

    /**
     * 主页导航infowindow
     */
    const val HOME_MAP_BLIND_INFO_WINDOW_RES = "home_map_blind_info_window"

    /**
     * 骑行地图中默认的infowindows样式
     */
    const val RIDE_MAP_DEFAULT_INFO_WINDOW_RES = "ride_map_default_info_window"
}
