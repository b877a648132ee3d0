/*
 * Holds the SDK's static state, filled by PhoneBank.init and setInitBean, and derives URLs and
 * update facts from it. Every getter that reads pageInfo or context needs init to have run. The
 * release-record getters return null or false until setInitBean delivers a record.
 */
package com.fenrivan.sdk.phone;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.fenrivan.sdk.base.utils.DeviceUtils;
import com.fenrivan.sdk.base.utils.SPUtils;
import com.fenrivan.sdk.phone.bean.InitBean;
import com.fenrivan.sdk.phone.bean.PageInfo;
import com.fenrivan.sdk.phone.common.Config;

import java.io.File;

/**
 * SDK 的配置与应用发布信息（PhoneBank.init 设置）
 */
public class PhoneBankManage {
    public static String appKey;
    public static String packName;
    private static Context context;
    private static PageInfo pageInfo;
    private static InitBean initBean;

    static void init(Context application, PageInfo info, String key) {
        context = application;
        pageInfo = info;
        appKey = key;
        packName = application.getPackageName();
    }

    static void setInitBean(InitBean bean) {
        initBean = bean;
    }

    public static String getPackName() {
        return packName;
    }

    /**
     * 线上页面地址
     */
    public static String getPageUrl() {
        return pageInfo.getHost() + "/" + pageInfo.getProjectName() + "/index.html";
    }

    /**
     * 离线包页面地址，离线模式关闭或离线包不存在时为 null
     */
    public static String getWebUrl() {
        if (!Config.Companion.get().getLoadOffLineMode()) {
            return null;
        }
        String zipPath = SPUtils.getInstance().getString("zipPath");
        if (TextUtils.isEmpty(zipPath) || !zipPath.startsWith("file://") || !new File(zipPath.substring(7)).exists()) {
            return null;
        }
        return zipPath;
    }

    /**
     * 新版本 apk 地址，发布的版本号不高于本应用时为 null
     */
    public static String getNativeAppUrl(Context context) {
        if (initBean == null) {
            return null;
        }
        try {
            // A published "5" against an installed 4 returns the URL, and 5 against 5 returns
            // null. A null or non-numeric version throws NumberFormatException, which is caught
            // below, so the result is null.
            if (Integer.parseInt(initBean.getPackageVersion()) > DeviceUtils.getVersionCode(context)) {
                return initBean.getAppUrl();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getVersionDesc() {
        return initBean == null ? null : initBean.getVersionDesc();
    }

    public static boolean getForceUpd() {
        // Only the exact string "1" means a forced update.
        return initBean != null && "1".equals(initBean.getForceUpd());
    }

    /**
     * pid 对应的进程名
     */
    public static String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            // Returns null when the process list is null or no process has that pid.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
