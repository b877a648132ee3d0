/*
 * Shared base for screens: onCreate registers the activity with AppManager, applies the
 * full-screen and orientation settings, sets the subclass layout, then calls initView and initData
 * in that order, and finally registers with Aria downloads and initializes UpdateAppUtils.
 * onDestroy undoes the Aria and AppManager registrations. The two display flags are read only
 * inside onCreate.
 */
package com.fenrivan.sdk.phone.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import com.arialyy.aria.core.Aria
import com.fenrivan.sdk.phone.common.AppManager
import update.UpdateAppUtils

abstract class BaseActivity : Activity() {


    /** 是否显示状态栏  */
    private var isShowStatusBar = true

    /** 是否允许屏幕旋转  */
    private var isAllowScreenRoate = true
    private var toast: Toast? = null
    var context: Context? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //初始化上下文
        context = this

        // Paired with finishActivity in onDestroy, so AppManager tracks this activity for its
        // whole lifetime.
        AppManager.getAppManager()!!.addActivity(this)

        //判断是否隐藏状态栏
        if (!isShowStatusBar) window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        //判断是否允许屏幕旋转
        requestedOrientation = if (!isAllowScreenRoate) {
            // With rotation disallowed, the screen is forced to landscape rather than locked to
            // its current orientation.
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        //设置布局
        setContentView(layoutId());

        // Both hooks run after setContentView, so views from layoutId() can be looked up here.
        initView()
        initData()



        Aria.download(this).register()
        UpdateAppUtils.init(this)
    }


    protected abstract fun layoutId(): Int

    protected abstract fun initView()

    protected abstract fun initData()

    /**
     * Takes effect only if called before BaseActivity.onCreate runs, since the flag is not read
     * again afterwards.
     */
    fun setShowStatusBar(showStatusBar: Boolean) {
        isShowStatusBar = showStatusBar
    }

    fun setAllowScreenRoate(allowScreenRoate: Boolean) {
        isAllowScreenRoate = allowScreenRoate
    }

    /**
     * Toast
     */
    @SuppressLint("ShowToast")
    fun showToast(msg: String?) {
        try {
            if (toast == null) {
                // One Toast is reused, and later calls only replace its text, so rapid messages
                // update the visible toast instead of queuing new ones.
                toast = Toast.makeText(context, msg, Toast.LENGTH_LONG)
            } else {
                toast!!.setText(msg)
            }
            runOnUiThread { toast!!.show() }
        } catch (e: Exception) {
            e.printStackTrace()
            // 没有 Looper 的线程不能创建 Toast：改在主线程创建并显示
            runOnUiThread { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
        }
    }



    override fun onDestroy() {

        // Aria is unregistered before the AppManager entry is removed and before super.onDestroy.
        Aria.download(this).unRegister()

        AppManager.getAppManager()!!.finishActivity(this)
        super.onDestroy()
    }

}
