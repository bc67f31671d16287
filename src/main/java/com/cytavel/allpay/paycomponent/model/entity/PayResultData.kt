package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

/** getPayResultSwitch's answer. */
class PayResultData : Serializable
