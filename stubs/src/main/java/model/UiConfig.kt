// Stand-in for the UpdateAppUtils library (package model): the update dialog's UI settings.
package model

/**
 * 弹窗样式：uiType 为 "CUSTOM" 时使用 customLayoutId 布局
 */
class UiConfig {
    var uiType = "SIMPLE"
    var customLayoutId: Int? = null
}
