package com.cytavel.allpay.agentpay.common

import android.app.Activity
import com.cytavel.allpay.agentpay.base.PlatformPayModule

/** CCB, ABC, SPDB, UnionPay cloud QuickPass and PSBC: the bank platform of the channel. */
class HBCommonPayModule(activity: Activity) : PlatformPayModule(activity)
