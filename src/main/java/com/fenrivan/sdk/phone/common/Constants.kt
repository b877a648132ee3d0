/*
 * String names for three SDK plugins, shared as compile-time constants.
 */
package com.fenrivan.sdk.phone.common

object Constants {
    const val SDK_PLUGIN_LIVE = "live"
    const val SDK_PLUGIN_SPEECH = "speech"
    const val SDK_PLUGIN_ZXING = "zxing"
}
