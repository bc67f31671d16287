/*
 * Groups up to three optional audit records, economy, hitch and delivery, into one Serializable
 * result that ignores unknown JSON fields.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DriverAuditResult(
        var economicAuditInfo: DriverItemAudit? = null, /*经济型*/
        var hitchAuditInfo: DriverItemAudit? = null,
        var deliverAuditInfo: DriverItemAudit? = null /*专送*/
) : Serializable
