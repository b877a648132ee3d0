/*
 * Reports whether the app lacks runtime permissions, asking ContextCompat against the application
 * context.
 */
package com.fenrivan.sdk.phone.common

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionsChecker(context: Context) {
    private val mContext: Context

    init {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held.
        mContext = context.applicationContext
    }

    /**
     * Returns true at the first denied permission; an empty argument list returns false.
     */
    fun lacksPermissions(vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (lacksPermission(permission)) {
                return true
            }
        }
        return false
    }

    fun lacksPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            mContext,
            permission
        ) == PackageManager.PERMISSION_DENIED
    }
}
