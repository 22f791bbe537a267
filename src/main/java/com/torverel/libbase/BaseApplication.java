/*
 * Application base that initialises only in the app's main process. onCreate compares the process
 * name read from /proc with the package name and, on a match, publishes the static instance and
 * warms up WebView. initRegisterActivity, when called, installs lifecycle callbacks that apply the
 * app language to the application and to each new activity, and keep activityList ordered newest
 * first.
 */
package com.torverel.libbase;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.torverel.libbase.utils.AppLanguageUtil;
import com.torverel.sgutil.AppLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.LinkedList;

/**
 * Application 基类，用于一些全局的存储变量或其它管理操作
 */
public class BaseApplication extends Application {

    /**
     * Stays null in secondary processes, so getApplication returns null there.
     */
    private static BaseApplication application;
    private static LinkedList<Activity> activityList = new LinkedList<>();

    public static BaseApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Secondary processes skip both the static assignment and the WebView setup.
        if (isAppMainProcess()) {
            application = this;
            initConfig();
        }
    }

    /**
     * 是否应用主进程
     */
    protected boolean isAppMainProcess() {
        try {
            int pid = android.os.Process.myPid();
            final String appName = getAppNameByPID(pid);
            // A missing or empty name counts as not main, while any exception below counts as
            // main.
            if (appName == null || appName.length() == 0) {
                return false;
            }

            // The match ignores case, and a service process name such as "pkg:remote" does not
            // equal the package name.
            return appName.equalsIgnoreCase(getApplicationContext().getPackageName());
        } catch (Exception e) {
            return true;
        }
    }


    private String getAppNameByPID(int pid) {
        try (BufferedReader mBufferedReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String processName = mBufferedReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // cmdline is NUL-padded rather than newline-terminated, so readLine can return the
                // name with trailing NUL characters; trim removes them because it strips every
                // character up to U+0020.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable e) {
            return null;
        }
    }

    public void initConfig() {
        try {
            // Creating and then destroying a WebView forces WebView initialisation during startup;
            // failures are ignored so startup continues.
            WebView webView = new WebView(this);
            webView.destroy();
        } catch (Exception ignore) {
        }
    }

    /**
     * 配置变化后回调
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void initRegisterActivity() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.i("测试", "BaseApplication 当前activity:" + activity.getClass().getName());
                // The language is applied to both the application context and the new activity,
                // since each holds its own resource configuration.
                AppLanguageUtil.INSTANCE.updateLanguage(application);
                AppLanguageUtil.INSTANCE.updateLanguage(activity);
                // New activities go to the front, so the head of activityList is the most recently
                // created one.
                activityList.addFirst(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppLog.INSTANCE.append("onActivityResumed ----- 页面名为：" + activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }
        });
    }
}
