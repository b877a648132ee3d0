/*
 * Opens the dialer with a number and reads or blanks the clipboard. ACTION_DIAL only prefills the
 * number, so no call permission is involved.
 */
package com.fenrivan.sdk.base.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * @Description: 电话、剪贴板
 */
object Utils {
    /**
     * 打开拨号界面
     */
    fun callPhone(phone: String, context: Context) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    /**
     * 剪贴板文本，没有时为 ""
     */
    fun getClipData(context: Context): String {
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        if (clip == null || clip.itemCount == 0) {
            return ""
        }
        // coerceToText also turns a URI or intent item into text.
        return clip.getItemAt(0).coerceToText(context).toString()
    }

    /**
     * 清空剪贴板
     */
    fun clearClipData(context: Context) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Sets an empty plain-text clip rather than removing the clip, so a later getClipData
        // gives "".
        cm.setPrimaryClip(ClipData.newPlainText(null, ""))
    }
}
