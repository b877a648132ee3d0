/*
 * Sets up each SDK test. Before the test it starts the management and terminal servers on free
 * ports with their files in a temporary folder, grants the SDK's four permissions, and initialises
 * PhoneBank against the management server, waiting until the release record has arrived. After the
 * test it stops both servers. Subclasses use app, host and the server handles, and they talk to
 * pages and let asynchronous answers land through bridge and waitFor.
 */
package com.fenrivan.sdk.phone

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.core.content.FileProvider
import com.fenrivan.sdk.phone.bean.PageInfo
import com.fenrivan.sdk.phone.bean.SdkBean
import com.fenrivan.sdk.phone.common.Config
import com.fenrivan.sdk.phone.ui.DWebView
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.ManagementServer
import stubs.TerminalServer
import java.io.File

/**
 * The SDK as a host app starts it: SdkBean and Config set, PhoneBank.init against the
 * management stand-in, whose release record for APP_KEY is [record] (packageVersion 2: newer).
 * [bridge] calls the web view's bridge as a page does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    /**
     * TemporaryFolder gives each test a fresh root, removed afterwards, for the web files, records
     * and reports.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    lateinit var app: Application
    lateinit var web: File
    lateinit var reports: File
    lateinit var server: ManagementServer
    lateinit var terminal: TerminalServer
    /**
     * Computed on every read, because with port 0 the port is known only once the server has
     * started.
     */
    val host get() = "http://127.0.0.1:${server.port}"

    open val record get() = """{"packageVersion":"2","appUrl":"$host/apk/demo.apk","versionDesc":"修复问题","forceUpd":"0"}"""

    @Before
    fun startSdk() {
        app = RuntimeEnvironment.getApplication()
        // FileProvider keeps the external files folder of the first test it served; each test has its own
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        web = tmp.newFolder("web")
        File(web, "demo").mkdirs()
        File(web, "demo/index.html").writeText("<html><body>demo</body></html>")
        val records = tmp.newFile("records.json")
        reports = tmp.newFile("reports.txt")
        // The records file is written only after start, because the record embeds host, which
        // needs the port the server picked.
        server = ManagementServer(0, web, records, reports).apply { start() }
        records.writeText("""{"$APP_KEY":$record}""")
        terminal = TerminalServer(0, "api", "PASSWORD_PLACEHOLDER").apply { start() }
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.SEND_SMS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        SdkBean.get().setAppKey(APP_KEY)
        Config.get().setShowTitleBar(true).setLoadOffLineMode(false).setDefaultUpdateApp(true)
        // Clears the init bean left by the previous test before init runs again.
        PhoneBankManage.setInitBean(null)
        PhoneBank.get().init(app, PageInfo().setHost(host).setProjectName("demo"))
        // init fetches the record asynchronously, and the version description being set shows that
        // it arrived.
        waitFor { PhoneBankManage.getVersionDesc() != null }
    }

    @After
    fun stopServers() {
        server.stop()
        terminal.stop()
    }

    fun bridge(webView: DWebView, method: String, args: String): String {
        // The web view's JavaScript interface is registered under _dsbridge. Its call method is
        // looked up by reflection, made accessible, and invoked with the method name and JSON
        // arguments as a page would.
        val bridge = shadowOf(webView).getJavascriptInterface("_dsbridge")
        val call = bridge.javaClass.getMethod("call", String::class.java, String::class.java).apply { isAccessible = true }
        return call.invoke(bridge, method, args) as String
    }

    /** Runs the main looper until [done] holds (answers arrive on OkHttp's threads). */
    fun waitFor(done: () -> Boolean) {
        // Allows ten seconds before failing with "timed out". Each round drains the main looper so
        // posted callbacks run, then sleeps 20 ms so other threads can progress. The final idle
        // runs anything posted by the answer that satisfied done.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        const val APP_KEY = "demo-app-key"
    }
}
