package com.cytavel.facebundle.custom

/** Result extras of HelloFaceVerifyAct, and the codes it puts under RESULT_KEY_DATA. */
const val RESULT_KEY_IS_SUCCEED = "result_is_succeed"
const val RESULT_KEY_DATA = "result_data"
const val RESULT_KEY_MESSAGE = "result_message"
const val RESULT_CODE_DATA_AUTH_FAILED = -2
const val RESULT_CODE_DATA_CAMERA_OPEN_FAILURE = -1
const val HELMET_AUTH_REQUEST_CODE = 1002
const val DEFAULT_FACE_VERIFY_TYPE = 0
