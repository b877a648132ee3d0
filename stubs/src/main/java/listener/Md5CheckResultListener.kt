// Stand-in for the UpdateAppUtils library (package listener): the APK signature MD5 check callback.
package listener

/**
 * MD5 校验结果：下载的 APK 与本应用签名的 MD5 是否一致
 */
interface Md5CheckResultListener {
    fun onResult(result: Boolean)
}
