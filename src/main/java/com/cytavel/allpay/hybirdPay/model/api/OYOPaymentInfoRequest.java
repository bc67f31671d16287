package com.cytavel.allpay.hybirdPay.model.api;

import com.cytavel.allpay.paycomponent.model.api.BaseAllPayApiModel;

/** Asks ope/pay to pay a hotel (OYO) order. */
public class OYOPaymentInfoRequest extends BaseAllPayApiModel {
}
