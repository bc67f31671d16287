/*
 * Subclass of BaseApiModel that adds no fields or behaviour.
 */
package com.cytavel.allpay.paycomponent.model.api;

import com.cytavel.networking.http.core.BaseApiModel;

public class AllPayBaseApiModel extends BaseApiModel{

}
