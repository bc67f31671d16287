package com.cytavel.allpay.paycomponent.model.api;

/** Asks getPayInfo for a third-party payment page. */
public class ThirdPaymentInfoRequest extends BaseAllPayApiModel {
}
