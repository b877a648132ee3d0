// Stand-in for the maker's management server (backend): release records, crash reports and file hosting on 127.0.0.1.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import org.json.JSONObject

/**
 * 管理后台替身：
 * - POST /api/app/init {"appKey","packageName"}：从 records（以 appKey 为键的 JSON 对象）返回该应用的发布记录
 * - POST /api/app/error：崩溃报告追加一行到 reports 并打印
 * - GET /<path>：返回 root 目录下的文件
 * port 为 0 时使用空闲端口，start() 之后读 port
 */
class ManagementServer(
    private val requestedPort: Int,
    private val root: File,
    private val records: File,
    private val reports: File
) {
    private var server: HttpServer? = null

    val port: Int
        get() = server!!.address.port

    fun start() {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", requestedPort), 0)
        s.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, "text/plain", e.toString().toByteArray())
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
        val path = exchange.requestURI.path
        if (exchange.requestMethod == "POST" && path == "/api/app/init") {
            val request = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val appKey = request.optString("appKey")
            val record = JSONObject(records.readText()).optJSONObject(appKey)
            val answer = if (record != null) {
                JSONObject(record.toString()).put("errCode", "0").put("errMsg", "")
            } else {
                JSONObject().put("errCode", "1").put("errMsg", "no release record for appKey '$appKey'")
            }
            send(exchange, 200, "application/json", answer.toString().toByteArray())
        } else if (exchange.requestMethod == "POST" && path == "/api/app/error") {
            val report = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).toString()
            reports.appendText(report + "\n")
            println("crash report: $report")
            send(exchange, 200, "application/json", JSONObject().put("errCode", "0").put("errMsg", "").toString().toByteArray())
        } else {
            val file = File(root, path).canonicalFile
            if (!file.path.startsWith(root.canonicalPath + File.separator) || !file.isFile) {
                send(exchange, 404, "text/plain", "not found: $path".toByteArray())
            } else {
                val type = TYPES[file.extension.lowercase()]
                    ?: URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
                send(exchange, 200, type, file.readBytes())
            }
        }
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1L else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }

    companion object {
        private val TYPES = mapOf(
            "html" to "text/html; charset=utf-8", "js" to "application/javascript", "css" to "text/css",
            "json" to "application/json", "png" to "image/png", "jpg" to "image/jpeg", "jpeg" to "image/jpeg",
            "gif" to "image/gif", "mp4" to "video/mp4", "zip" to "application/zip",
            "apk" to "application/vnd.android.package-archive"
        )
    }
}
