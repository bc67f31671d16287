/*
 * Stands in for the object storage service (Aliyun OSS) that the app's OSS client (the served oss-android-sdk) puts
 * trip audio and plate videos to and gets broadcast voices from, which cannot be had. A local HTTP/1.1 server, one
 * request a connection: a PUT keeps the body under its request path, "<bucket>/<object key>" as the client sends it
 * here, and answers with its ETag (the body's MD5, as OSS gives for a simple upload); a GET gives the body back; a
 * key never put is 404 NoSuchKey in OSS's XML error form. It writes its own header lines because the client reads
 * "ETag" in that case, which the JDK's HTTP server would send as "Etag".
 *
 * The app takes the endpoint from the setting "oss.endpoint" (system property cytavel.oss.endpoint, or the key in the
 * cytavel_gateway SharedPreferences), Aliyun's host when unset. Run: ObjectStorageStandIn.main(port=8381)
 */
package com.cytavel.backend

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class ObjectStorageStandIn(private val port: Int = 0) {

    /** What was put, by "<bucket>/<object key>"; a test may put objects here as the storage's own. */
    val objects: MutableMap<String, ByteArray> = ConcurrentHashMap()

    private var server: ServerSocket? = null

    val url: String get() = "http://localhost:${server!!.localPort}"

    fun start(): ObjectStorageStandIn = apply {
        val socket = ServerSocket(port, 50, InetAddress.getByName("localhost")).also { server = it }
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) { client.use { answer(it) } }
            }
        }
    }

    fun stop() {
        server?.close()
    }

    private fun answer(client: Socket) {
        val input = client.getInputStream()
        val head = generateSequence { readLine(input) }.takeWhile { it.isNotEmpty() }.toList()
        val (method, target) = head.firstOrNull()?.split(" ") ?: return
        val length = head.firstOrNull { it.startsWith("content-length:", true) }?.substringAfter(':')?.trim()?.toInt() ?: 0
        val key = URI(target).path.trimStart('/')
        val body = when (method) {
            "PUT" -> input.readNBytes(length).also { objects[key] = it }
            "GET" -> objects[key] ?: return refuse(client, "404 Not Found", "NoSuchKey", "The specified key does not exist.")
            else -> return refuse(client, "405 Method Not Allowed", "MethodNotAllowed", "The specified method is not allowed.")
        }
        val md5 = MessageDigest.getInstance("MD5").digest(body).joinToString("") { "%02X".format(it) }
        val sent = if (method == "GET") body else ByteArray(0)
        reply(client, "200 OK", "ETag: \"$md5\"\r\nContent-Type: application/octet-stream", sent)
    }

    private fun refuse(client: Socket, status: String, code: String, message: String) = reply(client, status,
        "Content-Type: application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>$code</Code><Message>$message</Message></Error>".toByteArray())

    private fun reply(client: Socket, status: String, headers: String, body: ByteArray) {
        val out = client.getOutputStream()
        out.write("HTTP/1.1 $status\r\n$headers\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n".toByteArray())
        out.write(body)
        out.flush()
    }

    /** One header line without its CRLF, null at the end of the stream. */
    private fun readLine(input: InputStream): String? {
        val line = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b == -1) return if (line.size() == 0) null else line.toString(Charsets.UTF_8)
            if (b == '\n'.code) return line.toString(Charsets.UTF_8).trimEnd('\r')
            line.write(b)
        }
    }

    companion object {
        /** Argument: port=N (8381 when absent). */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull { it.startsWith("port=") }?.substringAfter('=')?.toInt() ?: 8381
            println("object storage stand-in at ${ObjectStorageStandIn(port).start().url}")
            Thread.currentThread().join()
        }
    }
}
