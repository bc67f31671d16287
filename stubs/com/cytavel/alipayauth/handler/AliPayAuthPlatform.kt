// Stand-in for the Alipay authorisation platform of the sign-in SDK wrapper (com.cytavel.alipayauth), not
// rebuilt: the same "not granted" platform as AliPayPlatform, under the name the sparrow third-auth service uses.
package com.cytavel.alipayauth.handler

import com.cytavel.alipayauth.base.AliPayPlatform

class AliPayAuthPlatform : AliPayPlatform()
