// Stand-in for the app's backend at BASE_URL (network/ZioApiService.kt), which these machines
// can't reach: the four calls the app makes, served on this machine's loopback by the JDK's HTTP
// server. The system property zio.baseUrl points the app at url.
package me.zio.app.stubs

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ZioBackend {
    /**
     * The update it holds: its version code (none: check_updates.php is 404), its message and its
     * file (none: zio.apk is 404).
     */
    @Volatile var versionCode: Int? = 1
    @Volatile var message = ""
    @Volatile var apk: ByteArray? = null

    /** device_unique_id -> firebase_token, as push/device.php got them. */
    val tokens = ConcurrentHashMap<String, String>()

    /** The device ids that push/send_uuid_on_webview_hook.php got. */
    val hookedUuids = CopyOnWriteArrayList<String>()

    private val json = Moshi.Builder().build().adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String = "http://${server.address.address.hostAddress}:${server.address.port}/"

    init {
        server.createContext("/push/check_updates.php") { exchange ->
            val code = versionCode
            if (code == null) answer(exchange, 404, "no update")
            else answer(exchange, 200, json.toJson(mapOf("version_code" to code, "message" to message)))
        }
        server.createContext("/zio.apk") { exchange ->
            val file = apk
            if (file == null) answer(exchange, 404, "no update file") else answer(exchange, 200, file)
        }
        server.createContext("/push/device.php") { exchange ->
            val request = read(exchange)
            val id = request["device_unique_id"] as? String
            val token = request["firebase_token"] as? String
            if (id.isNullOrBlank() || token.isNullOrBlank()) {
                answer(exchange, 400, "device_unique_id and firebase_token are required")
            } else {
                tokens[id] = token
                answer(exchange, 200, "token of $id saved")
            }
        }
        server.createContext("/push/send_uuid_on_webview_hook.php") { exchange ->
            val id = read(exchange)["device_unique_id"] as? String
            val reply = if (id.isNullOrBlank()) {
                mapOf("answer_code" to 1, "answer_text" to "device_unique_id is empty")
            } else {
                hookedUuids += id
                mapOf("answer_code" to 0, "answer_text" to "uuid $id received")
            }
            answer(exchange, 200, json.toJson(reply))
        }
        server.start()
    }

    private fun read(exchange: HttpExchange): Map<String, Any?> =
        exchange.requestBody.use { json.fromJson(String(it.readBytes())) } ?: emptyMap()

    private fun answer(exchange: HttpExchange, code: Int, body: String) = answer(exchange, code, body.toByteArray())

    private fun answer(exchange: HttpExchange, code: Int, body: ByteArray) {
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
