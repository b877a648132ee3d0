/*
 * Declares a Task subclass that overrides only run and inherits everything else from Task.
 */
package com.fenrivan.sdk.phone

import com.fenrivan.launchertool.task.Task

/**
 * Startup task whose run step does nothing.
 */
class SdkAppOnCreateTask : Task() {
    override fun run() {
    }
}
