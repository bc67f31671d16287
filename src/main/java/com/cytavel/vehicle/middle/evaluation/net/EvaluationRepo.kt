/*
 * Process-wide cache that hands out the EvaluationRepository. The first getRepository call builds
 * an EvaluationRepositoryImpl by reflection and stores it under the interface's canonical name.
 * Later calls return that same instance until the entry is removed through getInstances.
 */
package com.cytavel.vehicle.middle.evaluation.net

import java.util.concurrent.ConcurrentHashMap

object EvaluationRepo {

    private var instances = ConcurrentHashMap<String, Any>()

    /**
     * Reflection needs N to have an accessible no-arg constructor, which EvaluationRepositoryImpl
     * has.
     */
    private inline fun <reified N : Any> createAndCache(clsName: String): N {
        return N::class.java.newInstance().also {
            instances[clsName] = it
        }
    }

    /**
     * 按类名缓存仓库实例，未缓存时创建
     */
    private inline fun <reified T : Any> resolveRepository(): T {
        val repoClsName = T::class.java.canonicalName!!
        val cached = if (instances[repoClsName] != null) instances[repoClsName] as T else null
        return cached ?: when {
            // This matches EvaluationRepository itself or any supertype of it, and every other
            // type throws.
            T::class.java.isAssignableFrom(EvaluationRepository::class.java) -> createAndCache<EvaluationRepositoryImpl>(
                repoClsName
            ) as T
            else -> throw IllegalArgumentException("Unknown Repository class: ${T::class.java.name}")
        }
    }

    fun getRepository(): EvaluationRepository = resolveRepository()

    @JvmStatic
    fun getInstances(): ConcurrentHashMap<String, Any> = instances
}
