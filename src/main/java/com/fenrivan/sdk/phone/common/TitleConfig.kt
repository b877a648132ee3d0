/*
 * Process-wide title bar look held in one lazily created instance from get(). It stores the title
 * text, the right-hand text and its color, the background and text colors, and whether the left
 * and right parts show. Each setter stores its value and returns the same instance for chaining,
 * and each getter returns what was stored. Colors are packed ARGB ints from
 * android.graphics.Color.
 */
package com.fenrivan.sdk.phone.common

import android.graphics.Color

class TitleConfig private constructor() {
    /**
     * Default texts stay until setTitleContent or setRightText replaces them.
     */
    private var titleContent: String = "标题栏"
    private var rightText: String = "完成"
    /**
     * Color.rgb sets alpha to 255, so this packs to 0xFF3399FF (51 = 0x33, 153 = 0x99, 255 =
     * 0xFF).
     */
    private var titleBgColor: Int = Color.rgb(51, 153, 255)
    /**
     * Color.WHITE is 0xFFFFFFFF, as is the right text color default below.
     */
    private var titleTextColor: Int = Color.WHITE
    private var isShowLeft: Boolean = true
    private var isShowRight: Boolean = true
    private var rightTextColor: Int = Color.WHITE

    fun setTitleContent(content: String): TitleConfig {
        titleContent = content
        return this
    }

    fun getTitleContent(): String {
        return titleContent
    }


    /**
     * Stores the int as a packed color, so a value that is not ARGB is still kept as given.
     */
    fun setTitleBgColor(color: Int): TitleConfig {
        titleBgColor = color
        return this
    }

    fun getTitleBgColor(): Int {
        return titleBgColor
    }

    fun setTitleTextColor(color: Int): TitleConfig {
        titleTextColor = color
        return this
    }

    fun getTitleTextColor(): Int {
        return titleTextColor
    }

    fun setShowLeft(show: Boolean): TitleConfig {
        isShowLeft = show
        return this
    }

    fun getShowLeft(): Boolean {
        return isShowLeft
    }

    fun setShowRight(show: Boolean): TitleConfig {
        isShowRight = show
        return this
    }

    fun getShowRight(): Boolean {
        return isShowRight
    }

    fun setRightText(text: String): TitleConfig {
        rightText = text
        return this
    }

    fun getRightText(): String {
        return rightText
    }

    fun setRightTextColor(color: Int): TitleConfig {
        rightTextColor = color
        return this
    }

    fun getRightTextColor(): Int {
        return rightTextColor
    }

    companion object {
        private var instance: TitleConfig? = null

        private fun getInstance(): TitleConfig? {
            if (instance == null) {
                instance = TitleConfig()
            }
            return instance
        }

        fun get(): TitleConfig {
            // Cannot throw, because getInstance assigns the field before returning it.
            return checkNotNull(getInstance())
        }
    }
}
