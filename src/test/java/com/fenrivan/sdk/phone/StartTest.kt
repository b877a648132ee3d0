/*
 * Checks the plain start. With the title bar enabled in SdkTestBase and a title set, MainActivity
 * loads host/demo/index.html and shows the title. Once the page finishes, the image view is hidden
 * and the web view shown.
 */
package com.fenrivan.sdk.phone

import android.view.View
import android.widget.TextView
import com.fenrivan.sdk.phone.common.TitleConfig
import com.fenrivan.sdk.phone.ui.DWebView
import com.fenrivan.sdk.phone.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : SdkTestBase() {
    @Test
    fun mainActivityLoadsThePageAndShowsTheTitleBar() {
        // Set before the activity is built, since the title is already on screen when setup
        // returns.
        TitleConfig.get().setTitleContent("演示")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.findViewById<DWebView>(R.id.webview)
        assertEquals("$host/demo/index.html", shadowOf(webView).lastLoadedUrl)
        assertEquals("演示", activity.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_title_bar).visibility)
        shadowOf(webView).webViewClient.onPageFinished(webView, "$host/demo/index.html")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.image).visibility)
        assertEquals(View.VISIBLE, webView.visibility)
    }
}
