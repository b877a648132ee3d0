// Stand-in for the XXPermissions library (com.hjq.permissions): the callback of a permission request.
package com.hjq.permissions

/**
 * 权限请求结果回调
 */
interface OnPermission {
    /** granted: 已授予的权限；isAll: 是否全部授予 */
    fun hasPermission(granted: MutableList<String>, isAll: Boolean)

    /** denied: 被拒绝的权限；quick: 是否被永久拒绝（此替身总是 false） */
    fun noPermission(denied: MutableList<String>, quick: Boolean)
}
