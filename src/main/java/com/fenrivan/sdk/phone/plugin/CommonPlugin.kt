/*
 * Exposes phone features to JavaScript running in a WebView: each @JavascriptInterface method
 * takes the page's msg argument, acts through the single Context given to the constructor, and
 * either returns a value directly or reports it through a CompletionHandler. The methods are
 * independent of each other and keep no state of their own; storage lives in SPUtils and in files
 * under the app's external files directory. Several methods cast msg to a String, JSONObject or
 * Boolean, and setScreenShot casts the context to Activity, so callers must pass those exact
 * types. updateApp and updateNativeApp build the same upgrade dialog through UpdateAppUtils; only
 * updateApp is reachable from the page.
 */
package com.fenrivan.sdk.phone.plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import com.fenrivan.sdk.base.CompletionHandler
import com.fenrivan.sdk.base.common.Constant
import com.fenrivan.sdk.base.utils.CommonUtils
import com.fenrivan.sdk.base.utils.DeviceUtils
import com.fenrivan.sdk.base.utils.DisplayUtil
import com.fenrivan.sdk.base.utils.SPUtils
import com.fenrivan.sdk.base.utils.StatusUtils
import com.fenrivan.sdk.base.utils.Utils
import com.fenrivan.sdk.phone.PhoneBankManage
import com.fenrivan.sdk.phone.R
import com.fenrivan.sdk.phone.common.AppManager
import com.fenrivan.sdk.phone.ui.WebActivity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import listener.Md5CheckResultListener
import listener.OnInitUiListener
import listener.UpdateDownloadListener
import model.UiConfig
import model.UpdateConfig
import org.json.JSONException
import org.json.JSONObject
import update.UpdateAppUtils

/**
 * @Description 常用功能模块
 */
class CommonPlugin(private var context: Context) {


    /**
     * 拨打电话
     */
    @JavascriptInterface
    fun callPhone(msg: Any) {
        // msg must be a String instance; any other type throws ClassCastException here before
        // Utils.callPhone runs.
        val phone = msg as String
        Utils.callPhone(phone, context)
    }

