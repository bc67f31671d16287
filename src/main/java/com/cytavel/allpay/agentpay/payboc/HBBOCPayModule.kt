package com.cytavel.allpay.agentpay.payboc

import android.app.Activity
import com.cytavel.allpay.agentpay.base.PlatformPayModule

/** BOC: the bank platform of the channel. */
class HBBOCPayModule(activity: Activity) : PlatformPayModule(activity)
