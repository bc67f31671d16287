// Stand-in for the WheelView picker library (com.contrarywind:wheelview), which no registry here serves.
package com.contrarywind.listener

fun interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
