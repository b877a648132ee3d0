// Stand-in for the maker's launcher-tool startup-task library (com.fenrivan.launchertool.task): the task base class.
package com.fenrivan.launchertool.task

/**
 * 启动任务
 */
abstract class Task {
    abstract fun run()
}
