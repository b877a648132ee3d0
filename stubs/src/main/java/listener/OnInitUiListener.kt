// Stand-in for the UpdateAppUtils library (package listener): the update dialog's UI-ready callback.
package listener

import android.view.View
import model.UiConfig
import model.UpdateConfig

/**
 * 更新弹窗界面初始化后回调；view 为自定义布局（非 CUSTOM 时为 null）
 */
interface OnInitUiListener {
    fun onInitUpdateUi(view: View?, updateConfig: UpdateConfig, uiConfig: UiConfig)
}
