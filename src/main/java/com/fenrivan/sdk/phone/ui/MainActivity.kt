/*
 * Hosts a hybrid web shell. After a runtime permission request it configures a DWebView and
 * registers this activity, the configured plugins and a common plugin as JavaScript bridge
 * objects. It then loads the configured URL while a splash image stays up until the first page
 * finishes. Requests from the page are intercepted so local replacements or files under the
 * external "tmp_files" directory can be served instead of the network. Bridge calls can download,
 * check by MD5, unzip and load an HTML bundle, or return a photo or gallery image as Base64
 * through a stored handler. Fullscreen video is shown in a black overlay on the decor view, and
 * the back key is handled jointly by onKeyDown and onKeyUp.
 */
package com.fenrivan.sdk.phone.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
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
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.arialyy.annotations.Download
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadTaskListener
import com.arialyy.aria.core.task.DownloadTask
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.fenrivan.sdk.base.CompletionHandler
import com.fenrivan.sdk.base.common.Common
import com.fenrivan.sdk.base.utils.BitmapUtils
import com.fenrivan.sdk.base.utils.FileUtils
import com.fenrivan.sdk.base.utils.HttpUtils
import com.fenrivan.sdk.base.utils.SPUtils
import com.fenrivan.sdk.base.utils.ZipUtils
import com.fenrivan.sdk.phone.MainManage
import com.fenrivan.sdk.phone.PhoneBank
import com.fenrivan.sdk.phone.PhoneBankManage
import com.fenrivan.sdk.phone.R
import com.fenrivan.sdk.phone.common.Config
import com.fenrivan.sdk.phone.common.TitleConfig
import com.fenrivan.sdk.phone.plugin.CommonPlugin
import com.fenrivan.sdk.phone.utils.BitmapUtil
import com.fenrivan.sdk.phone.utils.DataHelper
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions

import extension.visibleOrGone

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.reflect.Method

import org.json.JSONException
import org.json.JSONObject

open class MainActivity : BaseActivity(), DownloadTaskListener {

    companion object {

        /**
         * Shared match-parent parameters, used both for the video view inside the fullscreen
         * holder and for the holder inside the decor view, so the overlay covers the whole window.
         */
        private val COVER_SCREEN_PARAMS = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        private const val liveCount = 1
        private const val liveTime = 8
    }

    /**
     * Expected digest from the latest downloadFile call; completion compares the finished file
     * against it, so a newer request replaces the value checked for any download still running.
     */
    private var fileMd5 = ""

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * finishes the activity.
     */
    private var mExitTime: Long = 0

