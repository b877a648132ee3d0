/*
 * Starts both local servers, runs MainActivity once with DemoApp and prints what a user would see.
 * The test reads the title bar and fetches the page the WebView was told to load. It then waits
 * for the release record, fires onPageFinished itself and idles the main looper, so the splash,
 * the WebView and any update dialog reach their final state.
 */
package com.fenrivan.example

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fenrivan.sdk.phone.PhoneBankManage
import com.fenrivan.sdk.phone.R
import com.fenrivan.sdk.phone.ui.DWebView
import com.fenrivan.sdk.phone.ui.MainActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.ManagementServer
import stubs.TerminalServer
import java.io.File
import java.net.URL

/**
 * The start (example/start): both stand-ins from stubs/, then MainActivity under Robolectric
 * with DemoApp, printing what the screen shows. Robolectric's WebView loads nothing, so this
 * plays the engine's part: it fetches the loaded URL and calls the client's onPageFinished.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DemoApp::class)
class ExampleStart {
    @Test
    fun start() {
        // the user allows what MainActivity asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.SEND_SMS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // setup() drives create, start, post-create and resume, so the activity has already issued
        // its loadUrl.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Prints "(hidden)" for any view that is not VISIBLE, so GONE and INVISIBLE slots are not
        // reported with their stale text.
        fun text(id: Int) = activity.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text else "(hidden)" }
        println("title bar: [${text(R.id.tv_left)}] [${text(R.id.tv_content)}] [${text(R.id.tv_right)}]")
        val webView = activity.findViewById<DWebView>(R.id.webview)
        val url = shadowOf(webView).lastLoadedUrl
        println("web view loaded: $url")
        val page = URL(url).readText()
        // If the page has no <title>, substringAfter keeps the whole page and that is printed.
        println("page title: " + page.substringAfter("<title>").substringBefore("</title>"))

        // the engine has the page: wait for the release record, then report the page finished
        val end = System.currentTimeMillis() + 10_000
        // getInitInfo answers on an OkHttp thread, so this polls every 50 ms for up to 10 s; on
        // timeout it carries on regardless.
        while (PhoneBankManage.getVersionDesc() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50)
        }
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        // Runs whatever onPageFinished posted to the main thread before the views are read.
        shadowOf(Looper.getMainLooper()).idle()
        println("splash: " + (if (activity.findViewById<View>(R.id.image).visibility == View.GONE) "hidden" else "shown"))
        println("web view: " + (if (webView.visibility == View.VISIBLE) "shown" else "hidden"))

        // Only the most recent dialog is checked; one that was shown and then dismissed prints as
        // none.
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("update dialog: " + dialog.findViewById<TextView>(R.id.tv_update_title).text)
            println("               " + dialog.findViewById<TextView>(R.id.tv_update_content).text)
        } else {
            println("update dialog: none")
        }
    }

    companion object {
        private lateinit var server: ManagementServer
        private lateinit var terminal: TerminalServer

        @JvmStatic
        @BeforeClass
        fun startStandIns() {
            // Copies example/web over target/example-web, replacing existing files, so each run
            // hands fresh copies to ManagementServer.
            val web = File("target/example-web").apply { File("example/web").copyRecursively(this, true) }
            // the APK that the release record names: the SDK's own packaged resources
            File("target/resources.ap_").copyTo(File(web, "apk/demo.apk"), true)
            // Ports come from example.serverPort and example.terminalPort; 8090 matches DemoApp's
            // default host, so changing one needs the other changed.
            server = ManagementServer(Integer.getInteger("example.serverPort", 8090), web,
                File("example/records.json"), File("target/example-reports.txt"))
            server.start()
            terminal = TerminalServer(Integer.getInteger("example.terminalPort", 8091), "api", "PASSWORD_PLACEHOLDER")
            terminal.start()
            println("stand-ins: management server on 127.0.0.1:${server.port}, terminal on 127.0.0.1:${terminal.port}")
        }

        @JvmStatic
        @AfterClass
        fun stopStandIns() {
            server.stop()
            terminal.stop()
            println("stand-ins stopped")
        }
    }
}
