/*
 * Exposes one JavaScript object, _dsbridge, whose call routes page requests to Kotlin objects
 * registered by namespace. callNative finds a matching @JavascriptInterface method by reflection
 * and passes it the data value. For two-parameter methods it also passes a CompletionHandler that
 * later runs the page's named callback on the UI thread.
 */
package com.fenrivan.sdk.phone.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.fenrivan.sdk.base.CompletionHandler
import org.json.JSONArray
import org.json.JSONObject

/**
 * @Description 带JS桥的WebView：页面(dsbridge)通过 _dsbridge.call("namespace.method", args) 调用注册的原生对象
 */
class DWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private val javaScriptNamespaceInterfaces = HashMap<String, Any>()

    init {
        addJavascriptInterface(object {
            @JavascriptInterface
            fun call(method: String, args: String): String = callNative(method, args)
        }, "_dsbridge")
    }

    /**
     * 注册原生对象，namespace 为 null 时即 ""
     */
    fun addJavascriptObject(obj: Any, namespace: String?) {
        javaScriptNamespaceInterfaces[namespace ?: ""] = obj
    }

    /**
     * true：页面的 alert/confirm/prompt 不等待对话框，立即返回
     */
    fun disableJavascriptDialogBlock(disable: Boolean) {
        // false leaves the current client in place. true replaces it: confirm answers OK and
        // prompt answers its default value.
        if (disable) webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult) = true.also { result.confirm() }
            override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult) = true.also { result.confirm() }
            override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String?, result: JsPromptResult) =
                true.also { result.confirm(defaultValue) }
        }
    }

    /**
     * method 为 "namespace.name"(或 "name")，args 为 {"data": 参数, "_dscbstub": 异步回调名}
     * 返回 {"code": 0, "data": 返回值}，找不到方法或方法出错时 {"code": -1, "data": ""}
     */
    private fun callNative(method: String, args: String): String {
        // "common.getData" gives common and getData, "downloadFile" gives "" and downloadFile, and
        // "a.b.c" gives a.b and c.
        val namespace = method.substringBeforeLast('.', "")
        val name = method.substringAfterLast('.')
        try {
            val obj = javaScriptNamespaceInterfaces[namespace] ?: throw NoSuchMethodException("namespace '$namespace'")
            // methods includes inherited public methods, and among overloads the first match wins.
            // Its first parameter must accept what data holds (JSONObject, String, number, Boolean
            // or JSONObject.NULL); otherwise invoke throws and the reply has code -1.
            val target = obj.javaClass.methods.firstOrNull {
                it.name == name && it.isAnnotationPresent(JavascriptInterface::class.java) &&
                        (it.parameterTypes.size == 1 || it.parameterTypes.size == 2 && it.parameterTypes[1] == CompletionHandler::class.java)
            } ?: throw NoSuchMethodException(method)
            val json = JSONObject(args)
            val data = json.opt("data")
            val result = if (target.parameterTypes.size == 2) {
                target.invoke(obj, data, callback(json.optString("_dscbstub")))
            } else {
                target.invoke(obj, data)
            }
            // put drops a null result, as from a void method, so the reply is {"code":0}.
            return JSONObject().put("code", 0).put("data", result).toString()
        } catch (e: Exception) {
            Log.e("zy", "_dsbridge.call($method) failed", e)
            return JSONObject().put("code", -1).put("data", "").toString()
        }
    }

    /**
     * 异步回调：在UI线程执行页面的 callbackName(value)，只执行一次，然后删除该回调
     */
    private fun callback(callbackName: String) = object : CompletionHandler<Any?> {
        private var done = false

        override fun complete(value: Any?) {
            // A missing _dscbstub arrives as "" and makes complete a no-op; only the first call
            // counts.
            if (done || callbackName.isEmpty()) return
            done = true
            val json = JSONArray().put(value).toString()
            // Wrapping the value in a JSON array and stripping the brackets yields a JS literal:
            // "v" keeps its quotes, 5 stays 5 and null stays null.
            val arg = json.substring(1, json.length - 1)
            // complete may be called from any thread, so post moves the script onto the view's UI
            // thread.
            post { evaluateJavascript("$callbackName($arg);delete window.$callbackName;", null) }
        }
    }
}
