/*
 * Fills SdkBean and Config before PhoneBank.init, which reads the app key from SdkBean. The host
 * defaults to port 8090 on this machine, where ExampleStart's ManagementServer listens unless
 * example.serverPort changes it. Project "demo" makes the page URL host/demo/index.html.
 */
package com.fenrivan.example

import android.app.Application
import com.fenrivan.sdk.phone.PhoneBank
import com.fenrivan.sdk.phone.bean.PageInfo
import com.fenrivan.sdk.phone.bean.SdkBean
import com.fenrivan.sdk.phone.common.Config
import com.fenrivan.sdk.phone.common.TitleConfig

/**
 * The example host app: configures the SDK and starts it, as a host's Application does.
 * Its server is the management stand-in (setting example.host).
 */
class DemoApp : Application() {
    override fun onCreate() {
        super.onCreate()
        SdkBean.get().setAppName("SDK 演示").setAppKey("demo-app-key")
        Config.get().setShowTitleBar(true).setTitleConfig(TitleConfig.get().setTitleContent("SDK 演示").setRightText("关于"))
        val host = System.getProperty("example.host", "http://127.0.0.1:8090")!!
        PhoneBank.get().init(this, PageInfo().setHost(host).setProjectName("demo"))
    }
}
