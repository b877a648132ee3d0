/*
 * Serves bundled asset copies in place of a fixed set of remote script and stylesheet URLs. The
 * table is filled once at construction, and both public methods read it. A caller can test a URL
 * with hasLocalResource, then call getReplacedWebResourceResponse, which opens the matching asset
 * and guesses a MIME type from the URL text.
 */
package com.fenrivan.sdk.phone.utils

import android.content.Context
import android.text.TextUtils
import android.webkit.WebResourceResponse
import java.io.InputStream

/**
 * Description: <MapDataInit><br>
 */
class DataHelper {
    /**
     * Keys are whole URL strings, so a different scheme, host or query string finds no entry.
     */
    private val mMap: MutableMap<String, String> = HashMap()

    init {
        initData()
    }

    private fun initData() {
        mMap["https://cdn.bootcss.com/vue/2.6.11/vue.min.js"] = "static/js/vue.min.js"
        mMap["https://cdn.bootcss.com/vue-router/3.5.2/vue-router.min.js"] = "static/js/vue-router.min.js"
        mMap["https://cdn.bootcss.com/axios/0.21.1/axios.min.js"] = "static/js/axios.min.js"
        mMap["https://cdn.bootcss.com/vuex/3.6.2/vuex.min.js"] = "static/js/vuex.min.js"

        mMap["https://cdn.staticfile.org/element-ui/2.8.2/theme-chalk/index.css"] = "static/js/element-ui.css"
        mMap["https://cdn.staticfile.org/element-ui/2.8.2/index.js"] = "static/js/element-ui.js"

        mMap["https://cdn.bootcss.com/iview/3.5.1/styles/iview.css"] = "static/js/iview.css"
        mMap["https://cdn.bootcss.com/iview/3.5.1/iview.min.js"] = "static/js/iview.min.js"

        mMap["https://cdn.bootcss.com/jquery/1.12.4/jquery.min.js"] = "static/js/jquery.min.js"
        mMap["http://cdn.staticfile.org/moment.js/2.29.1/moment-with-locales.min.js"] = "static/js/moment.min.js"
    }

    // 判断是否存在本地文件（key 存在即认为是本地存在的资源）
    fun hasLocalResource(url: String): Boolean {
        // Exact key match with no normalisation of the URL.
        return mMap.containsKey(url)
    }

    fun getReplacedWebResourceResponse(context: Context, url: String): WebResourceResponse? {
        val localResourcePath = mMap[url]
        // Unmapped URLs give null, meaning no replacement response is built.
        if (TextUtils.isEmpty(localResourcePath)) {
            return null
        }
        var inputStream: InputStream? = null
        // A mapped path of "json" skips opening an asset, so the response carries a null stream.
        if ("json" != localResourcePath) {
            try {
                inputStream = context.applicationContext.assets.open(localResourcePath!!)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
        var mimeType = ""
        // Checks run in this order, so a URL containing both ".css" and ".js" is typed text/css,
        // and one matching none keeps the empty type.
        if (url.contains(".css")) {
            mimeType = "text/css"
        } else if (url.contains(".jpg")) {
            mimeType = "image/jpeg"
        } else if (url.contains(".png")) {
            mimeType = "image/png"
        } else if (url.contains(".js")) {
            mimeType = "text/javascript"
        }
        // The charset is always utf-8, even for image types.
        return WebResourceResponse(mimeType, "utf-8", inputStream)
    }
}
