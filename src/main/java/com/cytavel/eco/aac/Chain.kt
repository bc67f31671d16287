package com.cytavel.eco.aac

/**
 * Hands the first item to [block] together with a chain over the remaining items.
 */
class Chain<T>(private val modules: List<T>, private val block: (T, Chain<T>) -> Unit) {

    /**
     * An empty list ends the chain; later items run only if block calls proceed on the chain it
     * gets.
     */
    fun proceed() {
        if (modules.isNotEmpty()) {
            val subModules = modules.subList(1, modules.size)
            val chain = Chain(subModules, block)
            block(modules[0], chain)
        }
    }

}
