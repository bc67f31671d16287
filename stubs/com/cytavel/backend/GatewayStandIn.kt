/*
 * Stands in for the app's backend gateway (the servers behind com.cytavel.gateway.FetchManager and
 * the UBT event collector), which cannot be had. A local HTTP server: every POST carries a JSON
 * object whose "action" (or, failing that, the request path) picks a handler; handlers work on
 * this server's own state map and the request, and their result is sent back as a HiResponse
 * {code, msg, data}. POSTs to /ubt/upload are stored as events. POSTs to /mobileconfig/api are the
 * config center's fetch: {"modules": [{moduleCode, version}]} is answered with each asked module of
 * the state's "configModules" (moduleCode -> map with version and configs, key -> text) whose
 * version is above the asked one.
 *
 * Adding an action: GatewayStandIn.register("biz.role.name") { request, state -> data }, from a
 * test or from the init block of an object of your own. Throw GatewayStandIn.Failure(code, msg) to
 * answer with an error code.
 * GatewayStandIn.serve(path, bytes) answers a GET of that path with the bytes as they stand.
 *
 * Run: GatewayStandIn.main(port=8380 ecoDriverTabSwitch=true): it loads every *Actions object beside
 * it (stubs/com/cytavel/backend), so every area's actions answer; load=<class> loads one more.
 */
package com.cytavel.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.codehaus.jackson.map.ObjectMapper
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class GatewayStandIn(private val port: Int = 0) {

    fun interface Handler {
        fun handle(request: Map<String, Any?>, state: MutableMap<String, Any?>): Any?
    }

    class Failure(val code: Int, message: String) : RuntimeException(message)

    /** What the handlers read and write; a test or the start command may set values in it. */
    val state: MutableMap<String, Any?> = Collections.synchronizedMap(HashMap<String, Any?>(mapOf("ecoDriverTabSwitch" to false)))

    /** Every UBT event posted so far. */
    val events: MutableList<Any?> = Collections.synchronizedList(ArrayList())

    private var server: HttpServer? = null

    val url: String get() = "http://localhost:${server!!.address.port}/"

    val ubtUrl: String get() = url + UBT_PATH.trimStart('/')

    fun start(): GatewayStandIn = apply {
        server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/") { exchange -> try { answer(exchange) } finally { exchange.close() } }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        files[path]?.takeIf { exchange.requestMethod == "GET" }?.let { file ->
            exchange.sendResponseHeaders(200, file.size.toLong())
            exchange.responseBody.write(file)
            return
        }
        val body = exchange.requestBody.readBytes()
        // The last call's headers (lower-case names, first values), as the device sent them.
        state["lastHeaders"] = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.firstOrNull() }
        val reply = try {
            when (path) {
                UBT_PATH -> ok(takeEvents(body))
                CONFIG_PATH -> configModules(body)
                else -> dispatch(path, body)
            }
        } catch (failure: Failure) {
            mapOf("code" to failure.code, "msg" to failure.message, "data" to null)
        }
        val bytes = mapper.writeValueAsBytes(reply)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun dispatch(path: String, body: ByteArray): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST")
        val request = (if (body.isEmpty()) emptyMap<String, Any?>() else mapper.readValue(body, Map::class.java)) as Map<String, Any?>
        val name = request["action"]?.toString()?.takeIf { it.isNotEmpty() } ?: path.trim('/')
        val handler = handlers[name] ?: throw Failure(NO_SUCH_ACTION, "no action $name")
        return ok(synchronized(state) { handler.handle(request, state) })
    }

    /** A JSON array is that many events, any other JSON value one, other text one per line. */
    private fun takeEvents(body: ByteArray): Int {
        val posted: List<Any?> = try {
            mapper.readValue(body, Any::class.java).let { if (it is List<*>) it else listOf(it) }
        } catch (e: Exception) {
            String(body, Charsets.UTF_8).lines().filter { it.isNotBlank() }
        }
        events.addAll(posted)
        return posted.size
    }

    @Suppress("UNCHECKED_CAST")
    private fun configModules(body: ByteArray): Map<String, Any?> {
        val asked = mapper.readValue(body, Map::class.java)["modules"] as? List<Map<String, Any?>> ?: emptyList()
        val served = state["configModules"] as? Map<String, Map<String, Any?>> ?: emptyMap()
        return mapOf("modules" to asked.mapNotNull { module ->
            val code = module["moduleCode"]?.toString()
            served[code]?.takeIf { (it["version"] as Number).toLong() > (module["version"] as Number).toLong() }
                ?.plus("moduleCode" to code)
        })
    }

    private fun ok(data: Any?) = mapOf("code" to 0, "msg" to "", "data" to data)

    companion object {
        const val UBT_PATH = "/ubt/upload"
        const val CONFIG_PATH = "/mobileconfig/api"
        const val NO_SUCH_ACTION = 404
        private val mapper = ObjectMapper()
        private val handlers = ConcurrentHashMap<String, Handler>()
        private val files = ConcurrentHashMap<String, ByteArray>()

        @JvmStatic
        fun register(action: String, handler: Handler) {
            handlers[action] = handler
        }

        /** Serves [body] as it stands to a GET of [path] (a file the app downloads, e.g. a MagicCube style). */
        @JvmStatic
        fun serve(path: String, body: ByteArray) {
            files[path] = body
        }

        init {
            register("taxi.driver.tabConfigInfo") { _, state ->
                mapOf("ecoDriverTabSwitch" to (state["ecoDriverTabSwitch"] == true))
            }
            // One client id per device (its identifier, else its Android id), kept across inits.
            register("user.client.init") { request, state ->
                val device = (request["identifier"] ?: request["androidId"])?.toString().orEmpty()
                @Suppress("UNCHECKED_CAST")
                val clients = state.getOrPut("clients") { HashMap<String, MutableMap<String, Any?>>() } as MutableMap<String, MutableMap<String, Any?>>
                val client = clients.getOrPut(device) {
                    val sent = request["clientId"]?.toString()?.takeIf { it.isNotEmpty() }
                    mutableMapOf("clientId" to (sent ?: "client-${clients.size + 1}"))
                }
                client["pushFirm"] = request["pushFirm"]
                client["pushChannel"] = request["pushChannel"]
                client["clientId"]
            }
        }

        /** The *Actions objects in this package, as class names. */
        private fun actionObjects(): List<String> =
            GatewayStandIn::class.java.classLoader.getResources("com/cytavel/backend").toList()
                .filter { it.protocol == "file" }
                .flatMap { File(it.toURI()).list().orEmpty().filter { name -> name.endsWith("Actions.class") && '$' !in name } }
                .map { "com.cytavel.backend." + it.removeSuffix(".class") }

        /** The stand-in [main] started last, for a caller in the same process to stop. */
        @JvmStatic
        var started: GatewayStandIn? = null

        /** Arguments: port=N, load=<class whose loading registers actions>, any other key=value into the state. */
        @JvmStatic
        fun main(args: Array<String>) {
            val pairs = args.map { it.substringBefore('=') to it.substringAfter('=', "") }
            (actionObjects() + pairs.filter { it.first == "load" }.map { it.second }).forEach { Class.forName(it) }
            val standIn = GatewayStandIn(pairs.firstOrNull { it.first == "port" }?.second?.toInt() ?: 8380)
            pairs.filter { it.first != "port" && it.first != "load" }.forEach { (key, value) ->
                standIn.state[key] = value.toBooleanStrictOrNull() ?: value.toIntOrNull() ?: value.toLongOrNull() ?: value
            }
            started = standIn.start()
            println("gateway stand-in at ${standIn.url}")
        }
    }
}
