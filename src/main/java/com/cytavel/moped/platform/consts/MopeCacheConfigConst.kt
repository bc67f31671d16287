/*
 * Names the shared-preferences files and the keys stored in them for moped ride, subscription,
 * scan, map and home settings. The Context functions in MopeCacheConfigFunctions.kt pass these
 * file and key pairs to SPHandle.
 */
package com.cytavel.moped.platform.consts

object MopeCacheConfigConst {
    const val RIDE_CONFIG_SP_NAME = "sp_moped_ride_config"
    const val MAX_RIDE_TIME_KEY = "moped_ride_max_time"

    /**
     * Holds the same file name as RIDE_CONFIG_SP_NAME, so TEMP_LOCK_KEY lives in that same
     * preferences file. saveTempLockLat and getTempLockLat reach it through RIDE_CONFIG_SP_NAME.
     */
    const val RIDE_CONFIG_SP_NAME_2 = "sp_moped_ride_config"
    const val TEMP_LOCK_KEY = "MOPED_TEMP_LOCK"

    const val SUB_CONFIG_SP_NAME = "sp_moped_sub_config"
    const val SUB_TO_PARK_LAT_KEY = "moped_sub_to_park_lat"
    const val SUB_TO_PARK_LNG_KEY = "moped_sub_to_park_lng"
    const val SUB_TO_PARK_SHOW_KEY = "moped_sub_to_park_show"
    const val SUB_TO_PARK_MOVE_KEY = "moped_sub_to_park_move"
    const val SUB_TO_PARK_GUID_KEY = "moped_sub_to_park_guid"

    const val SCAN_CONFIG_SP_NAME = "sp_moped_scan_config"
    const val SCAN_SWITCH_TO_PARK_KEY = "moped_scan_switch_to_park"

    //地图相关的SP
    const val MAP_CONFIG_SP_NAME = "sp_moped_map_config"
    const val MAP_CONFIG_NAV_SHOW_KEY = "map_config_nav_show"
    const val RIDE_CONFIG_CHANGE_DISTANCE_KEY = "ride_config_change_distance"
    const val RIDE_CONFIG_OPEN_SUCCESS_KEY = "moped_ride_config_open_success"

    const val LAST_ELECTRIC_LOCK_LOOK_COUNT_KEY = "moped_last_electric_riding_lock_look_count"
    const val LAST_ELECTRIC_LOOK_LOCK_TIME_KEY = "moped_last_electric_riding_look_lock_time"


    //首页
    const val HOME_CONFIG_SP_NAME = "MOPED_HOME_CONFIG"
    const val HOME_SUB_PARK_DIALOG_SHOW_KEY = "moped_is_show_home_sub_park_dialog"
    /**
     * This is a different file name from SCAN_CONFIG_SP_NAME above, so keys written under one name
     * are not seen under the other.
     */
    const val SCAN_CONFIG_PREF_NAME = "MOPED_SCAN_CONFIG"
    const val SCAN_REQ_ID_KEY = "moped_scan_req_id"

    const val SUB_TO_PARK_SHOW_STANDARD_EDU_KEY = "moped_sub_to_park_show_standard_edu"
    const val SUB_TO_PARK_STANDARD_SITE_EDU_CLOSED_KEY = "moped_sub_to_park_standardsiteedu_is_closed"
}
