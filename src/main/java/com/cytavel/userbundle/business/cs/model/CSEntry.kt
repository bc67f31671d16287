package com.cytavel.userbundle.business.cs.model

import java.io.Serializable

/** The customer-service entry an H5 page asks for: where it leads and whether its toast shows. */
data class CSEntry(var linkUrl: String? = null, var showToast: Boolean = false) : Serializable