    private lateinit var webView: DWebView
    /**
     * Non-null exactly while fullscreen video is showing; both key handlers check it before
     * touching web history.
     */
    private var mCustomView: View? = null
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * First bound to the layout container, then replaced by a new FullscreenHolder in
     * showCustomView and cleared to null in hideCustomView.
     */
    private var flVideoContainer: FrameLayout? = null
    /**
     * True only when the permission callback reports that every requested permission was granted.
     */
    private var isGranted = false
    private lateinit var image: ImageView
    private var serviceIntent: Intent? = null
    private var completionHandler: CompletionHandler<String>? = null
    /**
     * Created in initData and consulted by the request interceptor for local resource
     * replacements.
     */
    private var mDataHelper: DataHelper? = null
    /**
     * Each handler is kept until onActivityResult answers the matching request code; a second call
     * before that replaces the earlier handler.
     */
    private var takePhotoHandler: CompletionHandler<String>? = null
    private var galleryHandler: CompletionHandler<String>? = null
    /**
     * Target file the camera writes into; onActivityResult reads it back for request code 200.
     */
    private var imageFile: File? = null

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Both flags are set before super.onCreate so they are in place before the base class's
     * creation logic runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setShowStatusBar(Config.get().getShowStatusBar())
        setAllowScreenRoate(true)
        super.onCreate(savedInstanceState)
    }


    @SuppressLint("PrivateApi")
    private fun translucentActivity(activity: Activity) {
        // Clears the window background, then reflectively calls the hidden
        // Activity.convertToTranslucent with a null listener and the options read from the hidden
        // getActivityOptions. The listener type is found by scanning Activity's inner classes for
        // a simple name containing "TranslucentConversionListener". Any Throwable, including a
        // missing method or class, is caught and printed, leaving only the background change.
        try {
            activity.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            activity.window.decorView.background = null
            val optionsMethod: Method =
                Activity::class.java.getDeclaredMethod("getActivityOptions")
            optionsMethod.isAccessible = true
            val options: Any? = optionsMethod.invoke(activity)
            //通过反射获取hide方法并使用
            var translucentConversionListenerClazz: Class<*>? = null

            //反射获取内部类类型
            for (clazz in Activity::class.java.declaredClasses) {
                if (clazz.simpleName.contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz
                }
            }
            val method: Method = Activity::class.java.getDeclaredMethod(
                "convertToTranslucent",
                translucentConversionListenerClazz, ActivityOptions::class.java
            )
            method.isAccessible = true
            method.invoke(activity, null, options)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Reads the Config and TitleConfig singletons once; later changes to them reach the bar only
     * if this is called again.
     */
    fun setShowTitle() {
        val llTitle: LinearLayout = findViewById(R.id.ll_title_bar)
        llTitle.visibleOrGone(Config.get().getShowTitleBar())
        llTitle.setBackgroundColor(TitleConfig.get().getTitleBgColor())
        val tvContent: TextView = findViewById(R.id.tv_content)
        tvContent.text = TitleConfig.get().getTitleContent()
        tvContent.setTextColor(TitleConfig.get().getTitleTextColor())
        val tvLeft: TextView = findViewById(R.id.tv_left)
        tvLeft.visibleOrGone(TitleConfig.get().getShowLeft())
        val tvRight: TextView = findViewById(R.id.tv_right)
        tvRight.visibleOrGone(TitleConfig.get().getShowRight())
        tvRight.text = TitleConfig.get().getRightText()
        tvRight.setTextColor(TitleConfig.get().getRightTextColor())

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        image = findViewById(R.id.image)
        webView = findViewById(R.id.webview)
        flVideoContainer = findViewById(R.id.flVideoContainer)
        Log.e("zy-Webview-ua", webView.settings.userAgentString)
        setShowTitle()
    }

    /**
     * The permission request comes first because its callbacks are what call initWebView and load
     * the page.
     */
    override fun initData() {
        checkPermission()
        mDataHelper = DataHelper()
        MainManage.getInstance().init(this)
        // The splash drawable is also the error fallback, so the image view always shows something
        // until onPageFinished hides it.
        val builder = Glide.with(this@MainActivity).load(R.drawable.splash1).apply(
            RequestOptions()
                .error(R.drawable.splash1)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        )
        builder.into(image)
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        webView.setBackgroundResource(android.R.color.transparent)
        webView.disableJavascriptDialogBlock(false)
        webView.settings.javaScriptEnabled = true
        // Registers this activity with an empty namespace, which exposes its @JavascriptInterface
        // methods such as downloadFile and takePhoto to page script.
        webView.addJavascriptObject(this, "")//共有方法
        addWebViewPlugin()
        webView.addJavascriptObject(CommonPlugin(this), "common")
        // With no WebView HTTP cache and app cache off, every resource goes through
        // shouldInterceptRequest and the network, never a stale cached copy.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.setAppCacheEnabled(false)
        webView.settings.setSupportZoom(false)
        webView.settings.useWideViewPort = true //将图片调整到适合WebView的大小
        webView.settings.allowUniversalAccessFromFileURLs = false //本地页面不能读取其它文件和网站
        webView.settings.javaScriptCanOpenWindowsAutomatically = true  //支持通过JS打开新窗口
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                Log.e("zy", url)
                // Returning the default result keeps navigation inside this WebView; the override
                // only logs.
                return super.shouldOverrideUrlLoading(view, url)
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                Log.e("zy", "onReceivedError->${error.description}-${error.errorCode}")
                super.onReceivedError(view, request, error)
            }

            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {

                Log.e("zy", "url-->$url")
                //替换本地资源

                if (mDataHelper!!.hasLocalResource(url)) {
                    val response = mDataHelper!!.getReplacedWebResourceResponse(applicationContext, url)
                    if (response != null) {
                        return response
                    }
                }

                //判断系统缓存
                if (url.contains(".png") || url.contains(".jpg") || url.contains(".pdf")) {
                    val fileExtension = MimeTypeMap.getFileExtensionFromUrl(url)
                    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                    Log.e("zy", "url-->$url     mimeType=$mimeType")
                    // The cache path is the tmp_files directory path with
                    // FileUtils.getFileName(url) appended.
                    val file = File(getExternalFilesDir("tmp_files")!!.path + FileUtils.getFileName(url))
                    if (!file.exists()) {
                        if (url.startsWith("http")) {
                            // Uncached http images and PDFs are fetched synchronously on the
                            // WebView's request thread and streamed straight to the page; a null
                            // download falls back to the default load.
                            val downFile = HttpUtils.download(this@MainActivity, url) ?: return super.shouldInterceptRequest(view, url)
                            // "utf-8" is passed as the encoding even for binary content; the MIME
                            // type comes from the URL's extension and may be null for unknown
                            // ones.
                            return WebResourceResponse(mimeType, "utf-8", downFile.body!!.byteStream())
                        } else {
                            return super.shouldInterceptRequest(view, url)
                        }
                    } else {
                        try {
                            Log.e("zy", "file=" + file.path)
                            return WebResourceResponse(mimeType, "utf-8", FileInputStream(file))
                        } catch (e: FileNotFoundException) {
                            // If the cached file cannot be opened, control falls through to the
                            // MP4 check and then the default load.
                            e.printStackTrace()
                        }
                    }
                }

                //判断系统缓存
                if (url.contains(".mp4")) {
                    val fileExtension = MimeTypeMap.getFileExtensionFromUrl(url)
                    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                    Log.e("zy", "url-->$url     mimeType=$mimeType")
                    val file = File(getExternalFilesDir("tmp_files")!!.path + FileUtils.getFileName(url))
                    if (file.exists()) {
                        try {
                            Log.e("zy", "file=" + file.path)
                            return WebResourceResponse(mimeType, "utf-8", FileInputStream(file))
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    } else {
                        // Uncached videos are fetched by FileUtils.downLoadFile on a separate
                        // thread, while the current request falls through to the normal network
                        // load.
                        Thread(Runnable {
                            FileUtils.downLoadFile(this@MainActivity, url)
                        }).start()
                    }
                }

                return super.shouldInterceptRequest(view, url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                Log.e("zy", "-onPageFinished")
                image.visibility = View.GONE
                webView.visibility = View.VISIBLE
                //更新应用
                updateApp()
            }
        })
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                showCustomView(view, callback)

            }

            override fun onHideCustomView() {
                hideCustomView()
            }
        })

        // TextUtils.isEmpty covers both null and "", so either case falls back to the page URL,
        // which must then be non-null for the !! below.
        var urlPath = PhoneBankManage.getWebUrl()
        if (TextUtils.isEmpty(urlPath)) {
            urlPath = PhoneBankManage.getPageUrl()
        }
        Log.e("zy", "urlPath=$urlPath")
        webView.loadUrl(urlPath!!)
    }

    /**
     * Runs only when default update is enabled in Config; it packs the APK URL, version text and
     * force flag into JSON and hands it to a fresh CommonPlugin on the UI thread.
     */
    private fun updateApp() {
        if (Config.get().getDefaultUpdateApp()) {
            val obj = JSONObject()
            obj.put("apk", PhoneBankManage.getNativeAppUrl(this))
            obj.put("content", PhoneBankManage.getVersionDesc())
            obj.put("force", PhoneBankManage.getForceUpd())
            runOnUiThread { CommonPlugin(this).updateNativeApp(obj) }
        }
    }

    /**
     * webview h5 插件
     */
    private fun addWebViewPlugin() {
        val pluginMap = PhoneBank.get().pluginMap
        if (pluginMap.isNotEmpty()) {
            // Each map entry pairs a plugin object, the key, with its bridge namespace, the value.
            for ((plugin, pluginName) in pluginMap) {
                webView.addJavascriptObject(plugin, pluginName)
            }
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

    private fun checkPermission() {
        XXPermissions.with(this)
            .permission(
                Manifest.permission.CAMERA,
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .request(object : OnPermission {

                // Loads the page only when isAll is true; a partial grant only records false in
                // isGranted.
                override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                    Log.e("zy", "hasPermission=$isAll")
                    isGranted = isAll
                    if (isAll) initWebView()
                }

                //有权限被拒绝时也加载页面
                override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                    Log.e("zy", "noPermission=$quick")
                    // noPermission loads the page whatever was denied, so the app still runs
                    // without these permissions.
                    initWebView()
                }
            })
    }

    override fun onDestroy() {
        // webView is lateinit and assigned in initView, which must run before the activity is
        // destroyed.
        webView.destroy()
        super.onDestroy()
    }


    //复写onKeyDown，当WebView可以后退时执行后退操作。
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        Log.e("zy", "onKeyDown-keyCode=$keyCode")

        // The back key is always consumed. With video fullscreen it waits for onKeyUp; otherwise
        // it goes back in history or uses the double-press exit. For example, a press at 10000 ms
        // shows the toast, and a press at 11500 ms (1500 ≤ 2000) finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCustomView != null) return true //全屏视频由 onKeyUp 退出全屏
            // History is walked only off the listed top-level routes; on a URL ending in
            // "finance", isMainPage is false, so back goes to the exit path even if history
            // exists.
            if (webView.canGoBack() && isMainPage()) {
                Log.e("zy", "goBack->")
                webView.goBack() //goBack()表示返回WebView的上一页面
            } else {
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    Toast.makeText(this, "再按一次退出APP", Toast.LENGTH_SHORT).show()
                    mExitTime = System.currentTimeMillis()
                } else {
                    finish()
                }
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Returns true when the current URL is not one of the listed top-level routes; "#/" must equal
     * the whole URL, while the others are suffix matches. The !! assumes a page has already
     * loaded.
     */
    private fun isMainPage(): Boolean {
        val url = webView.url
        Log.e("zy", "url=$url")
        return !(url!!.endsWith("finance") || url.endsWith("lifeIndex") || url.endsWith("InteractAll")
                || url.endsWith("officeAll") || url.endsWith("welcomePage") || url == "#/")
    }


    @JavascriptInterface
    fun downloadFile(msg: Any) {
        Log.e("zy", msg.toString())
        if (TextUtils.isEmpty(msg.toString())) {
            return
        }
        try {
            val obj = JSONObject(msg.toString())
            if (!obj.has("url") || !obj.has("md5")) {
                return
            }
            val url = obj.getString("url")
            fileMd5 = obj.getString("md5")
            val fileName = FileUtils.getFileName(url)
            // Saves into the external "h5" directory under the name FileUtils derives from the
            // URL; Aria then reports through the handlers below.
            Aria.download(this)
                .load(url)
                .setFilePath("${getExternalFilesDir("h5")!!.path}/$fileName", true).create()

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @Download.onTaskRunning
    fun running(task: DownloadTask) {
        val p = task.percent
        val speed = task.speed

        Log.e("zy", "p--->$p----speed=$speed")
    }

    @Download.onTaskComplete
    fun taskComplete(task: DownloadTask) {
        val path = task.filePath
        Log.e("zy", "下载完成=$path")
        val file = File(path)
        val fileMd5Code = FileUtils.getFileMD5(file)
        if (fileMd5 != fileMd5Code) {
            Toast.makeText(this, "文件下载失败", Toast.LENGTH_SHORT).show()
            return
        }

        //解压文件
        try {
            val zipFiles = ZipUtils.unzipFile(file, getExternalFilesDir("zip"))
            var indexFile: File? = null

            for (e in zipFiles!!) {
                if (e.name.contains("index.html")) {
                    indexFile = e
                    break
                }
            }
            val newPath = "file://${indexFile!!.path}"
            Log.e("zy", "解压完成=$newPath")

            SPUtils.getInstance().put("zipPath", newPath)
            webView.loadUrl(newPath)

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Only one fullscreen view at a time: a second request is answered with onCustomViewHidden at
     * once and not shown.
     */
    private fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // if a view already exists then immediately terminate the new one
        if (mCustomView != null) {
            callback.onCustomViewHidden()
            return
        }
        // The decor view is cast to FrameLayout so the holder can be stacked over all content; the
        // callback is stored last for hideCustomView to release.
        val decor = window.decorView as FrameLayout
        flVideoContainer = FullscreenHolder(this)
        flVideoContainer!!.addView(view, COVER_SCREEN_PARAMS)
        decor.addView(flVideoContainer, COVER_SCREEN_PARAMS)
        mCustomView = view
        setStatusBarVisibility(false)
        mCustomViewCallback = callback
    }

    /**
     * 隐藏视频全屏
     */
    private fun hideCustomView() {
        // Returns early when nothing is fullscreen, so a second call does nothing. Otherwise it
        // restores the status bar, detaches the holder and clears both fields before telling the
        // WebChromeClient the view is gone.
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
     * 全屏容器界面
     */
    class FullscreenHolder(ctx: Context) : FrameLayout(ctx) {
        /**
         * Consumes every touch so taps on the black backdrop never reach the web view beneath.
         */
        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }

        init {
            this.setBackgroundColor(ctx.resources.getColor(android.R.color.black))
        }

    }

    private fun setStatusBarVisibility(visible: Boolean) {
        // FLAG_FULLSCREEN is the mask, so visible clears the flag and hidden sets it, leaving
        // other window flags untouched.
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        Log.e("zy", "onKeyUp-keyCode=$keyCode")
        var ret = false
        // Back release is always consumed; with fullscreen video showing, this is where the video
        // leaves fullscreen, pairing with onKeyDown, which skips that case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCustomView != null) {
                hideCustomView()
            } else if (webView.canGoBack()) {
            }
            ret = true
        } else {
            ret = super.onKeyUp(keyCode, event)
        }
        return ret
    }

    /**
     * The waiting, start, stop, cancel and failure callbacks are empty, so a failed download
     * produces no message and leaves the current page in place.
     */
    override fun onWait(task: DownloadTask?) {

    }

    override fun onPre(task: DownloadTask?) {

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

    override fun onTaskComplete(task: DownloadTask?) {
        // Same verification, unzip and load steps as taskComplete, against the same shared
        // fileMd5.
        val path = task!!.filePath
        Log.e("zy", "下载完成1=$path")
        val file = File(path)
        val fileMd5Code = FileUtils.getFileMD5(file)
        if (fileMd5 != fileMd5Code) {
            Toast.makeText(this, "文件下载失败", Toast.LENGTH_SHORT).show()
            return
        }

        //解压文件
        try {
            val zipFiles = ZipUtils.unzipFile(file, getExternalFilesDir("zip"))
            var indexFile: File? = null

            for (e in zipFiles!!) {
                if (e.name.contains("index.html")) {
                    indexFile = e
                    break
                }
            }
            val newPath = "file://${indexFile!!.path}"
            Log.e("zy", "解压完成=$newPath")

            SPUtils.getInstance().put("zipPath", newPath)
            webView.loadUrl(newPath)

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onTaskRunning(task: DownloadTask?) {
        val p = task!!.percent
        val speed = task.speed
        Log.e("zy", "p--1->$p----speed=$speed")
    }

    override fun onNoSupportBreakPoint(task: DownloadTask?) {

    }

    /**
     * Bridge calls arrive off the UI thread, so the WebView call is posted with runOnUiThread; the
     * message argument is ignored.
     */
    @JavascriptInterface
    fun clearWebViewCache(msg: Any) {
        runOnUiThread { webView.clearCache(true) }

    }

    @JavascriptInterface
    fun takePhoto(msg: Any, handler: CompletionHandler<String>?) {
        takePhotoHandler = handler
        val intent = Intent()
        intent.action = "android.media.action.IMAGE_CAPTURE"
        imageFile = Common.createImageFile(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 申请临时访问权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val imgUri: Uri = FileProvider.getUriForFile(
                this,
                PhoneBankManage.getPackName() + ".fileProvider",
                imageFile!!
            )
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile))
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        startActivityForResult(intent, 200)
    }

    @JavascriptInterface
    fun gotoGallery(msg: Any, handler: CompletionHandler<String>?) {
        this.galleryHandler = handler
        // Request code 300 ties the picked image to the gallery branch of onActivityResult.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, 300)
    }

    /**
     * Both branches compress the image to a new path before Base64-encoding it for the stored
     * handler. Camera output is read from imageFile; a gallery pick is resolved from its content
     * Uri. Cancelled or unmatched results never complete a handler, so the page gets no reply.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 200 && resultCode == RESULT_OK) {
            val filePath = Common.getImagePath(imageFile!!.absolutePath)
            val utils = BitmapUtils(this)
            utils.getPath(imageFile!!.absolutePath, filePath) //压缩一下在进行操作
            if (takePhotoHandler != null) {
                takePhotoHandler!!.complete(BitmapUtil.fileToBase64(filePath))
            }
        } else if (requestCode == 300 && resultCode == RESULT_OK && data != null) {
            val filePath = Common.getPathByUri4kitkat(this, data.data!!)
            Log.e("zy", "filePath=$filePath")
            val compressedPath = Common.getImageFilePath(true)
            val utils = BitmapUtils(this)
            utils.getPath(filePath, compressedPath) //压缩一下在进行操作
            if (galleryHandler != null) {
                galleryHandler!!.complete(BitmapUtil.fileToBase64(compressedPath))
            }
        }
    }
}
