/*
 * Sends every JSON POST through one shared OkHttp client, either to the terminal at
 * Constant.IP:Constant.devicePort or to the management server at Constant.serverUrl; those fields
 * must be set before a call. Terminal calls share one session cookie, and only
 * postDataWidthSession updates it. A call through postDataWidthSession must therefore come first
 * for later postData calls to carry the cookie. Results return asynchronously through
 * HttpCallBack; download is synchronous.
 */
package com.fenrivan.sdk.base.utils

import android.content.Context
import com.fenrivan.sdk.base.common.Constant
import com.fenrivan.sdk.base.common.HttpCallBack
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * @Description: 网络请求（OkHttp），回调在 OkHttp 线程
 */
object HttpUtils {
    private val client = OkHttpClient()

    private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * 终端会话 cookie（name=value）
     */
    private var sessionCookie: String? = null

    /**
     * POST JSON 到终端 web API，带上会话 cookie
     */
    @JvmStatic
    fun postData(path: String, json: JSONObject, callBack: HttpCallBack) {
        post("http://${Constant.IP}:${Constant.devicePort}$path", json, sessionCookie, false, callBack)
    }

    /**
     * 同 postData，并保存响应设置的会话 cookie
     */
    @JvmStatic
    fun postDataWidthSession(path: String, json: JSONObject, callBack: HttpCallBack) {
        post("http://${Constant.IP}:${Constant.devicePort}$path", json, sessionCookie, true, callBack)
    }

    /**
     * 上报崩溃信息到管理服务器
     */
    @JvmStatic
    fun postErrorInfo(json: JSONObject, callBack: HttpCallBack) {
        post("${Constant.serverUrl}/api/app/error", json, null, false, callBack)
    }

    /**
     * 向管理服务器获取应用发布信息
     */
    @JvmStatic
    fun getInitInfo(appKey: String, packageName: String, callBack: HttpCallBack) {
        val json = JSONObject().put("appKey", appKey).put("packageName", packageName)
        post("${Constant.serverUrl}/api/app/init", json, null, false, callBack)
    }

    /**
     * 同步 GET，失败返回 null
     */
    @JvmStatic
    fun download(context: Context, url: String): Response? {
        return try {
            // The caller owns the returned Response and must close it, as FileUtils.downLoadFile
            // does with use. Only an IOException becomes null.
            client.newCall(Request.Builder().url(url).build()).execute()
        } catch (e: IOException) {
            null
        }
    }

    private fun post(url: String, json: JSONObject, cookie: String?, keepCookie: Boolean, callBack: HttpCallBack) {
        val builder = Request.Builder().url(url).post(json.toString().toRequestBody(JSON_TYPE))
        if (cookie != null) {
            builder.header("Cookie", cookie)
        }
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callBack.callBackFail()
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after the body is read; its headers and code stay
                // readable afterwards.
                val body = response.use { it.body!!.string() }
                if (keepCookie) {
                    // Keeps only name=value: "sid=abc; Path=/" becomes "sid=abc".
                    response.header("Set-Cookie")?.let { sessionCookie = it.substringBefore(";") }
                }
                // A 2xx body that is not a JSON object, and every non-2xx response, go to
                // callBackFailStr, for example "500 error".
                val result = if (response.isSuccessful) runCatching { JSONObject(body) }.getOrNull() else null
                if (result != null) {
                    callBack.callBackSuccess(result)
                } else {
                    callBack.callBackFailStr("${response.code} $body")
                }
            }
        })
    }
}
