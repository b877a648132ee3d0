// Stand-in for the conference terminal's web API (POST /action.cgi?ActionID=...) on 127.0.0.1.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import org.json.JSONObject

/**
 * 会议终端替身：会话 → 证书（acCSRFToken）→ 单应用设置、辅流开始/停止
 * 账号为启动时给定的 user/password；singleApp 与 streaming 为终端当前状态，供测试读取
 * port 为 0 时使用空闲端口，start() 之后读 port
 */
class TerminalServer(private val requestedPort: Int, private val user: String, private val password: String) {
    private var server: HttpServer? = null

    /** 会话 ID → 该会话取得的 acCSRFToken（未取得时为 null） */
    private val sessions = HashMap<String, String?>()

    @Volatile
    var singleApp: String? = null
        private set

    @Volatile
    var streaming = false
        private set

    val port: Int
        get() = server!!.address.port

    fun start() {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", requestedPort), 0)
        s.createContext("/action.cgi") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        s.start()
        server = s
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val action = exchange.requestURI.query.orEmpty().split('&')
            .firstOrNull { it.startsWith("ActionID=") }?.substringAfter('=')
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val session = exchange.requestHeaders.getFirst("Cookie").orEmpty().split(';').map { it.trim() }
            .firstOrNull { it.startsWith("SessionID=") }?.substringAfter('=')
            ?.takeIf { sessions.containsKey(it) }
        val answer = when {
            action == "WEB_RequestSessionIDAPI" -> {
                val id = UUID.randomUUID().toString().replace("-", "")
                sessions[id] = null
                exchange.responseHeaders.add("Set-Cookie", "SessionID=$id; Path=/")
                JSONObject().put("success", "1")
            }
            session == null -> failure(1, "no valid SessionID cookie")
            action == "WEB_RequestCertificateAPI" ->
                if (body.optString("user") == user && body.optString("password") == password) {
                    val token = UUID.randomUUID().toString().replace("-", "")
                    sessions[session] = token
                    JSONObject().put("acCSRFToken", token)
                } else {
                    failure(2, "wrong user or password")
                }
            sessions[session] == null || body.optString("acCSRFToken") != sessions[session] ->
                failure(3, "invalid acCSRFToken")
            action == "WEB_SetSingleAppAPI" -> {
                singleApp = body.optString("packageName")
                JSONObject().put("success", "1")
            }
            action == "WEB_StartSendAuxStreamAPI" -> {
                streaming = true
                JSONObject().put("success", "1")
            }
            action == "WEB_StopSendAuxStreamAPI" -> {
                streaming = false
                JSONObject().put("success", "1")
            }
            else -> failure(4, "unknown ActionID $action")
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** 失败应答：error 为序列化成字符串的 JSON 对象 */
    private fun failure(code: Int, msg: String): JSONObject =
        JSONObject().put("success", "0").put("error", JSONObject().put("code", code).put("msg", msg).toString())
}
