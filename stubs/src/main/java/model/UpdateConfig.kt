// Stand-in for the UpdateAppUtils library (package model): the update behaviour settings.
package model

/**
 * 更新配置：checkWifi 与 notifyImgRes 仅保存，替身不使用
 */
class UpdateConfig {
    var checkWifi = false
    var needCheckMd5 = false
    var force = false
    var notifyImgRes = 0
}
