/*
 * Callback with one method for success and one for failure, which may carry JSON details.
 */
package com.fenrivan.sdk.phone.common

import org.json.JSONObject

interface SetCastCallBack {
    fun Success()
    fun Fail(msg: JSONObject?)
}
