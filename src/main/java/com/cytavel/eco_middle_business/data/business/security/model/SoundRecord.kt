/*
 * Holds one sound recording's end time, description, order status and start timestamp.
 */
package com.cytavel.eco_middle_business.data.business.security.model

data class SoundRecord(
        var endTime: String = "",
        var desc: String = "",
        var orderStatus: Int = 0,
        var recordStartTime: Long = 0
)
