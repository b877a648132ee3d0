/*
 * Crash screen: on a fresh creation it gathers app, device, memory, network and crash-stack
 * details into one JSON object and posts it through HttpUtils, only logging the outcome. One
 * button kills the process. The other restarts the app, using an activity in this package that
 * handles the restart action if one exists, otherwise the launch activity. A restart finishes this
 * screen, starts the target in a cleared new task, then kills the process.
 */
package com.fenrivan.sdk.phone.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.view.Window
import android.widget.Button
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.fenrivan.sdk.base.common.HttpCallBack
import com.fenrivan.sdk.base.utils.CommonUtils
import com.fenrivan.sdk.base.utils.DeviceUtils
import com.fenrivan.sdk.base.utils.HttpUtils
import com.fenrivan.sdk.base.utils.IntenetUtil
import com.fenrivan.sdk.base.utils.MemUtil
import com.fenrivan.sdk.base.utils.RootUtils
import com.fenrivan.sdk.phone.PhoneBankManage
import com.fenrivan.sdk.phone.R
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

class ErrorActivity : Activity(){
    /**
     * Used only by the log call in getLauncherActivity.
     */
    private val TAG = "zy"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)//去除标题
        setContentView(R.layout.activity_error)
        initView(savedInstanceState == null)

    }

    private fun initView(report: Boolean) {

        findViewById<Button>(R.id.btnExit).setOnClickListener {
            // Ends the app without starting anything new.
            killCurrentProcess()
        }

        findViewById<Button>(R.id.btnReset).setOnClickListener {
            // The target comes from guessRestartActivityClass: a declared restart activity first,
            // otherwise the launcher activity.
            val intent = Intent(this, guessRestartActivityClass(this))
            restartApplicationWithIntent(this,intent)
        }

        Log.e("zy----getNetworkState", IntenetUtil.getNetworkStateStr(this))

        var errJson = JSONObject()

        errJson.put("appKey", PhoneBankManage.appKey)
        // errTitle, errDesc, userId, occurTime, useTime, track and otherInfo are always sent as
        // empty strings.
        errJson.put("errTitle", "")
        errJson.put("errDesc", "")
        errJson.put("appVersion",DeviceUtils.getVersionCode(this))

        //上报时间
        // Formats in the device's default time zone with 24-hour time.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        errJson.put("reportTime", sdf.format(Date()))

        errJson.put("errProcess", PhoneBankManage.getProcessName(Process.myPid()))
        errJson.put("userId", "")
        errJson.put("occurTime", "")
        errJson.put("packageName", PhoneBankManage.packName)

        errJson.put("useTime", "")

        // The boolean result of isAppFront is stored under status.
        errJson.put("status", CommonUtils.isAppFront(this))


        errJson.put("device", Build.MODEL)
        errJson.put("system", "Android" + Build.VERSION.RELEASE)
        errJson.put("rom", Build.BRAND)
        // The first entry of SUPPORTED_ABIS is the device's most preferred ABI.
        errJson.put("cpu", Build.SUPPORTED_ABIS[0])

        // Reads the stack trace that CustomActivityOnCrash put into the intent that launched this
        // screen.
        errJson.put("stack", CustomActivityOnCrash.getStackTraceFromIntent(intent))

        errJson.put("netType", IntenetUtil.getNetworkStateStr(this))
        errJson.put("rootFlag", RootUtils.isRooted())


        // The value from getAvailableMemory is divided by 1024 before the MB suffix is added.
        errJson.put("memory", "${MemUtil.getAvailableMemory(this)/1024}MB")
        // The storage value is used as returned, with a GB suffix.
        errJson.put("storage", "${MemUtil.getAvailableInternalMemorySize()}GB")
        // sdCard is always "0", and sdkVersion is a fixed string.
        errJson.put("sdCard", "0")
        errJson.put("sdkVersion", "1.0.1")

        // The runtime's http.agent property carries VM and build details.
        errJson.put("romDetail",System.getProperty("http.agent"))


        errJson.put("track", "")
        errJson.put("otherInfo", "")

        Log.e("zy----3", errJson.toString())
        // Posted on the first onCreate only, not again when the activity is recreated (rotation).
        if (report) HttpUtils.postErrorInfo(errJson, object : HttpCallBack {
            override fun callBackSuccess(json: JSONObject?) {
                Log.e("zy", "callBackSuccess")
            }

            override fun callBackFailStr(errMsg: String?) {
                Log.e("zy", "callBackFailStr")

            }

            override fun callBackFail() {
                Log.e("zy", "callBackFail")

            }

        })

    }

    /**
     * Activities in this package that declare this action in an intent filter take priority as the
     * restart target.
     */
    private val INTENT_ACTION_RESTART_ACTIVITY = "cat.ereza.customactivityoncrash.RESTART"


    /**
     * Restarts the application with a given [android.content.Intent], by using [ ][android.app.Activity.finish] and then [android.app.Activity.startActivity].
     *
     * @param activity     An activity from which to restart.
     * @param intent Then new [android.content.Intent] that will trigger from your application after the restart has happened.
     */
    fun restartApplicationWithIntent(activity: Activity, intent: Intent) {
        // CLEAR_TASK together with NEW_TASK removes the existing task's activities, so the target
        // starts as the only activity in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK
                or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)

        // When a component is set, the action and category are set as well, so the intent looks
        // like a start from the launcher.
        if (intent.component != null) {
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
        }
        activity.finish()
        activity.startActivity(intent)

        // The process is killed right after the start request, so none of the crashed process's
        // state carries over.
        killCurrentProcess()
    }

    private fun killCurrentProcess() {
        Process.killProcess(Process.myPid())
        // System.exit runs after killProcess and exits with status 10.
        System.exit(10)
    }

    private fun getRestartActivityClassWithIntentFilter(context: Context): Class<out Activity>? {
        val searchedIntent = Intent().setAction(INTENT_ACTION_RESTART_ACTIVITY)
                .setPackage(context.packageName)
        // The search is limited to this app's package, and only the first match is used.
        val resolveInfos = context.packageManager.queryIntentActivities(searchedIntent, PackageManager.GET_RESOLVED_FILTER)
        if (resolveInfos.size > 0) {
            val resolveInfo = resolveInfos[0]
            try {
                // If the class cannot be loaded, the method returns null and the caller falls back
                // to the launcher activity.
                return Class.forName(resolveInfo.activityInfo.name) as Class<out Activity>
            } catch (e: ClassNotFoundException) {
                //Falls back to the launcher activity
            }

        }
        return null
    }


    private fun getLauncherActivity(context: Context): Class<out Activity>? {
        val intent = context.packageManager
                .getLaunchIntentForPackage(context.packageName)
        if (intent != null && intent.component != null) {
            try {
                // Uses the class named in the launch intent's component.
                return Class.forName(intent.component!!.className) as Class<out Activity>
            } catch (e: ClassNotFoundException) {
                Log.e(TAG,
                        "Failed when resolving the restart activity class via getLaunchIntentForPackage, stack trace follows!",
                        e)
            }

        }
        return null
    }

    private fun guessRestartActivityClass(context: Context): Class<out Activity>? {
        var resolvedActivityClass: Class<out Activity>? = null

        //If the user defined a custom Activity via intent filter, always use that one.
        resolvedActivityClass = getRestartActivityClassWithIntentFilter(context)

        //If there is no custom Activity, use the default Activity for restarting the app.
        if (resolvedActivityClass == null) {
            // If both lookups return null, this method returns null.
            resolvedActivityClass = getLauncherActivity(context)
        }

        return resolvedActivityClass
    }

}
