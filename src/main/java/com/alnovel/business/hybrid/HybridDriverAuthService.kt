/*
 * Holds shared constants for the hybrid driver-auth flow: activity request codes, result and
 * callback bundle keys, and the names of the address fields.
 */
package com.alnovel.business.hybrid

open class HybridDriverAuthService {

    companion object {
        const val TAG = "HybridHitchService"

        /**
         * These request codes are distinct within this set, so an onActivityResult handler can
         * tell the replies apart by code.
         */
        const val REQUEST_SCAN_CODE = 1001//二维码
        const val REQUEST_CAPTURE_LICENSE = 1002//摄像头拍摄（驾驶证）
        const val REQUEST_CAPTURE_CAR = 1003//摄像头拍摄（车辆照片）
        const val REQUEST_OPEN_WEB = 1004//打开web页面
        const val REQUEST_SELECT_ADDRESS = 1005//选择地址
        const val REQUEST_CHOOSE_PHOTO = 1008//图片选择（相册/相机）
        const val REQUEST_PARSE_OCR = 1009//ocr

        const val KEY_SCAN_CODE_RESULT = "key_scan_code_result"
        const val KEY_CALLBACK_ID = "key_callback_id"

        //ocr
        const val KEY_PARSE_OCR_PARAM = "key_parse_ocr_param"

        //通信地址
        const val EXPRESS_COMMON_ADDRESS_START = "expressCommonAddressStart" //寄件地址
        const val EXPRESS_COMMON_ADDRESS_END = "expressCommonAddressEnd" //收件地址
    }
}
