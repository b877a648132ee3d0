// Stand-in for the UpdateAppUtils library (package update): the app update prompt, APK download and install.
package update

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import extension.visibleOrGone
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import listener.Md5CheckResultListener
import listener.OnInitUiListener
import listener.UpdateDownloadListener
import model.UiConfig
import model.UpdateConfig
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * @Description 应用更新：弹窗提示，确定后下载 APK 到外部文件目录并交给系统安装
 */
object UpdateAppUtils {
    private lateinit var context: Context
    private var url = ""
    private var title = ""
    private var content = ""
    private var ui = UiConfig()
    private var config = UpdateConfig()
    private var md5Listener: Md5CheckResultListener? = null
    private var downloadListener: UpdateDownloadListener? = null
    private var initUiListener: OnInitUiListener? = null

    /** context: 显示弹窗的 Activity */
    @JvmStatic
    fun init(context: Context) {
        this.context = context
    }

    @JvmStatic
    fun getInstance(): UpdateAppUtils = this

    fun apkUrl(apkUrl: String?): UpdateAppUtils = apply { url = apkUrl ?: "" }

    fun updateTitle(updateTitle: String): UpdateAppUtils = apply { title = updateTitle }

    fun updateContent(updateContent: String): UpdateAppUtils = apply { content = updateContent }

    fun uiConfig(uiConfig: UiConfig): UpdateAppUtils = apply { ui = uiConfig }

    fun updateConfig(updateConfig: UpdateConfig): UpdateAppUtils = apply { config = updateConfig }

    fun setMd5CheckResultListener(listener: Md5CheckResultListener): UpdateAppUtils = apply { md5Listener = listener }

    fun setUpdateDownloadListener(listener: UpdateDownloadListener): UpdateAppUtils = apply { downloadListener = listener }

    fun setOnInitUiListener(listener: OnInitUiListener): UpdateAppUtils = apply { initUiListener = listener }

    /**
     * 显示更新弹窗
     */
    fun update() = onMain {
        val builder = AlertDialog.Builder(context).setCancelable(!config.force)
        if (ui.uiType == "CUSTOM") {
            val view = LayoutInflater.from(context).inflate(ui.customLayoutId!!, null)
            view.findViewById<TextView>(R.id.tv_update_title).text = title
            view.findViewById<TextView>(R.id.tv_update_content).text = content
            val cancel = view.findViewById<View>(R.id.btn_update_cancel)
            cancel.visibleOrGone(!config.force)
            val dialog = builder.setView(view).create()
            view.findViewById<View>(R.id.btn_update_sure).setOnClickListener {
                if (!config.force) dialog.dismiss()
                download()
            }
            cancel.setOnClickListener { dialog.dismiss() }
            initUiListener?.onInitUpdateUi(view, config, ui)
            dialog.show()
        } else {
            // In this stub, any uiType other than CUSTOM gets this same plain AlertDialog. In the
            // UpdateAppUtils library, the built-in SIMPLE and PLENTIFUL styles each have their own
            // dialog layout.
            builder.setTitle(title).setMessage(content).setPositiveButton("立即更新") { _, _ -> download() }
            if (!config.force) builder.setNegativeButton("暂不更新", null)
            initUiListener?.onInitUpdateUi(null, config, ui)
            builder.show()
        }
    }

    /**
     * 后台线程下载 APK，进度与结果在主线程回调，完成后请求安装
     */
    private fun download() {
        val apkUrl = url
        val check = config.needCheckMd5
        val listener = downloadListener
        val md5Result = md5Listener
        listener?.onStart()
        Thread {
            try {
                val file = File(context.getExternalFilesDir(null), Uri.parse(apkUrl).lastPathSegment ?: "update.apk")
                OkHttpClient().newCall(Request.Builder().url(apkUrl).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code} $apkUrl")
                    val body = response.body!!
                    val total = body.contentLength()
                    var done = 0L
                    var last = -1
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var n = input.read(buffer)
                            while (n >= 0) {
                                output.write(buffer, 0, n)
                                done += n
                                val percent = if (total > 0) (done * 100 / total).toInt() else 0
                                if (percent != last) {
                                    last = percent
                                    onMain { listener?.onDownload(percent) }
                                }
                                n = input.read(buffer)
                            }
                        }
                    }
                }
                onMain { listener?.onFinish() }
                if (check) {
                    val same = sameSignature(file)
                    onMain { md5Result?.onResult(same) }
                }
                val uri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file)
                val intent = Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                onMain { context.startActivity(intent) }
            } catch (e: Exception) {
                onMain { listener?.onError(e) }
            }
        }.start()
    }

    /**
     * 下载的 APK 与本应用的签名 MD5 是否一致
     */
    @Suppress("DEPRECATION")
    private fun sameSignature(file: File): Boolean {
        val pm = context.packageManager
        val apk = signatureMd5(pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES))
        return apk != null && apk == signatureMd5(pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES))
    }

    @Suppress("DEPRECATION")
    private fun signatureMd5(info: PackageInfo?): String? {
        val signature = info?.signatures?.firstOrNull() ?: return null
        return MessageDigest.getInstance("MD5").digest(signature.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post { block() }
    }
}
