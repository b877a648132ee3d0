package com.fenrivan.sdk.base.common

import org.json.JSONObject

/**
 * @Description: 网络请求回调
 */
interface HttpCallBack {
    /**
     * 2xx 且返回 JSON
     */
    fun callBackSuccess(json: JSONObject?)

    /**
     * 无响应（IO 错误）
     */
    fun callBackFail()

    /**
     * 其它响应："状态码 内容"
     */
    fun callBackFailStr(msg: String?)
}
