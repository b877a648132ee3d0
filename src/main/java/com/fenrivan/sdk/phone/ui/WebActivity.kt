/*
 * Hosts a full-screen WebView that starts from a previously unpacked local HTML bundle when one is
 * still on disk, and otherwise from the URL passed in the launching intent. It registers this
 * activity with DWebView so page script can call its @JavascriptInterface methods. Script can
 * request a zip bundle through downloadFile; when Aria reports completion, the file's MD5 is
 * checked, the zip is unpacked, and its index.html path is saved under "zipPath" and loaded, so
 * later launches start there. A WebViewClient serves images, PDFs and MP4s from a tmp_files cache
 * or the network, and a WebChromeClient moves fullscreen video into a black overlay. Back handling
 * is split: onKeyDown navigates or finishes, while onKeyUp leaves fullscreen video.
 */
package com.fenrivan.sdk.phone.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.arialyy.annotations.Download
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadTaskListener
import com.arialyy.aria.core.task.DownloadTask
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.fenrivan.sdk.base.CompletionHandler
import com.fenrivan.sdk.base.utils.CommonUtils
import com.fenrivan.sdk.base.utils.DeviceUtils
import com.fenrivan.sdk.base.utils.FileUtils
import com.fenrivan.sdk.base.utils.HttpUtils
import com.fenrivan.sdk.base.utils.SPUtils
import com.fenrivan.sdk.base.utils.ZipUtils
import com.fenrivan.sdk.phone.MainManage
import com.fenrivan.sdk.phone.R
import com.fenrivan.sdk.phone.common.AppManager
import com.fenrivan.sdk.phone.utils.DataHelper

import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.LinkedList

import org.json.JSONException
import org.json.JSONObject

import update.UpdateAppUtils

/**
 * The suppression covers the setJavaScriptEnabled(true) call in initWebView.
 */
@SuppressLint("SetJavaScriptEnabled")
class WebActivity : Activity(), DownloadTaskListener {
    private lateinit var webView: DWebView//显示部件
    private lateinit var image: ImageView
    /**
     * Expected MD5 of the pending bundle, written by downloadFile and read by both completion
     * callbacks; a newer downloadFile call replaces it, so only the latest request's hash is
     * compared.
     */
    private var fileMd5 = ""
    private var mExitTime: Long = 0
    /**
     * Non-null exactly while fullscreen video is shown: showCustomView sets it, hideCustomView
     * clears it, and both back-key handlers test it.
     */
    private var mCustomView: View? = null
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Starts as the layout's container, is replaced by a new FullscreenHolder each time video goes
     * fullscreen, and is set to null when it is hidden.
     */
    private var flVideoContainer: FrameLayout? = null
    private var isGranted = false
    private var receiver: MyReceiver? = null
    private var serviceIntent: Intent? = null
    private var completionHandler: CompletionHandler<String>? = null
    private var drawableBg: Drawable? = null
    private var mDataHelper: DataHelper? = null

