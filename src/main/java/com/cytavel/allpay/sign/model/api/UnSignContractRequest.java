package com.cytavel.allpay.sign.model.api;

import com.cytavel.allpay.paycomponent.model.api.BaseAllPayApiModel;

/** A no-password (un)sign request. */
public class UnSignContractRequest extends BaseAllPayApiModel {
}
