package com.cytavel.allpay.paycomponent.model.entity;

/** getPayInfo's answer. */
public class ThirdPaymentInfoResponse {
}
