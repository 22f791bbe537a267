/*
 * Process-wide static settings: an online flag held only in memory, plus a device id and a
 * language that are cached in static fields and backed by AppSave under PrefKeys entries.
 */
package com.torverel.config;

import android.text.TextUtils;

import com.torverel.sgutil.AppSave;
import com.torverel.sgutil.PrefKeys;

import java.util.UUID;

public class AppConfig {
    private static boolean isAppOnline = true;

    private static String language = "";

    public static boolean isAppOnline() {
        return isAppOnline;
    }

    public static void setAppOnline(boolean appOnline) {
        isAppOnline = appOnline;
    }

    /**
     * 用于app的唯一标识使用
     */
    private static String appDeviceId = "";


    /**
     * Resolves in three steps: the memory cache, then the stored value, then a new random UUID
     * that is stored so later launches reuse it.
     */
    public static String getAppDeviceId() {
        if (!TextUtils.isEmpty(appDeviceId)) {
            return appDeviceId;
        }
        appDeviceId = AppSave.getStringBlocking(PrefKeys.DEVICE_ID);
        if (!TextUtils.isEmpty(appDeviceId)) {
            return appDeviceId;
        }
        appDeviceId = UUID.randomUUID().toString();
        AppSave.INSTANCE.put(PrefKeys.DEVICE_ID, appDeviceId);
        return appDeviceId;
    }

    /**
     * An empty result is not cached, so each call reads storage again until a non-empty language
     * has been saved.
     */
    public static String getLanguage() {
        if (!TextUtils.isEmpty(language)) {
            return language;
        }
        language = AppSave.getStringBlocking(PrefKeys.LANGUAGE);
        return language;
    }

    public static void setLanguage(String language) {
        AppConfig.language = language;
        AppSave.INSTANCE.put(PrefKeys.LANGUAGE, language);
    }
}
