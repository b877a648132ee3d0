/*
 * Checks PermissionsChecker against Robolectric's application grants: one permission lacks only
 * when denied, and the vararg form reports lacking when any of its permissions is denied.
 */
package com.fenrivan.sdk.phone.common

import android.Manifest.permission.CAMERA
import android.Manifest.permission.SEND_SMS
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsCheckerTest {
    /** A denied permission is reported as lacking, a granted one is not. */
    @Test
    fun reportsDeniedNotGranted() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(CAMERA)
        shadowOf(app).denyPermissions(SEND_SMS)
        val checker = PermissionsChecker(app)
        assertFalse(checker.lacksPermission(CAMERA))
        assertTrue(checker.lacksPermission(SEND_SMS))
        assertFalse(checker.lacksPermissions(CAMERA))
        assertTrue(checker.lacksPermissions(CAMERA, SEND_SMS))
    }
}
