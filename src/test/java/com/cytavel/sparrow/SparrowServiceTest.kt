package com.cytavel.sparrow

import com.cytavel.sparrow_annotation.SparrowMethod
import com.cytavel.sparrow_annotation.SparrowService
import com.cytavel.sparrow_gateway.bases.BaseSparrowService
import com.cytavel.sparrow_gateway.entity.ServiceEntity
import com.cytavel.sparrow_invocation.system.SystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SparrowServiceTest {

    /** Calls "service/method" the way the gateway finds it: by the two annotations. */
    private fun call(service: BaseSparrowService, path: String, params: Map<String, Any?> = emptyMap()): List<Any?> {
        val (name, methodName) = path.split("/")
        assertEquals(name, service.javaClass.getAnnotation(SparrowService::class.java).value)
        val method = service.javaClass.methods.first { it.getAnnotation(SparrowMethod::class.java)?.value == methodName }
        val results = mutableListOf<Any?>()
        method.invoke(service, ServiceEntity(HashMap(params), null, RuntimeEnvironment.getApplication()) { results.add(it) })
        return results
    }

    @Test
    fun systemServiceAnswersThroughTheCallback() {
        val info = call(SystemService(), "system/getSystemInfo").single() as Map<*, *>
        assertEquals(setOf("language", "version", "model", "brand"), info.keys)
        val cache = call(SystemService(), "system/sparrowCachesDirectory").single() as String
        assertTrue(cache, cache.endsWith("/SparrowCache"))
        assertTrue(call(SystemService(), "system/getPlatformVersion").single().toString().startsWith("Android "))
    }
}
