package com.fenrivan.sdk.phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import com.fenrivan.sdk.base.common.Constant
import com.fenrivan.sdk.base.utils.SPUtils
import com.fenrivan.sdk.phone.common.AppManager
import com.fenrivan.sdk.phone.common.SetCastCallBack
import com.fenrivan.sdk.phone.ui.DWebView
import com.fenrivan.sdk.phone.ui.WebActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.net.InetAddress

class TerminalTest : SdkTestBase() {
    @Before
    fun pointAtTerminal() {
        val info = ShadowWifiInfo.newInstance()
        // MainManage takes the device IP from the Wi-Fi connection info, as the IP check in
        // mainManageTalksToTheTerminal shows, so loopback points it at the local terminal.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"))
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
        Constant.devicePort = terminal.port
    }

    @After
    fun resetConstants() {
        AppManager.getAppManager()!!.finishActivity(WebActivity::class.java)
        Constant.IP = null
        Constant.acCSRFToken = null
        Constant.devicePort = 80
    }

    /**
     * Builds and resumes a WebActivity with the url extra it loads.
     */
    private fun openWeb(url: String) =
        Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java).putExtra("url", url)).setup().get()

    /** WebActivity loads its url, saves savePostData under a plain name only, outlives an unreachable image, a dismissed permission dialog and the stop-stream broadcast, gets a session on page finish, and back leaves a full-screen video, then closes it. */
    @Test
    fun webActivityLoadsSavesAsksForASessionAndClosesOnBack() {
        // The activity stack is counted to show that WebActivity adds itself on create and removes
        // itself when back closes it.
        val size = AppManager.getAppManager()!!.ActivityStackSize()
        val activity = openWeb("$host/demo/index.html")
        val webView = activity.findViewById<DWebView>(R.id.webview)
        assertEquals("$host/demo/index.html", shadowOf(webView).lastLoadedUrl)
        assertEquals(size + 1, AppManager.getAppManager()!!.ActivityStackSize())

        val dir = activity.getExternalFilesDir("tmp_json_data")!!
        // savePostData writes fileData into the tmp_json_data folder under fileName.
        bridge(webView, "savePostData", """{"data":{"fileName":"a.json","fileData":"{\"k\":1}"}}""")
        assertEquals("{\"k\":1}", File(dir, "a.json").readText())
        // A name containing ../ would resolve one level above that folder; the check shows nothing
        // is written there.
        bridge(webView, "savePostData", """{"data":{"fileName":"../x","fileData":"bad"}}""")
        assertFalse(File(dir.parentFile, "x").exists())
        // This and the next calls must pass without throwing: an unreachable image is left to the
        // web view, and an empty permission result and the stop-stream broadcast are handled
        // quietly. The idle delivers the broadcast.
        assertNull(shadowOf(webView).webViewClient.shouldInterceptRequest(webView, "http://127.0.0.1:1/b.png"))
        activity.onRequestPermissionsResult(1, arrayOf(), IntArray(0))
        app.sendBroadcast(Intent("com.hwsh.stopstream"))
        shadowOf(Looper.getMainLooper()).idle()

        shadowOf(webView).webViewClient.onPageFinished(webView, "$host/demo/index.html")
        // Page finish starts a session request; the test waits on the terminal's singleApp, then
        // expects a stored token.
        waitFor { terminal.singleApp == "" }
        assertNotNull(Constant.acCSRFToken)

        var hidden = false
        shadowOf(webView).webChromeClient.onShowCustomView(View(activity), WebChromeClient.CustomViewCallback { hidden = true })
        // While the video is showing, back returns true and does not finish; the video hides on
        // key up.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(activity.isFinishing)
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(hidden)
        // The next press closes the activity, returning the stack to its starting size.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(size, AppManager.getAppManager()!!.ActivityStackSize())
        assertTrue(activity.isFinishing)
    }

    /** A saved zipPath is loaded only when its file exists, with no universal access from files; otherwise the given url is. */
    @Test
    fun webActivityOpensTheSavedPackageOnlyWhenItExists() {
        // The saved path names a file that was never created, so the given url loads instead.
        SPUtils.getInstance().put("zipPath", "file://${tmp.root}/missing/index.html")
        assertEquals("$host/p", shadowOf(openWeb("$host/p").findViewById<DWebView>(R.id.webview)).lastLoadedUrl)
        val index = File(tmp.newFolder("zip"), "index.html").apply { writeText("<html></html>") }
        SPUtils.getInstance().put("zipPath", "file://${index.path}")
        val webView = openWeb("$host/p").findViewById<DWebView>(R.id.webview)
        assertEquals("file://${index.path}", shadowOf(webView).lastLoadedUrl)
        // As in MainActivity's offline load, file pages get no universal access from file URLs.
        assertFalse(webView.settings.allowUniversalAccessFromFileURLs)
    }

    /** MainManage reads the Wi-Fi IP and screen, gets a session, starts the stream, fails on a bad token, and stops it. */
    @Test
    fun mainManageTalksToTheTerminal() {
        // init needs an activity and fills Constant with the IP and the screen size.
        MainManage.getInstance().init(Robolectric.buildActivity(Activity::class.java).setup().get())
        assertEquals("127.0.0.1", Constant.IP)
        assertTrue(Constant.screenWidth > 0 && Constant.screenHeight > 0)
        MainManage.getInstance().getSession()
        waitFor { terminal.singleApp == "" }
        assertNotNull(Constant.acCSRFToken)

        val results = mutableListOf<Any?>()
        val callBack = object : SetCastCallBack {
            override fun Success() { results.add("ok") }
            override fun Fail(msg: JSONObject?) { results.add(msg) }
        }
        // setStartStream answers through the callback from another thread, hence the waits on the
        // size of results.
        MainManage.getInstance().setStartStream(callBack)
        waitFor { results.size == 1 }
        assertEquals("ok", results[0])
        assertTrue(terminal.streaming)

        val token = Constant.acCSRFToken
        // With a wrong token the terminal answers an error, which reaches Fail as a JSON object
        // with code 3 and the message.
        Constant.acCSRFToken = "bad"
        MainManage.getInstance().setStartStream(callBack)
        waitFor { results.size == 2 }
        val error = results[1] as JSONObject
        assertEquals(3, error.getInt("code"))
        assertEquals("invalid acCSRFToken", error.getString("msg"))

        // The real token is put back so stopStream is accepted and the terminal stops streaming.
        Constant.acCSRFToken = token
        MainManage.getInstance().stopStream()
        waitFor { !terminal.streaming }
    }
}
