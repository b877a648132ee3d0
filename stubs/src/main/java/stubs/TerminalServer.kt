// Stand-in for the conference terminal's web API (POST /action.cgi?ActionID=...) on 127.0.0.1.
package stubs

import java.util.UUID
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject

/**
 * 会议终端替身：会话 → 证书（acCSRFToken）→ 单应用设置、辅流开始/停止
 * 账号为启动时给定的 user/password；singleApp 与 streaming 为终端当前状态，供测试读取
 */
class TerminalServer(requestedPort: Int, private val user: String, private val password: String) : StandInServer(requestedPort) {
    /** 会话 ID → 该会话取得的 acCSRFToken（未取得时为 null） */
    private val sessions = HashMap<String, String?>()

    @Volatile
    var singleApp: String? = null
        private set

    @Volatile
    var streaming = false
        private set

    override fun handle(request: RecordedRequest): MockResponse {
        val response = MockResponse().setHeader("Content-Type", "application/json")
        val action = request.requestUrl!!.queryParameter("ActionID")
        val text = request.body.readUtf8()
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val session = request.getHeader("Cookie").orEmpty().split(';').map { it.trim() }
            .firstOrNull { it.startsWith("SessionID=") }?.substringAfter('=')
            ?.takeIf { sessions.containsKey(it) }
        val answer = when {
            action == "WEB_RequestSessionIDAPI" -> {
                val id = UUID.randomUUID().toString().replace("-", "")
                sessions[id] = null
                response.addHeader("Set-Cookie", "SessionID=$id; Path=/")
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
        return response.setBody(answer.toString())
    }

    /** 失败应答：error 为序列化成字符串的 JSON 对象 */
    private fun failure(code: Int, msg: String): JSONObject =
        JSONObject().put("success", "0").put("error", JSONObject().put("code", code).put("msg", msg).toString())
}
