package com.cytavel.allpay.agentpay.payccbrmb

import android.app.Activity
import com.cytavel.allpay.agentpay.base.PlatformPayModule

/** CCB digital RMB: the bank platform of the channel. */
class HBCCBRMBPayModule(activity: Activity) : PlatformPayModule(activity)
