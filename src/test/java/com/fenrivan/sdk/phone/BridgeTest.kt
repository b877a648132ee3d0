/*
 * Drives the bridge the way a page would. Each test builds MainActivity lazily and sends
 * _dsbridge-style calls to its DWebView through SdkTestBase's bridge helper. It checks either the
 * synchronous JSON reply or, for calls with a callback name, the script the bridge later
 * evaluates. Side effects are read from Robolectric shadows: started intents, toasts, window
 * flags, files and the last loaded URL.
 */
package com.fenrivan.sdk.phone

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.WindowManager
import com.fenrivan.sdk.base.utils.FileUtils
import com.fenrivan.sdk.base.utils.SPUtils
import com.fenrivan.sdk.phone.common.AppManager
import com.fenrivan.sdk.phone.ui.DWebView
import com.fenrivan.sdk.phone.ui.MainActivity
import com.fenrivan.sdk.phone.ui.WebActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.OutputStream
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

class BridgeTest : SdkTestBase() {
    /**
     * Lazy, so a test creates the activity only when it first touches it; JUnit makes a fresh
     * instance per test, so each test gets its own activity.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val activity by lazy { controller.get() }
    private val webView by lazy { activity.findViewById<DWebView>(R.id.webview) }

    private fun call(method: String, data: Any?, cb: String? = null): JSONObject {
        // JSONObject.put with null would drop the key, so absent data is sent as JSONObject.NULL.
        // _dscbstub is added only when a callback is wanted.
        val args = JSONObject().put("data", data ?: JSONObject.NULL).apply { if (cb != null) put("_dscbstub", cb) }
        return JSONObject(bridge(webView, method, args.toString()))
    }

    private fun answer(cb: String): String {
        // Waits for the bridge's posted script, then takes the literal between "cb(" and ");", so
        // cb1("1.0.1");delete window.cb1; yields 1.0.1. Wrapping it as {"v": ...} lets org.json
        // parse any literal, and getString turns an object back into text for re-parsing.
        waitFor { shadowOf(webView).lastEvaluatedJavascript?.startsWith("$cb(") == true }
        return JSONObject("{\"v\":" + shadowOf(webView).lastEvaluatedJavascript.substringAfter("$cb(").substringBefore(");") + "}").getString("v")
    }

    /**
     * A 640x480 JPEG; at the emulated 320 px screen width the SDK halves it, and assertScaledJpeg
     * checks the width through ImageIO.
     */
    private fun jpeg(out: OutputStream) = out.use { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

    private fun assertScaledJpeg(base64: String) = assertEquals(320, ImageIO.read(Base64.getDecoder().decode(base64).inputStream()).width)

    /** The "common" plugin's answers: callbacks, stored data, clipboard, unknown names. */
    @Test
    fun commonAnswers() {
        call("common.getDeviceInfo", null, "cb1")
        assertTrue(JSONObject(answer("cb1")).has("deviceName"))
        call("common.getSDKVersion", null, "cb2")
        assertEquals("1.0.1", answer("cb2"))
        call("common.setData", JSONObject().put("key", "k").put("value", "v"))
        // getData takes no callback, so its value comes straight back in the synchronous reply.
        assertEquals("""{"code":0,"data":"v"}""", call("common.getData", "k").toString())
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clip.setPrimaryClip(ClipData.newPlainText("t", "copied"))
        call("common.getClipData", null, "cb3")
        assertEquals("copied", answer("cb3"))
        call("common.clearClipData", null)
        // clearClipData leaves an empty clip, not a missing one.
        assertEquals("", clip.primaryClip!!.getItemAt(0).text.toString())
        // An unknown method and an unknown namespace both yield code -1 rather than an exception.
        assertEquals(-1, call("common.nope", null).getInt("code"))
        assertEquals(-1, call("nope.getSDKVersion", null).getInt("code"))
    }

    /** sendSms, callPhone, startThirdApp and pushWindow start their intents; an uninstalled app shows a toast, as does showToast off the main thread. */
    @Test
    fun commonStartsIntents() {
        call("common.sendSms", JSONObject().put("phone", "10086").put("content", "hi"))
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("smsto:10086", it.dataString); assertEquals("hi", it.getStringExtra("sms_body"))
        }
        call("common.callPhone", "10086")
        shadowOf(activity).nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:10086", it.dataString) }
        // Registers a launcher activity for com.other so getLaunchIntentForPackage resolves it;
        // com.missing has none and gets the toast.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other")
        shadowOf(app.packageManager).addResolveInfoForIntent(launch, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.other"; name = "com.other.Main" }
        })
        call("common.startThirdApp", "com.other")
        assertEquals("com.other.Main", shadowOf(activity).nextStartedActivity.component!!.className)
        call("common.startThirdApp", "com.missing")
        assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast())
        // showToast called from a worker thread must return within 5 s; the toast appears later,
        // hence waitFor.
        val worker = Thread { activity.showToast("后台") }.apply { isDaemon = true; start(); join(5000) }
        assertFalse(worker.isAlive)
        waitFor { ShadowToast.getTextOfLatestToast() == "后台" }
        call("common.pushWindow", "$host/demo/index.html")
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(WebActivity::class.java.name, it.component!!.className); assertEquals("$host/demo/index.html", it.getStringExtra("url"))
        }
    }

    /** setScreenShot toggles FLAG_SECURE, savePostData writes its file inside its folder only, closeCurrentWindow closes MainActivity alone. */
    @Test
    fun commonWindow() {
        call("common.setScreenShot", false)
        // false forbids screenshots by setting FLAG_SECURE; true clears the flag.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        call("common.setScreenShot", true)
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
        call("common.savePostData", JSONObject().put("fileName", "a.json").put("fileData", "{\"x\":1}"))
        assertEquals("{\"x\":1}", File(activity.getExternalFilesDir("tmp_json_data"), "a.json").readText())
        // A name that climbs out with .. must not write beside tmp_json_data.
        call("common.savePostData", JSONObject().put("fileName", "../x.json").put("fileData", "bad"))
        assertFalse(File(activity.getExternalFilesDir(null), "x.json").exists())
        val size = AppManager.getAppManager()!!.ActivityStackSize()
        call("common.closeCurrentWindow", null)
        assertTrue(activity.isFinishing)
        // destroy drives onDestroy, after which the stack must be one entry shorter.
        controller.destroy()
        assertEquals(size - 1, AppManager.getAppManager()!!.ActivityStackSize())
    }

    /** downloadFile fetches the zip from the stand-in with Aria; a wrong MD5 loads nothing, the right one loads its index.html and saves zipPath. */
    @Test
    fun downloadFileLoadsTheOfflinePackage() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Registers 100 blocks total, free and available for the h5 folder, so StatFs queries
        // there report space under Robolectric.
        ShadowStatFs.registerStats(activity.getExternalFilesDir("h5"), 100, 100, 100)
        val zip = File(web, "pkg/demo.zip").apply { parentFile!!.mkdirs() }
        ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("index.html")); it.write("<html>zip</html>".toByteArray()) }
        // bad.zip has the same bytes, so only the mismatched md5 sent below makes it fail.
        zip.copyTo(File(web, "pkg/bad.zip"))
        val page = shadowOf(webView).lastLoadedUrl
        call("downloadFile", JSONObject().put("url", "$host/pkg/bad.zip").put("md5", "0".repeat(32)))
        waitFor { ShadowToast.getTextOfLatestToast() == "文件下载失败" }
        // A rejected package must leave the current page loaded.
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        call("downloadFile", JSONObject().put("url", "$host/pkg/demo.zip").put("md5", FileUtils.getFileMD5(zip)))
        waitFor { shadowOf(webView).lastLoadedUrl != page }
        val index = File(activity.getExternalFilesDir("zip"), "index.html")
        assertEquals("file://${index.path}", shadowOf(webView).lastLoadedUrl)
        assertEquals("<html>zip</html>", index.readText())
        // zipPath is the value PhoneBankManage.getWebUrl later reads to open the offline page.
        assertEquals("file://${index.path}", SPUtils.getInstance().getString("zipPath"))
    }

    /** takePhoto and gotoGallery answer the page with the JPEG scaled to the screen (320 px wide) as Base64. */
    @Test
    fun photoAndGalleryAnswerBase64() {
        call("takePhoto", null, "cb1")
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        // The output URI's path after /external_files/ is relative to getExternalFilesDir(null);
        // the test writes the photo there, as the camera would.
        val out = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!.substringAfter("/external_files/")
        jpeg(File(app.getExternalFilesDir(null), out).outputStream())
        // Delivering RESULT_OK is what leads to the cb1 answer.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        assertScaledJpeg(answer("cb1"))
        call("gotoGallery", null, "cb2")
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        val photo = tmp.newFile("g.jpg").also { jpeg(it.outputStream()) }
        // The gallery result is a file: URI, so no MediaStore row is needed to find the photo.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertScaledJpeg(answer("cb2"))
    }
}