    /**
     * The order matters: initView assigns the lateinit webView before initWebView configures it,
     * and initData registers Aria before page script can start a download.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_main)
        initView()
        initData()
        initWebView()
        AppManager.getAppManager()!!.addActivity(this)
    }

    private fun initView() {
        image = findViewById(R.id.image)
        webView = findViewById(R.id.webview)

        drawableBg = resources.getDrawable(R.drawable.bg_tv)
        flVideoContainer = findViewById(R.id.flVideoContainer)
    }

    private fun initData() {
        // Registration lets Aria deliver task events to this activity; onDestroy unregisters it.
        Aria.download(this).register()//注册aria
        checkPermission()
        UpdateAppUtils.init(this)
        mDataHelper = DataHelper()

        receiver = MyReceiver()
        // The receiver reacts only to broadcasts with this action and is unregistered in
        // onDestroy.
        registerReceiver(receiver, IntentFilter("com.hwsh.stopstream"))
        MainManage.getInstance().init(this)

        // The splash image stays visible until the first page finishes loading, when
        // onPageFinished hides it.
        val builder = Glide.with(this)
                .load(R.drawable.splash1)
                .apply(RequestOptions().error(R.drawable.splash1)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
        builder.into(image)
    }

    private fun initWebView() {
        webView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
        webView.setBackgroundResource(android.R.color.transparent)
        webView.disableJavascriptDialogBlock(false)
        webView.settings.setJavaScriptEnabled(true)
        // This exposes the @JavascriptInterface methods below to page script.
        webView.addJavascriptObject(this, null)
        // With caching off, every load goes to the network or to the interceptor below.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE //不使用缓存
        webView.settings.setAppCacheEnabled(false)//不启用本地缓存
        webView.settings.setSupportZoom(false)
        webView.settings.useWideViewPort = true
        webView.settings.setAllowUniversalAccessFromFileURLs(false) //本地页面不能读取其它文件和网站
        webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)

        webView.settings.setDomStorageEnabled(true)
        webView.settings.setAllowFileAccess(true)
        webView.settings.setAllowContentAccess(true)
        webView.settings.setLoadWithOverviewMode(true)
        webView.settings.setMediaPlaybackRequiresUserGesture(false)
        webView.settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.e("zy", url)
                return super.shouldOverrideUrlLoading(view, url)
            }

            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                Log.e("zy", "onReceivedError->" + error.description + '-' + error.errorCode)
                super.onReceivedError(view, request, error)
            }

            // WebView calls this off the UI thread, so the synchronous HttpUtils.download below
            // does not block the screen. Requests are tried in order: DataHelper replacement, then
            // image/PDF, then MP4, and finally default loading.
            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                Log.e("zy", "url-->$url")
                // A DataHelper replacement wins; if it yields null, the request falls through to
                // the extension checks.
                if (mDataHelper!!.hasLocalResource(url)) {
                    val response: WebResourceResponse? = mDataHelper!!.getReplacedWebResourceResponse(applicationContext, url)
                    if (response != null) {
                        return response
                    }
                }

                if (url.contains(".png") || url.contains(".jpg") || url.contains(".pdf")) {
                    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url))
                    Log.e("zy", "url-->" + url + "     mimeType=" + mimeType)
                    val tmpDir = this@WebActivity.getExternalFilesDir("tmp_files")
                    val file = File(tmpDir!!.path + FileUtils.getFileName(url))
                    // On a cache miss, http(s) URLs are fetched and streamed straight to the page
                    // without being written to the cache; a null download or any other scheme
                    // falls back to default loading.
                    if (!file.exists()) {
                        if (url.startsWith("http")) {
                            val response = HttpUtils.download(this@WebActivity, url) ?: return super.shouldInterceptRequest(view, url)
                            return WebResourceResponse(mimeType, "utf-8", response.body!!.byteStream())
                        } else {
                            return super.shouldInterceptRequest(view, url)
                        }
                    }
                    try {
                        Log.e("zy", "file=" + file.path)
                        return WebResourceResponse(mimeType, "utf-8", FileInputStream(file))
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }
                // An MP4 is served only from the cache; on a miss, a background download is
                // started and this request goes to the network, so a later request for the same
                // URL can be served from the file.
                if (url.contains(".mp4")) {
                    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url))
                    Log.e("zy", "url-->" + url + "     mimeType=" + mimeType)
                    val tmpDir = this@WebActivity.getExternalFilesDir("tmp_files")
                    val file = File(tmpDir!!.path + FileUtils.getFileName(url))
                    if (file.exists()) {
                        try {
                            Log.e("zy", "file=" + file.path)
                            return WebResourceResponse(mimeType, "utf-8", FileInputStream(file))
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }

                    } else {
                        Thread(Runnable { FileUtils.downLoadFile(this@WebActivity, url) }).start()
                    }
                }
                return super.shouldInterceptRequest(view, url)
            }

            // This runs after every finished page, so the splash swap and the getSession call
            // repeat on each navigation.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                Log.e("zy", "-onPageFinished")
                image.visibility = View.GONE
                webView.visibility = View.VISIBLE
                MainManage.getInstance().getSession()
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                this@WebActivity.showCustomView(view, callback)
            }

            override fun onHideCustomView() {
                this@WebActivity.hideCustomView()
            }
        }
        var mUrl: String? = SPUtils.getInstance().getString("zipPath")
        if (TextUtils.isEmpty(mUrl) || !checkHtmlFile(mUrl)) {
            mUrl = intent.getStringExtra("url")
        }
        Log.e("zy", "urlPath=$mUrl")
        webView.loadUrl(mUrl!!)
    }

    @JavascriptInterface
    fun clearWebViewCache(msg: Any) {
        // Bridge methods run on a non-UI thread, so the cache clear is posted to the UI thread;
        // passing true also removes disk-cached files.
        runOnUiThread { webView.clearCache(true) }
    }

    private fun mockClick() {
        Log.e("zy", "mockClick")
        val strings = LinkedList<String>()
        val outMetrics = DisplayMetrics()
        this@WebActivity.windowManager.defaultDisplay.getRealMetrics(outMetrics)
        strings.add("input")
        strings.add("tap")
        strings.add("" + (outMetrics.widthPixels - 10))
        strings.add("" + (outMetrics.heightPixels - 10))
        val builder = ProcessBuilder(strings)
        try {
            builder.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private fun checkHtmlFile(path: String?): Boolean {
        if (path != null && path.startsWith("file://")) {
            val pathStr = path.substring(7)
            val file = File(pathStr)
            return file.exists()
        }
        return false
    }

    /**
     * When the first permission is missing, all four are requested together with request code 1,
     * and the answer arrives in onRequestPermissionsResult.
     */
    private fun checkPermission() {
        val list = arrayOf("com.device.permission.THIRDAPP", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.SEND_SMS")
        val permission1 = ContextCompat.checkSelfPermission(this@WebActivity, list[0])
        if (permission1 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this@WebActivity, list, 1)
        } else if (ContextCompat.checkSelfPermission(this@WebActivity, list[0]) == PackageManager.PERMISSION_GRANTED) {
            isGranted = true
        } else {
            ActivityCompat.requestPermissions(this@WebActivity, list, 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // isGranted becomes true only when there are at least three results and the first three
        // are granted; the fourth result is not consulted.
        if (requestCode == 1) this.isGranted = grantResults.size > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The receiver and Aria are detached before the WebView is destroyed, so no broadcast or
     * download callback touches it afterwards.
     */
    override fun onDestroy() {
        unregisterReceiver(this.receiver)
        Aria.download(this).unRegister()
        webView.destroy()
        super.onDestroy()
    }

    /**
     * Back is always consumed here. With history, it goes back only when the current URL is not
     * one of the pages listed in isMainPage; on those pages, such as one ending in "finance", the
     * activity is finished through AppManager.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        Log.e("zy", "onKeyDown-keyCode=$keyCode")
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCustomView != null) return true //全屏视频由 onKeyUp 退出全屏
            if (webView.canGoBack() && isMainPage) {
                Log.e("zy", "goBack->")
                webView.goBack()
            } else {
                AppManager.getAppManager()!!.finishActivity(this)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * This is true when the current URL ends with none of the listed suffixes and is not exactly
     * "#/". Example: ".../#/lifeIndex" gives false.
     */
    private val isMainPage: Boolean
        get() {
            val url = webView.url
            Log.e("zy", "url=$url")
            return !(url!!.endsWith("finance")
                    || url.endsWith("lifeIndex")
                    || url.endsWith("InteractAll")
                    || url.endsWith("officeAll")
                    || url.endsWith("welcomePage")
                    || "#/" == url)
        }

    override fun onTaskPre(task: DownloadTask?) {

    }

    override fun onTaskResume(task: DownloadTask?) {

    }

    override fun onTaskStart(task: DownloadTask?) {

    }

    override fun onTaskStop(task: DownloadTask?) {

    }

    override fun onTaskCancel(task: DownloadTask?) {

    }

    override fun onTaskFail(task: DownloadTask?, e: Exception?) {

    }

    /**
     * The bundle is accepted only if its MD5 equals fileMd5; on a mismatch, a toast is shown and
     * nothing is unpacked. Otherwise the zip goes into the "zip" directory, and the found
     * index.html is saved as zipPath, so the next initWebView starts from it, and loaded now. Only
     * an IOException is caught. taskComplete repeats these steps, so a change must be made in
     * both.
     */
    override fun onTaskComplete(task: DownloadTask?) {
        val filePath = task!!.filePath
        Log.e("zy", "下载完成1=$filePath")
        val outFile = File(filePath)
        val calMd5 = FileUtils.getFileMD5(outFile)
        if(fileMd5 != calMd5) {
            Toast.makeText(this, "文件下载失败", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            var indexFile: File? = null
            val outDir = getExternalFilesDir("zip")
            val files = ZipUtils.unzipFile(outFile, outDir)
            // The first entry whose name contains "index.html" wins, so "old_index.html" would
            // match if it is listed first.
            for (index in files!!) {
                val fileName = index.name
                if (fileName.contains("index.html")) {
                    indexFile = index
                    break
                }
            }
            val newPath = "file://" + indexFile!!.path
            Log.e("zy", "解压完成=$newPath")
            SPUtils.getInstance().put("zipPath", newPath)
            webView.loadUrl(newPath)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onTaskRunning(task: DownloadTask?) {
        val p = task!!.percent//任务进度百分比
        val speed = task.speed
        Log.e("zy", "p--1->$p----speed=$speed")
    }

    override fun onNoSupportBreakPoint(task: DownloadTask?) {

    }

    override fun onWait(task: DownloadTask?) {

    }

    override fun onPre(task: DownloadTask?) {

    }

    /**
     * This expects JSON such as {"url":"...","md5":"..."}; empty input or a missing key returns
     * silently, and malformed JSON is caught. The file is saved in the "h5" directory under a name
     * taken from the URL, and the result arrives later through the completion callbacks.
     */
    @JavascriptInterface
    fun downloadFile(msg: Any) {
        Log.e("zy", msg.toString())
        if (TextUtils.isEmpty(msg.toString())) return
        try {
            val jsonObject = JSONObject(msg.toString())
            if (!jsonObject.has("url") || !jsonObject.has("md5")) return
            val url = jsonObject.getString("url")
            fileMd5 = jsonObject.getString("md5")
            val name = FileUtils.getFileName(url)
            Aria.download(this)
                    .load(url)
                    .setFilePath(getExternalFilesDir("h5")!!.path + "/" + name, true)
                    .create()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * This is the annotation-driven progress callback that Aria finds after register().
     */
    @Download.onTaskRunning
    fun running(task: DownloadTask) {
        val p = task.percent//任务进度百分比
        val speed = task.speed
        Log.e("zy", "p--->$p----speed=$speed")
    }

    /**
     * This is the annotation-driven counterpart of onTaskComplete, with the same MD5 check, unzip,
     * save and load sequence.
     */
    @Download.onTaskComplete
    fun taskComplete(task: DownloadTask) {
        //在这里处理任务完成的状态
        val filePath = task.filePath
        Log.e("zy", "下载完成=$filePath")
        val outFile = File(filePath)
        val calMd5 = FileUtils.getFileMD5(outFile)
        if(fileMd5 != calMd5) {
            Toast.makeText(this, "文件下载失败", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            var indexFile: File? = null
            val outDir = getExternalFilesDir("zip")
            val files = ZipUtils.unzipFile(outFile, outDir)
            for (index in files!!) {
                val fileName = index.name
                if (fileName.contains("index.html")) {
                    indexFile = index
                    break
                }
            }
            val newPath = "file://" + indexFile!!.path
            Log.e("zy", "解压完成=$newPath")
            SPUtils.getInstance().put("zipPath", newPath)
            webView.loadUrl(newPath)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The message text is used as the package name of the app to launch.
     */
    @JavascriptInterface
    fun startThirdApp(msg: Any) {
        val packName = msg.toString()
        CommonUtils.startOtherApp(this, packName)
    }

    /**
     * The answer goes to page script through the handler as JSON {"deviceId","deviceName"}, where
     * deviceName joins manufacturer and model, e.g. "maker" and "m1" give "maker-m1".
     */
    @JavascriptInterface
    fun getDeviceInfo(data: Any?, handler: CompletionHandler<String>) {
        val sn = DeviceUtils.getDeviceId(this)
        val deviceName = Build.MANUFACTURER + "-" + Build.MODEL
        Log.e("zy", "deviceId-->$sn")
        Log.e("zy", "deviceName-->$deviceName")
        val jsonObject = JSONObject()
        try {
            jsonObject.put("deviceId", sn)
            jsonObject.put("deviceName", deviceName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.e("zy", "deviceInfo-->$jsonObject")
        handler.complete(jsonObject.toString())
    }

    /**
     * A black overlay for fullscreen video; returning true from onTouchEvent consumes touches the
     * video view leaves unhandled, so they never reach the WebView underneath.
     */
    internal class FullscreenHolder(ctx: Context) : FrameLayout(ctx) {

        init {
            setBackgroundColor(ctx.resources.getColor(android.R.color.black))
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * Only one fullscreen view is allowed, so a second request is told at once that it was hidden.
     * The holder is added to the decor view with match-parent params, covering the whole window,
     * and the status bar is hidden.
     */
    private fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // if a view already exists then immediately terminate the new one
        if (mCustomView != null) {
            callback.onCustomViewHidden()
            return
        }
        val decor = window.decorView as FrameLayout
        flVideoContainer = FullscreenHolder(this)
        flVideoContainer!!.addView(view, COVER_SCREEN_PARAMS)
        decor.addView(flVideoContainer, COVER_SCREEN_PARAMS)
        mCustomView = view
        setStatusBarVisibility(false)
        mCustomViewCallback = callback
    }

    /**
     * Only the FLAG_FULLSCREEN bit changes: a value of 0 clears it and FLAG_FULLSCREEN sets it.
     */
    private fun setStatusBarVisibility(visible: Boolean) {
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Showing is undone in reverse: status bar, overlay, fields, and then the WebView's callback,
     * so the page can return to inline playback. Calling it when nothing is shown does nothing.
     */
    private fun hideCustomView() {
        if (mCustomView == null) {
            return
        }
        setStatusBarVisibility(true)
        val decor = window.decorView as FrameLayout
        decor.removeView(flVideoContainer)
        flVideoContainer = null
        mCustomView = null
        mCustomViewCallback!!.onCustomViewHidden()
        webView.visibility = View.VISIBLE
    }

    /**
     * This expects JSON {"fileName","fileData"} and writes fileData as text into
     * tmp_json_data/fileName. A missing key raises a JSONException, which is caught. The writer is
     * closed in finally, and that also runs on the early return, when out is still null.
     */
    @JavascriptInterface
    fun savePostData(postData: Any) {
        var out: BufferedWriter? = null
        try {
            val jsonObject = JSONObject(postData.toString())
            val fileName = jsonObject.getString("fileName")
            val fileData = jsonObject.getString("fileData")
            val tmpPath = getExternalFilesDir("tmp_json_data")!!.path
            val tmpDir = File(tmpPath)
            if (!tmpDir.exists()) tmpDir.mkdir()
            val file = File(tmpPath, fileName)
            // A name such as "../x.json" resolves outside tmpDir and is rejected before any file
            // is opened.
            if (!isInsideDir(tmpDir, file)) return

            // FileOutputStream truncates an existing file, so a repeated fileName replaces its
            // earlier contents.
            val fileOutputStream = FileOutputStream(file)
            out = BufferedWriter(OutputStreamWriter(fileOutputStream))
            out.write(fileData)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Canonical paths resolve ".." and symlinks, and the trailing separator stops sibling prefixes
     * from matching: for dir "/a/tmp", the file "/a/tmp2/x" fails because it does not start with
     * "/a/tmp/". The directory itself also fails.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        val base = dir.canonicalPath + File.separator
        return file.canonicalPath.startsWith(base)
    }

    /**
     * 返回键(keycode=4)逻辑
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Every back release is consumed. Navigation happens in onKeyDown, so here the only action
        // is closing fullscreen video.
        var ret = false
        Log.e("zy", "onKeyUp-keyCode=$keyCode")
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = if (mCustomView != null) {
                hideCustomView()
                true
            } else if (webView.canGoBack()) {
                true
            } else {
                true
            }
        } else {
            ret = super.onKeyUp(keyCode, event)
        }
        return ret
    }

    /**
     * 沉浸式的实现
     * Activity转换成透明半透明的实现
     */
    private fun translucentActivity(activity: Activity) {
        try {
            activity.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            activity.window.decorView.background = null
            val method = Activity::class.java.getDeclaredMethod("getActivityOptions")
            method.isAccessible = true
            val options: Any? = method.invoke(activity)
            val classes = Activity::class.java.declaredClasses
            var converClass: Class<*>? = null
            for (aClass in classes) {
                val name = aClass.simpleName
                if (name.contains("TranslucentConversionListener")) {
                    converClass = aClass
                }
            }
            val convertToTranslucentActivity = Activity::class.java.getDeclaredMethod("convertToTranslucent", converClass, ActivityOptions::class.java)
            convertToTranslucentActivity.isAccessible = true
            convertToTranslucentActivity.invoke(activity, null, options)
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Being inner gives it access to completionHandler and serviceIntent; each is acted on only
     * when non-null.
     */
    inner class MyReceiver: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            Log.e("zy", "收到了广播")
            completionHandler?.complete("close")
            serviceIntent?.let { stopService(it) }
        }
    }

    companion object {

        private const val liveCount = 1
        private const val liveTime = 8

        /**
         * One shared instance is used for both addView calls in showCustomView, so the video fills
         * the holder and the holder fills the window.
         */
        private val COVER_SCREEN_PARAMS = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
