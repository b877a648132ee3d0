/*
 * Drives MainActivity, the SDK's main web page, under Robolectric. MainPageBase opens the
 * activity, fires the page-finished callback with the SDK's page URL, and calls bridge methods
 * with their argument wrapped as {"data": ...}. The tests use these to check the update prompt,
 * request interception, offline loading, host plugins and the back key. OldReleaseTest overrides
 * the release record so the server's version is not newer and no prompt may appear. Every test
 * starts from the freshly initialised SDK and servers that SdkTestBase prepares.
 */
package com.fenrivan.sdk.phone

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.widget.TextView
import com.fenrivan.sdk.base.utils.SPUtils
import com.fenrivan.sdk.phone.common.Config
import com.fenrivan.sdk.phone.ui.DWebView
import com.fenrivan.sdk.phone.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

abstract class MainPageBase : SdkTestBase() {
    lateinit var activity: MainActivity
    lateinit var webView: DWebView

    /**
     * Each call builds a new activity through create, start and resume and replaces both fields,
     * so a test can reopen the page after changing saved state, as the offline test does.
     */
    fun open() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        webView = activity.findViewById(R.id.webview)
    }

    /**
     * The update check reacts to this callback, which is why updatePrompt fires it before reading
     * the dialog.
     */
    fun finishPage() = shadowOf(webView).webViewClient.onPageFinished(webView, PhoneBankManage.getPageUrl())

    /**
     * For example call("host.greet", "\"you\"") sends {"data":"you"}, and the result is the
     * bridge's JSON answer as a string.
     */
    fun call(method: String, data: String) = bridge(webView, method, """{"data":$data}""")
}

class MainPageTest : MainPageBase() {
    class HostPlugin {
        @JavascriptInterface
        fun greet(msg: Any): String = "hi $msg"
    }

    private fun promptContent() =
        ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(R.id.tv_update_content).text.toString()

    /** A newer release record prompts once the page finishes; the page's updateApp prompts for an APK on the server only, with its content, and installs it. */
    @Test
    fun updatePrompt() {
        open()
        finishPage()
        // The base record's packageVersion 2 is newer than the app, so its versionDesc becomes the
        // prompt text.
        assertEquals("修复问题", promptContent())
        // Port 1 is not the test server, so this APK is refused and the prompt keeps the record's
        // text.
        call("common.updateApp", """{"apk":"http://127.0.0.1:1/apk/demo.apk","content":"外站"}""")
        assertEquals("修复问题", promptContent())
        File(web, "apk").mkdirs()
        File(web, "apk/demo.apk").writeText("apk")
        // The APK now exists on the management server under host, so this call is accepted and its
        // content replaces the prompt text.
        call("common.updateApp", """{"apk":"$host/apk/demo.apk","content":"页面内容"}""")
        assertEquals("页面内容", promptContent())
        // Confirming downloads the APK into the external files folder and then starts the
        // installer, which happens later; hence the wait for the started intent.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btn_update_sure).performClick()
        var intent: Intent? = null
        waitFor { intent = shadowOf(activity).nextStartedActivity; intent != null }
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals("application/vnd.android.package-archive", intent!!.type)
        assertEquals("apk", File(activity.getExternalFilesDir(null), "demo.apk").readText())
    }

