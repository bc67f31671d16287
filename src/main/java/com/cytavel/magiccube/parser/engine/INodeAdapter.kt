/*
 * Exposes an optional YogaNode; YogaNodeAdapter returns the node it was given, which may be null.
 */
package com.cytavel.magiccube.parser.engine

import com.facebook.yoga.YogaNode

interface INodeAdapter {
    val yogaNode: YogaNode?
    class YogaNodeAdapter(private val node: YogaNode?) : INodeAdapter {
        override val yogaNode get() = node
    }
}
