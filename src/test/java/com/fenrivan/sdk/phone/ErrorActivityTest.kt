/*
 * Checks that SDK start-up makes ErrorActivity the crash screen of CustomActivityOnCrash. It then
 * opens that screen with a stack trace in the library's extra and expects exactly one JSON report
 * to reach the management server, carrying the app key, the package name and the unchanged stack.
 */
package com.fenrivan.sdk.phone

import android.content.Intent
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.fenrivan.sdk.phone.ui.ErrorActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class ErrorActivityTest : SdkTestBase() {
    /** PhoneBank.init installs ErrorActivity as the crash screen, and it reports the stack to the management server. */
    @Test
    fun errorActivityReportsTheCrash() {
        assertEquals(ErrorActivity::class.java, CustomActivityOnCrash.getConfig().errorActivityClass)
        val stack = "java.lang.IllegalStateException: boom\n\tat demo.Main.run(Main.kt:1)"
        val intent = Intent(app, ErrorActivity::class.java)
            .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", stack)
        Robolectric.buildActivity(ErrorActivity::class.java, intent).setup()
        // The report is posted off the main thread, so the reports file is polled until the server
        // has written a line; single() then fails if more than one report arrived.
        waitFor { reports.readText().isNotBlank() }
        val report = JSONObject(reports.readLines().single())
        assertEquals(APP_KEY, report.getString("appKey"))
        assertEquals(app.packageName, report.getString("packageName"))
        assertEquals(stack, report.getString("stack"))
    }
}
