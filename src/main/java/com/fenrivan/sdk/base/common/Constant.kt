package com.fenrivan.sdk.base.common

/**
 * @Description: 全局共享参数
 */
object Constant {
    /**
     * 会议终端 IP
     */
    @JvmField
    var IP: String? = null

    /**
     * 屏幕宽度
     */
    @JvmField
    var screenWidth = 0

    /**
     * 屏幕高度
     */
    @JvmField
    var screenHeight = 0

    /**
     * 终端 CSRF token
     */
    @JvmField
    var acCSRFToken: String? = null

    /**
     * 终端 web API 端口，地址为 http://IP:devicePort
     */
    @JvmField
    var devicePort = 80

    /**
     * 管理服务器地址，如 http://127.0.0.1:8090
     */
    @JvmField
    var serverUrl = ""
}
