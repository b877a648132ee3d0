package com.fenrivan.sdk.base

/**
 * @Description: JS bridge 异步回调，把结果返回给页面
 */
interface CompletionHandler<T> {
    /**
     * 返回结果给页面
     */
    fun complete(value: T)
}
