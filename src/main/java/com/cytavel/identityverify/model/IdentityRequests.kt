package com.cytavel.identityverify.model

/** The page's encryptText call: the text to encrypt with the security kit's public key. */
class EncryptTextRequest {
    var text: String? = null
}

/** The page's openFaceAuth call: the face-auth order (FaceAuthConfig data) the backend signed. */
class FaceAuthRequest {
    var authorizationCode: String? = null
}

/** What getDeviceInfo tells the identity page about this device, app and user. */
class DeviceInfo {
    var authToken: String? = null
    var deviceFingerprinting: String? = null
    var phoneBrand: String? = null
    var model: String? = null
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    var pixelRatio: Float = 0f
    var deviceMacAddress: String? = null
    var sdkVersion: String? = null
    var appVersion: String? = null
    var phone: String? = null
    var userGuid: String? = null
}