    /** CDN URLs come from the assets; images are fetched (left to the web view when unreachable), or read from the cache; an mp4 is cached in the background and then served. */
    @Test
    fun interceptsRequests() {
        open()
        val client = shadowOf(webView).webViewClient
        // A null response means the client declined the request and the web view loads the URL
        // itself.
        val fetch = { url: String -> client.shouldInterceptRequest(webView, url)?.data?.readBytes()?.let { String(it) } }
        // This CDN URL is answered from the SDK's assets without any network, typed
        // text/javascript.
        val js = client.shouldInterceptRequest(webView, "https://cdn.bootcss.com/vue/2.6.11/vue.min.js")!!
        assertEquals("text/javascript", js.mimeType)
        assertTrue(js.data.readBytes().isNotEmpty())
        File(web, "img").mkdirs()
        File(web, "img/a.png").writeText("served")
        assertEquals("served", fetch("$host/img/a.png"))
        // Nothing listens on port 1, so the fetch fails and the request is left to the web view.
        assertNull(fetch("http://127.0.0.1:1/b.png"))
        // The cache file is the tmp_files path with the file name appended and no separator
        // between them; once it exists, it wins over the server's copy.
        File(activity.getExternalFilesDir("tmp_files")!!.path + "a.png").writeText("cached")
        assertEquals("cached", fetch("$host/img/a.png"))
        File(web, "v.mp4").writeText("video")
        // The first request for an mp4 returns null and starts a background copy into the cache,
        // which the wait below watches for; the second request is then served from that copy.
        assertNull(fetch("$host/v.mp4"))
        waitFor { File(activity.getExternalFilesDir("tmp_files")!!.path + "v.mp4").exists() }
        assertEquals("video", fetch("$host/v.mp4"))
    }

    /** Offline mode loads the saved package, with no universal access from files, and the hosted page when the package's file is gone. */
    @Test
    fun offlineModeLoadsSavedPackage() {
        val index = tmp.newFile("index.html")
        // Offline mode is a global Config flag, so the finally block turns it off again for later
        // tests.
        Config.get().setLoadOffLineMode(true)
        try {
            SPUtils.getInstance().put("zipPath", "file://${index.path}")
            open()
            assertEquals("file://${index.path}", shadowOf(webView).lastLoadedUrl)
            assertFalse(webView.settings.allowUniversalAccessFromFileURLs)
            // With the saved file gone, reopening falls back to the hosted page: host, project
            // name, then index.html.
            index.delete()
            open()
            assertEquals("$host/demo/index.html", shadowOf(webView).lastLoadedUrl)
        } finally {
            Config.get().setLoadOffLineMode(false)
        }
    }

    /** A host plugin put into PhoneBank.pluginMap answers the page under its namespace. */
    @Test
    fun hostPluginAnswers() {
        val plugin = HostPlugin()
        // pluginMap is shared SDK state, mapping the plugin object to its namespace; it is removed
        // afterwards so later tests do not see the plugin.
        PhoneBank.get().pluginMap[plugin] = "host"
        try {
            open()
            // The bridge wraps the method's return value as code 0 with data.
            assertEquals("""{"code":0,"data":"hi you"}""", call("host.greet", "\"you\""))
        } finally {
            PhoneBank.get().pluginMap.remove(plugin)
        }
    }

    /** Back hides a full-screen video (and does nothing else), goes back in the history, then warns once and finishes on a second press. */
    @Test
    fun backKey() {
        open()
        var hidden = false
        val video = View(activity)
        // Showing a custom view puts it into a holder that is added straight to the window's decor
        // view.
        shadowOf(webView).webChromeClient.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        val holder = video.parent as View
        assertEquals(activity.window.decorView, holder.parent)
        // The video is hidden on key up. This press neither goes back nor shows a toast, as the
        // counts checked below confirm.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(hidden)
        assertNull(holder.parent)
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // Two history entries let the web view go back, so the next press calls goBack once and
        // shows no toast.
        shadowOf(webView).pushEntryToHistory(PhoneBankManage.getPageUrl())
        shadowOf(webView).pushEntryToHistory("$host/demo/next.html")
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertNull(ShadowToast.getTextOfLatestToast())
        // After going back there is no earlier entry, so this press only warns, and the next one
        // finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(activity.isFinishing)
    }
}

class OldReleaseTest : MainPageBase() {
    /**
     * packageVersion 1 is not newer than the app. As in the base class, this is read only after
     * the server is running, so host resolves.
     */
    override val record get() = """{"packageVersion":"1","appUrl":"$host/apk/demo.apk","versionDesc":"旧版本","forceUpd":"0"}"""

    /** A release record that isn't newer than the app shows no prompt when the page finishes. */
    @Test
    fun noPromptForOlderRecord() {
        open()
        finishPage()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
