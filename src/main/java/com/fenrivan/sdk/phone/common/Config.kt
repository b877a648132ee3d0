/*
 * Process-wide SDK display settings, held in one lazily created instance that get() returns. Each
 * setter stores its value and returns that instance, so calls chain, as in
 * Config.get().setShowTitleBar(true).setTitleConfig(TitleConfig.get()). The defaults are: status
 * bar shown, title bar hidden, offline mode off, default update on.
 */
package com.fenrivan.sdk.phone.common

class Config private constructor() {
    private var isShowStatusBar: Boolean = true
    private var isShowTitleBar: Boolean = false
    private var isLoadOffLineMode: Boolean = false
    private var isDefaultUpdateApp: Boolean = true
    /**
     * Starts as null until setTitleConfig stores a reference to the object passed in.
     */
    private var titleConfig: TitleConfig? = null

    fun setShowStatusBar(showStatusBar: Boolean): Config {
        isShowStatusBar = showStatusBar
        return this
    }

    fun getShowStatusBar(): Boolean {
        return isShowStatusBar
    }

    fun setShowTitleBar(showTitleBar: Boolean): Config {
        this.isShowTitleBar = showTitleBar
        return this
    }

    fun getShowTitleBar(): Boolean {
        return isShowTitleBar
    }

    fun setDefaultUpdateApp(flag: Boolean): Config {
        this.isDefaultUpdateApp = flag
        return this
    }

    fun getDefaultUpdateApp(): Boolean {
        return isDefaultUpdateApp
    }

    fun setLoadOffLineMode(loadOffLineMode: Boolean): Config {
        this.isLoadOffLineMode = loadOffLineMode
        return this
    }

    fun getLoadOffLineMode(): Boolean {
        return isLoadOffLineMode
    }

    fun setTitleConfig(config: TitleConfig): Config {
        titleConfig = config
        return this
    }

    companion object {
        private var instance: Config? = null

        private fun getInstance(): Config? {
            if (instance == null) {
                instance = Config()
            }
            return instance
        }

        fun get(): Config {
            // Cannot throw, because getInstance assigns the field before returning it.
            return checkNotNull(getInstance())
        }
    }
}
