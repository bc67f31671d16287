// Stand-in for the third-party sign-in SDK wrapper's platform settings (com.cytavel.thirdpartyauth), not rebuilt.
package com.cytavel.thirdpartyauth.init.config

class PlatformConfig(var appId: String? = null, var appKey: String? = null)
