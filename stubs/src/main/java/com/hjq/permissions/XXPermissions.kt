// Stand-in for the XXPermissions library (com.hjq.permissions): asks Android for runtime permissions.
package com.hjq.permissions

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager

/**
 * 运行时权限请求：全部已授予时立即回调，否则通过无界面 Fragment 向系统申请缺少的权限
 */
class XXPermissions private constructor(private val activity: Activity) {
    private val permissions = ArrayList<String>()

    fun permission(vararg permissions: String): XXPermissions {
        this.permissions.addAll(permissions)
        return this
    }

    fun request(callback: OnPermission) {
        val (granted, missing) = permissions.partition {
            activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.hasPermission(ArrayList(granted), true)
            return
        }
        val fragment = PermissionFragment()
        fragment.granted = granted
        fragment.count = permissions.size
        fragment.callback = callback
        activity.fragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        fragment.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
    }

    companion object {
        private const val TAG = "XXPermissions"
        private const val REQUEST_CODE = 1025

        @JvmStatic
        fun with(activity: Activity): XXPermissions = XXPermissions(activity)
    }
}

/**
 * 接收系统权限结果的无界面 Fragment
 */
class PermissionFragment : Fragment() {
    var granted: List<String> = emptyList()
    var count = 0
    var callback: OnPermission? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val allowed = ArrayList(granted)
        val denied = ArrayList<String>()
        for (i in permissions.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) allowed.add(permissions[i]) else denied.add(permissions[i])
        }
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        if (allowed.isNotEmpty()) callback?.hasPermission(allowed, allowed.size == count)
        // Unlike XXPermissions, which passes quick as true for a permission the user denied
        // permanently, this stub never checks for that and always passes false.
        if (denied.isNotEmpty()) callback?.noPermission(denied, false)
    }
}
