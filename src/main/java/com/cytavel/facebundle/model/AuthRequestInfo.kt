package com.cytavel.facebundle.model

/** The auth request the backend hands to FaceAuth (config.data, as JSON). */
class AuthRequestInfo {
    var transactionId: String = ""
    var provider: String? = null
    var authMethod: String = ""
    var requestData: AuthRequestData? = null
}

/** Provider data of an auth request: the shared init data, the Tencent order and the in-house check's key. */
class AuthRequestData {
    var commonInitData: CommonInitData? = null
    var tencentRequestData: TencentRequestData? = null
    var helloBioRequestData: HelloBioRequestData? = null
}

/** The in-house video check: the RSA key that wraps the video's AES key, the check type and page art. */
class HelloBioRequestData {
    var rsaPublicKey: String? = null
    var faceVerifyType: Int? = null
    var extInfo: HelloBioAuthExtInfo? = null
}

/** retry "1" skips the agreement page; an embedded agreement skips its request. */
class CommonInitData {
    var retry: String? = null
    var faceAuthHeadPortraitImg: String? = null
    var authAgreementResponse: AuthAgreementResp? = null
}

/** The face-auth agreement: status 1 must be agreed, 2 only declared. */
class AuthAgreementResp {
    var status: Int? = null
    var url: String? = null
    var ver: String? = null
    var authItems: List<Any>? = null
    var faceAuthHeadPortraitImg: String? = null
}

/** The answer to an agreement submit: status 1 when it was recorded. */
class SubmitAgreementResp {
    var status: Int? = null
}

/** The Tencent (WeBank) face order signed by the backend. */
class TencentRequestData {
    var orderNo: String? = null
    var appId: String? = null
    var version: String? = null
    var nonce: String? = null
    var userId: String? = null
    var sign: String? = null
    var videoMode: Int = 0
    var uploadImage: Boolean = false
    var videoPublicKey: String? = null
    var videoEncryptIV: String? = null
}

/** What a provider's check returned, sent back with auth.callback. */
class ResponseData {
    var tencentResponseData: TencentResponseData? = null
    var volcResponseData: Map<String, Any?>? = null
}

class TencentResponseData {
    var encryptAESKey: String? = null
    var identifyStr: String? = null
    var userImageString: String? = null
    var userVideoString: String? = null
    var userEncryptAESKey: String? = null
}

/** Volcengine init: the STS keys for the SDK and the cert token. */
class AuthAppVolcInitResp {
    var stsToken: String? = null
    var accessKey: String? = null
    var secretKey: String? = null
    var needVerify: Boolean? = null
    var refSource: Boolean? = null
    var data: VolcInitData? = null
}

class VolcInitData {
    var bytedToken: String? = null
    var clientConfig: String? = null
}