    /**
     * 获取设备信息
     * @return 获取设备ID：deviceId、获取设备型号：deviceName
     */
    @JavascriptInterface
    fun getDeviceInfo(msg: Any?, handler: CompletionHandler<String>) {
        // The handler always completes with a JSON string, for example
        // {"deviceId":"…","deviceName":"Google-Pixel 7"} when MANUFACTURER is "Google" and MODEL
        // is "Pixel 7".
        val deviceId = DeviceUtils.getDeviceId(context)
        val deviceName: String = Build.MANUFACTURER + "-" + Build.MODEL
        val jsonObj = JSONObject()
        try {
            jsonObj.put("deviceId", deviceId)
            jsonObj.put("deviceName", deviceName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        handler.complete(jsonObj.toString())
    }

    /**
     * 获取移动bridge的sdk版本号
     */
    @JavascriptInterface
    fun getSDKVersion(msg: Any, handler: CompletionHandler<String>) {
        //SDK的版本号
        handler.complete("1.0.1")
    }

    /**
     * 保存简单数据
     */
    @JavascriptInterface
    fun setData(msg: Any) {
        // msg is parsed as JSON text, and getString throws an uncaught JSONException if "key" or
        // "value" is absent; {"key":"token","value":"abc"} stores "abc" so that a later
        // getData("token") returns it.
        val jsonObject = JSONObject(msg.toString())
        val key = jsonObject.getString("key")
        val value = jsonObject.getString("value")
        SPUtils.getInstance().put(key, value)
    }

    /**
     * 获取简单数据
     */
    @JavascriptInterface
    fun getData(msg: Any): String? {
        // Returns synchronously to the page, using msg's string form as the preference key written
        // by setData.
        return SPUtils.getInstance().getString(msg.toString())
    }

    /**
     * 发送短信
     */
    @JavascriptInterface
    fun sendSms(msg: Any) {
        // Unlike setData, msg must already be a JSONObject instance. A missing key, or a
        // non-String value (its ClassCastException is caught below), leaves that field as "", so
        // the composer may open with no recipient or an empty body.
        val jsonObject = msg as JSONObject
        var content = ""
        var phone = ""
        try {
            if (jsonObject.has("content")) {
                content = jsonObject.get("content") as String
            }
            if (jsonObject.has("phone")) {
                phone = jsonObject.get("phone") as String
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // ACTION_SENDTO with an smsto: URI plus the sms_body extra opens a messaging app with the
        // recipient and text prefilled; the user still sends the message.
        val toSmsUri = Uri.parse("smsto:$phone")
        val intent =
            Intent(Intent.ACTION_SENDTO, toSmsUri)
        intent.putExtra("sms_body", content)
        context.startActivity(intent)
    }

    /**
     * 打开新页面
     */
    @JavascriptInterface
    fun pushWindow(msg: Any) {
        // The string form of msg becomes the "url" extra of a new WebActivity, so each call stacks
        // another page.
        val url = msg.toString()
        val intent = Intent(context, WebActivity::class.java)
        intent.putExtra("url", url)
        context.startActivity(intent)
    }

    /**
     * 关闭当前窗口
     */
    @JavascriptInterface
    fun closeCurrentWindow(msg: Any) {
        // The !! throws NullPointerException if getAppManager returns null; msg is ignored.
        AppManager.getAppManager()!!.finishActivity()
    }

    /**
     * 获得系统状态栏高度
     */
    @JavascriptInterface
    fun getStatusBarHeight(msg: Any?): String {
        // Converts the status bar height from pixels to dp to match the page's units; for example,
        // 72 px at density 3.0 is returned as "24".
        val height: Int =
            DisplayUtil.px2dip(context, StatusUtils.getStatusBarHeight(context))
        return height.toString()
    }

    /**
     * 获取系统的粘贴版内容 通过Callback返回复制的内容
     */
    @JavascriptInterface
    fun getClipData(msg: Any?, handler: CompletionHandler<String>) {
        handler.complete(Utils.getClipData(context))
    }

    /**
     * 清空粘贴板内容
     */
    @JavascriptInterface
    fun clearClipData(msg: Any?) {
        Utils.clearClipData(context)
    }

    /**
     * 打开微信小程序
     */
    @JavascriptInterface
    fun openWeChatProgram(msg: Any) {
        // msg must be a JSONObject; each absent key keeps the default shown. Only JSONException is
        // caught, so a non-String value throws ClassCastException out of this method.
        val jsonObject = msg as JSONObject
        var userName = "YOUR_MINI_PROGRAM_USERNAME"
        var path = "/pages/login/login"
        var appId = "YOUR_WECHAT_APP_ID"
        try {
            if (jsonObject.has("userName")) {
                userName = jsonObject.get("userName") as String
            }
            if (jsonObject.has("path")) {
                path = jsonObject.get("path") as String
            }
            if (jsonObject.has("appId")) {
                appId = jsonObject.get("appId") as String
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The API object is created for the chosen appId, then the request opens the release build
        // of the mini program named by userName at path.
        val api = WXAPIFactory.createWXAPI(
            context,
            appId
        )
        val req = WXLaunchMiniProgram.Req()
        req.userName = userName
        req.path = path
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        api.sendReq(req)
    }

    /**
     * 是否允许截屏 true：允许用户截屏 false: 禁止用户截屏
     */
    @JavascriptInterface
    fun setScreenShot(msg: Any) {
        // msg must be a Boolean: true clears FLAG_SECURE, which allows screenshots, and false sets
        // it. The window change is posted to the UI thread because JavaScript interface calls
        // arrive on a WebView background thread, and the context must be an Activity.
        val flag = msg as Boolean
        if (flag) {
            (context as Activity).runOnUiThread {
                (context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        } else {
            (context as Activity).runOnUiThread {
                (context as Activity).window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }

    /**
     * 启动第三方 App (根据包名启动)
     */
    @JavascriptInterface
    fun startThirdApp(msg: Any) {
        val packName = msg.toString()
        CommonUtils.startOtherApp(context, packName)
    }

    /**
     * 保存文件数据：json格式
     */
    @JavascriptInterface
    fun savePostData(msg: Any) {
        // Declared outside the try so that the finally block can close it on every path.
        var bufferedWriter: BufferedWriter? = null
        try {
            val jsonObject = JSONObject(msg.toString())
            val fileName = jsonObject.getString("fileName") //文件名
            val fileData = jsonObject.getString("fileData") //文件内容

            //创建保存文件
            val externalDir = context.getExternalFilesDir("tmp_json_data")
            // getExternalFilesDir returns null when external storage is unavailable; the resulting
            // NullPointerException is not among the caught exceptions.
            val parentPath = externalDir!!.path //获取父级路径
            val parentFile = File(parentPath)
            if (!parentFile.exists()) { //如果父级路径不存在
                parentFile.mkdir() //先创建父级路径
            }
            //创建json文件,保存数据
            val file = File(parentPath, fileName)
            // Resolves fileName against the directory and writes nothing if it lands outside:
            // "a.json" passes, while "../a.json" or an absolute path fails. The appended separator
            // also rejects a sibling such as tmp_json_data2.
            if (!file.canonicalPath.startsWith(parentFile.canonicalPath + File.separator)) return //只写在该目录内
            // FileOutputStream truncates an existing file of the same name, so saving twice keeps
            // only the latest fileData.
            val fileOutStream = FileOutputStream(file)
            bufferedWriter = BufferedWriter(
                OutputStreamWriter(
                    fileOutStream
                )
            )
            bufferedWriter.write(fileData)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                // Closing the BufferedWriter flushes the buffered text and closes the underlying
                // stream; if the writer was never created, nothing is closed.
                bufferedWriter?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 升级App
     * {"apk":"apk下载地址","content":"升级内容","force":false}
     */
    @JavascriptInterface
    fun updateApp(msg: Any) {
        // An empty msg or a missing "apk" key silently ends the call without showing a dialog.
        if (TextUtils.isEmpty(msg.toString())) {
            return
        }
        try {
            val json = JSONObject(msg.toString())
            if (!json.has("apk")) {
                return
            }
            var updateTitle = "发现新版本"
            var apkUrl = ""
            var updateContent = ""
            var force = false
            // Always true here, because a missing "apk" key already returned above.
            if (json.has("apk")) {
                apkUrl = json.getString("apk")
            }
            if (json.has("content")) {
                updateContent = json.getString("content") //升级内容
            }
            if (json.has("force")) {
                // getBoolean also accepts the strings "true" and "false"; any other value throws a
                // JSONException, which is caught at the end.
                force = json.getBoolean("force") // 是否强制更新
            }
            if (apkUrl.isEmpty()) {
                apkUrl = PhoneBankManage.getNativeAppUrl(context)
            } else if (!apkUrl.startsWith(Constant.serverUrl + "/")) {
                return //页面给的 apk 只能来自管理服务器
            }
            // These options go to the update library: check for Wi-Fi, skip MD5 verification,
            // apply the force flag, and use the logo as the notification icon.
            val updateConfig = UpdateConfig()
            updateConfig.checkWifi = true
            updateConfig.needCheckMd5 = false
            updateConfig.force = force
            updateConfig.notifyImgRes = R.drawable.logo

            //设置自定义弹窗ui
            val uiConfig = UiConfig()
            // Selecting the CUSTOM ui type makes the dialog use the customLayoutId layout.
            uiConfig.uiType = "CUSTOM"
            uiConfig.customLayoutId = R.layout.view_update_dialog_custom
            // Configures the UpdateAppUtils singleton through chained setters; update() at the end
            // starts the process with everything set before it.
            UpdateAppUtils
                .getInstance()
                .apkUrl(apkUrl)
                .updateTitle(updateTitle)
                .updateContent(updateContent)
                .uiConfig(uiConfig)
                .updateConfig(updateConfig)
                .setMd5CheckResultListener(object : Md5CheckResultListener {
                    override fun onResult(result: Boolean) {
                        //这里需要自行比对下md5,根据结果
                    }
                })
                .setUpdateDownloadListener(object : UpdateDownloadListener {
                    override fun onStart() {
                        //下载开始
                    }

                    override fun onDownload(progress: Int) {
                        //下载进度
                    }

                    override fun onFinish() {
                        //下载完成
                    }

                    override fun onError(e: Throwable) {
                        //下载出错
                    }
                })
                .setOnInitUiListener(object : OnInitUiListener {
                    override fun onInitUpdateUi(
                        view: View?,
                        updateConfig: UpdateConfig,
                        uiConfig: UiConfig
                    ) {
                    }
                })
                .update()
        } catch (e: JSONException) {
            // Only JSON parsing and type errors are caught; they are printed and no dialog
            // appears.
            e.printStackTrace()
        }
    }



    // 升级App
    public fun updateNativeApp(json: JSONObject) {
        // Lacks the JavaScript annotation and takes an already parsed JSONObject, so it serves
        // native callers. A missing "apk" key returns without doing anything, and an empty value
        // falls back to PhoneBankManage.getNativeAppUrl.
        try {
            if (!json.has("apk")) {
                return
            }
            var updateTitle = "发现新版本"
            var apkUrl = ""
            var updateContent = ""
            var force = false
            if (json.has("apk")) {
                apkUrl = json.getString("apk")
            }
            if (json.has("content")) {
                updateContent = json.getString("content") //升级内容
            }
            if (json.has("force")) {
                force = json.getBoolean("force") // 是否强制更新
            }
            if (apkUrl.isEmpty()) {
                apkUrl = PhoneBankManage.getNativeAppUrl(context)
            }
            // Uses the same update options and custom dialog layout as updateApp, so both paths
            // show an identical prompt.
            val updateConfig = UpdateConfig()
            updateConfig.checkWifi = true
            updateConfig.needCheckMd5 = false
            updateConfig.force = force
            updateConfig.notifyImgRes = R.drawable.logo

            //设置自定义弹窗ui
            val uiConfig = UiConfig()
            uiConfig.uiType = "CUSTOM"
            uiConfig.customLayoutId = R.layout.view_update_dialog_custom
            UpdateAppUtils
                .getInstance()
                .apkUrl(apkUrl)
                .updateTitle(updateTitle)
                .updateContent(updateContent)
                .uiConfig(uiConfig)
                .updateConfig(updateConfig)
                .setMd5CheckResultListener(object : Md5CheckResultListener {
                    override fun onResult(result: Boolean) {
                        //这里需要自行比对下md5,根据结果
                    }
                })
                .setUpdateDownloadListener(object : UpdateDownloadListener {
                    override fun onStart() {
                        //下载开始
                    }

                    override fun onDownload(progress: Int) {
                        //下载进度
                    }

                    override fun onFinish() {
                        //下载完成
                    }

                    override fun onError(e: Throwable) {
                        //下载出错
                    }
                })
                .setOnInitUiListener(object : OnInitUiListener {
                    override fun onInitUpdateUi(
                        view: View?,
                        updateConfig: UpdateConfig,
                        uiConfig: UiConfig
                    ) {
                    }
                })
                .update()
        } catch (e: JSONException) {
            // A non-boolean "force" value or another JSON error ends here and no dialog is shown.
            e.printStackTrace()
        }
    }



}
