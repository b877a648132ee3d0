/*
 * Starts the SDK from the host's Application: stores the page info and app key, initializes
 * preferences, sets the server URL and makes ErrorActivity the crash screen. It then asks the
 * server for the release record. The record arrives later on an OkHttp thread and is kept in
 * PhoneBankManage only when errCode is "0". Until then, or after any failure, the version and
 * update queries return null.
 */
package com.fenrivan.sdk.phone

import android.app.Application
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig
import com.fenrivan.sdk.base.common.Constant
import com.fenrivan.sdk.base.common.HttpCallBack
import com.fenrivan.sdk.base.utils.HttpUtils
import com.fenrivan.sdk.base.utils.SPUtils
import com.fenrivan.sdk.phone.bean.InitBean
import com.fenrivan.sdk.phone.bean.PageInfo
import com.fenrivan.sdk.phone.bean.SdkBean
import com.fenrivan.sdk.phone.ui.ErrorActivity
import com.google.gson.Gson
import org.json.JSONObject

/**
 * SDK入口：宿主在 Application.onCreate 中设置 SdkBean、Config、TitleConfig 后调用 init
 */
class PhoneBank private constructor() {
    /**
     * h5 插件：插件对象 -> JS 命名空间
     */
    val pluginMap: MutableMap<Any, String> = HashMap()

    fun init(application: Application, pageInfo: PageInfo) {
        val appKey = SdkBean.get().getAppKey()
        PhoneBankManage.init(application, pageInfo, appKey)
        SPUtils.init(application)
        // Must be set before getInitInfo below, which builds its URL from Constant.serverUrl; a
        // null host becomes "".
        Constant.serverUrl = pageInfo.host ?: ""

        //崩溃时打开 ErrorActivity
        CaocConfig.Builder.create().errorActivity(ErrorActivity::class.java).apply()
        CustomActivityOnCrash.install(application)

        //获取应用发布信息
        HttpUtils.getInitInfo(appKey, application.packageName, object : HttpCallBack {
            override fun callBackSuccess(json: JSONObject?) {
                val bean = Gson().fromJson(json.toString(), InitBean::class.java)
                PhoneBankManage.setInitBean(if (bean.errCode == "0") bean else null)
            }

            // A failure leaves the previous record in place, which is null on first start.
            override fun callBackFail() {
            }

            override fun callBackFailStr(msg: String?) {
            }
        })
    }

    companion object {
        private var instance: PhoneBank? = null

        private fun getInstance(): PhoneBank? {
            if (instance == null) {
                instance = PhoneBank()
            }
            return instance
        }

        /**
         * getInstance creates the instance on first use, so this never returns null.
         */
        fun get(): PhoneBank {
            return checkNotNull(getInstance())
        }
    }
}
