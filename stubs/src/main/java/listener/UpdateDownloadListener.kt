// Stand-in for the UpdateAppUtils library (package listener): the APK download progress callback.
package listener

/**
 * 下载过程回调，在主线程调用
 */
interface UpdateDownloadListener {
    fun onStart()

    /** progress: 0-100 */
    fun onDownload(progress: Int)

    fun onFinish()

    fun onError(e: Throwable)
}
