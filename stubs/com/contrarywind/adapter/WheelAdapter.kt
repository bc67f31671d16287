// Stand-in for the WheelView picker library (com.contrarywind:wheelview), which no registry here serves.
package com.contrarywind.adapter

/** The items a WheelView scrolls through. */
interface WheelAdapter<T> {
    fun getItemsCount(): Int
    fun getItem(index: Int): T
    fun indexOf(o: T): Int
}
