/*
 * Checks MainActivity's permission flow once for a denied answer and once for a granted one. With
 * the four permissions denied, the activity must start Android's permission request for exactly
 * those names and load no URL. The test then returns a result intent shaped like the system's, and
 * the page URL must be loaded either way.
 */
package com.fenrivan.sdk.phone

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.fenrivan.sdk.phone.ui.DWebView
import com.fenrivan.sdk.phone.ui.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PermissionTest : SdkTestBase() {
    /** Without the permissions MainActivity asks Android for them and loads the page once they are granted, or denied. */
    @Test
    fun mainActivityAsksForPermissionsAndLoadsThePageWhenAnswered() {
        val perms = arrayOf(
            Manifest.permission.CAMERA, Manifest.permission.SEND_SMS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // SdkTestBase grants the permissions before the test, and this loop is a single test, so
        // each pass denies them again first; the denied pass runs before the granted one.
        for (answer in intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)) {
            shadowOf(app).denyPermissions(*perms)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val webView = activity.findViewById<DWebView>(R.id.webview)
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.action)
            assertArrayEquals(perms, request.intent.getStringArrayExtra(NAMES))
            assertNull(shadowOf(webView).lastLoadedUrl)
            // In the granted pass the application's grants are updated too, so any later
            // permission check agrees with the result being delivered.
            if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*perms)
            val result = Intent().putExtra(NAMES, perms).putExtra(RESULTS, IntArray(perms.size) { answer })
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
            waitFor { shadowOf(webView).lastLoadedUrl != null }
            assertEquals("$host/demo/index.html", shadowOf(webView).lastLoadedUrl)
        }
    }

    companion object {
        /**
         * These are the extras Android's permission request intent uses for the requested names
         * and for their results.
         */
        const val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }
}
