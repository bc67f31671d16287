/*
 * Request model for the action lego.bff.data. It carries a page code that defaults to
 * TRAVEL_DATA_V2, a module code and a map of extra string parameters.
 */
package com.cytavel.userbundle.business.traveldata.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

@ActionValue("lego.bff.data")
class UserTravelDataRequest(var pageCode:String = "TRAVEL_DATA_V2",var moduleCode:String = "", var extMap:Map<String,String> = HashMap()):BaseApiModel()
