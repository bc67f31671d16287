/*
 * Request body for the upload action named in its annotation, sent through the HitchApiModel base.
 */
package com.cytavel.ocr.model.req

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.ocr.model.HitchApiModel

/**
 * Defaults make an unconfigured request describe image type "1" with an empty file string; image
 * stays null until set.
 */
@ActionValue("user.account.upload")
class ImageUploadReq(var image: Int? = null,
                     /**
                      * 图片类型：
                      * 1 用户身份证正面
                      * 2 用户身份证反面
                      * 3 司机驾驶证正证
                      * 4 司机驾驶证副证-拍摄模式
                      * 5 车头照片-文件上传模式
                      * 6 车辆券证正面-拍摄模式(拍摄照之前选中的)
                      * 7 车尾照片-文件上传模式
                      */
                     var type: String = "1",
                     var file: String? = ""
        ) :
        HitchApiModel()
