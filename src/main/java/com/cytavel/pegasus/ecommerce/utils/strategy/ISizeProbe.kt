/*
 * A size calculator that also exposes the width and height it computed.
 */
package com.cytavel.pegasus.ecommerce.utils.strategy

/**
 * 2. 尺寸探测器接口（负责测量）
 */
interface ISizeProbe : ISizeCalculator {
    fun getWidth(): Int
    fun getHeight(): Int
}
