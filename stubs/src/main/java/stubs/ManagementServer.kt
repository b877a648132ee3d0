// Stand-in for the maker's management server (backend): release records, crash reports and file hosting on 127.0.0.1.
package stubs

import android.net.Uri
import java.io.File
import java.net.URLConnection
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject

/**
 * 管理后台替身：
 * - POST /api/app/init {"appKey","packageName"}：从 records（以 appKey 为键的 JSON 对象）返回该应用的发布记录
 * - POST /api/app/error：崩溃报告追加一行到 reports 并打印
 * - GET /<path>：返回 root 目录下的文件
 */
class ManagementServer(
    requestedPort: Int,
    private val root: File,
    private val records: File,
    private val reports: File
) : StandInServer(requestedPort) {
    override fun handle(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        if (request.method == "POST" && path == "/api/app/init") {
            val appKey = JSONObject(request.body.readUtf8()).optString("appKey")
            val record = JSONObject(records.readText()).optJSONObject(appKey)
            val answer = if (record != null) {
                JSONObject(record.toString()).put("errCode", "0").put("errMsg", "")
            } else {
                JSONObject().put("errCode", "1").put("errMsg", "no release record for appKey '$appKey'")
            }
            return json(answer)
        }
        if (request.method == "POST" && path == "/api/app/error") {
            val report = JSONObject(request.body.readUtf8()).toString()
            reports.appendText(report + "\n")
            println("crash report: $report")
            return json(JSONObject().put("errCode", "0").put("errMsg", ""))
        }
        val file = File(root, Uri.decode(path)).canonicalFile
        if (!file.path.startsWith(root.canonicalPath + File.separator) || !file.isFile) {
            return MockResponse().setResponseCode(404).setBody("not found: $path")
        }
        val type = TYPES[file.extension.lowercase()]
            ?: URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        val bytes = file.readBytes()
        // 支持断点续传（Range: bytes=start-[end]），Aria 下载需要
        val range = request.getHeader("Range")?.removePrefix("bytes=")?.split('-')
            ?: return MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes))
        val start = range[0].toInt()
        val end = range.getOrNull(1)?.toIntOrNull() ?: (bytes.size - 1)
        return MockResponse().setResponseCode(206).setHeader("Content-Type", type)
            .setHeader("Content-Range", "bytes $start-$end/${bytes.size}")
            .setBody(Buffer().write(bytes, start, end - start + 1))
    }

    private fun json(answer: JSONObject) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString())

    companion object {
        private val TYPES = mapOf(
            "html" to "text/html; charset=utf-8", "js" to "application/javascript", "css" to "text/css",
            "json" to "application/json", "png" to "image/png", "jpg" to "image/jpeg", "jpeg" to "image/jpeg",
            "gif" to "image/gif", "mp4" to "video/mp4", "zip" to "application/zip",
            "apk" to "application/vnd.android.package-archive"
        )
    }
}
