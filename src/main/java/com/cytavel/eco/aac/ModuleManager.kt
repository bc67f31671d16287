/*
 * Keeps the modules of one host in insertion order and registers each one as an observer of the
 * host's lifecycle. The typed helpers select the modules that implement T, optionally sorted by
 * their natural order. They then either visit each module or pass the modules through a Chain,
 * where each block must call proceed to reach the next.
 */
package com.cytavel.eco.aac

import androidx.lifecycle.LifecycleOwner

class ModuleManager(private val lifecycleOwner: LifecycleOwner) {

    private val moduleList: ArrayList<EcoSubModule> by lazy { arrayListOf<EcoSubModule>() }

    fun getModules() = moduleList

    fun addModule(module: EcoSubModule) {
        getModules().add(module)
        module.bindModuleManager(this)
        // If the module is added after the host has started, the lifecycle replays earlier events
        // to it up to the current state.
        lifecycleOwner.lifecycle.addObserver(module)
    }

    fun removeModule(module: EcoSubModule) {
        getModules().remove(module)
        lifecycleOwner.lifecycle.removeObserver(module)
    }

    fun <T> runChain(modules: List<T>, block: (T, Chain<T>) -> Unit) {
        return Chain(modules, block).proceed()
    }

    inline fun <reified T> forEachModule(block: (T) -> Unit) {
        getModules()
            .filterIsInstance<T>()
            .forEach(block)
    }

    inline fun <reified T> runChainAll(noinline block: (T, Chain<T>) -> Unit) {
        val modules = getModules().filterIsInstance<T>()
        if (modules.isEmpty()) return
        runChain(modules, block)
    }

    inline fun <reified T : Comparable<T>> forEachSortedModule(block: (T) -> Unit) {
        getModules()
            .filterIsInstance<T>()
            .sorted()
            .forEach(block)
    }

    inline fun <reified T : Comparable<T>> runSortedChain(noinline block: (T, Chain<T>) -> Unit) {
        val modules = getModules().filterIsInstance<T>().sorted()
        if (modules.isEmpty()) return
        runChain(modules, block)
    }
}
