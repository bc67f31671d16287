package com.cytavel.userbundle.business.traveldata.view

import com.cytavel.userbundle.business.traveldata.view.calendar.LocalCalendar

/**
 * What the four travel charts tell the card that hosts them: the page shown (its first day carries
 * the page totals) and a tapped bar (position counted from 1, -1 for none; size bars on the page;
 * data its mileage; dataTab the chart's TAB_*).
 */
interface OnCalendarPageChange {
    fun weekChange(localCalendar: LocalCalendar)
    fun monthChange(localCalendar: LocalCalendar)
    fun yearChange(localCalendar: LocalCalendar)
    fun amountChange(localCalendar: LocalCalendar)
    fun onClickItem(currentPosition: Int, size: Int, data: String, dataTab: String)
}
