/*
 * Tracks live activities and routes into the Flutter screen. init registers lifecycle callbacks
 * that keep mActivityList as soft references ordered newest first. When an activity with alias
 * AppFlutterActivity is created, earlier activities with that alias are finished. backTo unwinds
 * the list from the front, and openPush uses the list either to launch the Flutter root page or to
 * return to the existing Flutter activity and post an EventBus message to it. The list is filled
 * only after init has run.
 */
package com.torverel.libbase.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torverel.libbase.ActivityAliasHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: activity 管理器
 */
public class PageManager {

    /**
     * Soft references let the garbage collector clear entries; cleared entries stay in the list
     * until backTo pops them off the front.
     */
    private static LinkedList<SoftReference<Activity>> mActivityList = new LinkedList<>();

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // This runs before the add, so the new activity is not among those finished.
                finishOtherFlutterActivity(activity);

                //添加到集合
                mActivityList.addFirst(new SoftReference<>(activity));
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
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
                SoftReference<Activity> byActivity = null;
                for (SoftReference<Activity> item : mActivityList) {
                    if (activity == item.get()) {
                        byActivity = item;
                        break;
                    }
                }
                // Entries are compared by identity, so an entry whose reference has already been
                // cleared is never matched here.
                if (byActivity != null)
                    mActivityList.remove(byActivity);
            }
        });
    }

    private static void finishOtherFlutterActivity(Activity currentActivity) {
        // Only a new Flutter activity triggers the sweep; finish is asynchronous, so the finished
        // entries are removed later by onActivityDestroyed.
        if (isFlutterActivity(currentActivity)) {
            for (SoftReference<Activity> item : mActivityList) {
                Activity activity = item.get();
                if (activity != null && isFlutterActivity(activity)) {
                    activity.finish();
                }
            }
        }
    }

    public static boolean hasFlutterActivity() {
        if (mActivityList == null) return false;
        for (SoftReference<Activity> item : mActivityList) {
            Activity activity = item.get();
            if (activity != null && isFlutterActivity(activity)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFlutterActivity(Activity activity) {
        return "AppFlutterActivity".equals(ActivityAliasHelper.getActivityAlias(activity.getClass()));
    }

    public static void backToFlutter() {
        try {
            backTo("AppFlutterActivity");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pops entries from the front, finishing each live activity whose alias differs, and stops
     * with the first match left on top. Example: with list [A, B, Flutter, C] and alias
     * AppFlutterActivity, A and B are finished and [Flutter, C] remains. If nothing matches, the
     * list empties and getFirst throws NoSuchElementException, which backToFlutter catches.
     */
    public synchronized static void backTo(String alias) {
        while (true) {
            Activity activity = mActivityList.getFirst().get();
            if (activity == null) {
                mActivityList.removeFirst();
                continue;
            }
            if (!alias.equals(ActivityAliasHelper.getActivityAlias(activity.getClass()))) {
                activity.finish();
                mActivityList.removeFirst();
            } else {
                return;
            }
        }
    }

    public static void toFlutterRootPage(Context context, HashMap<String, Object> args) {
        if (context == null) return;

        // Copying the arguments turns a null map into an empty one and keeps the caller's map out
        // of the launch call.
        HashMap<String, Object> currentArgs = new HashMap<>();
        if (args != null) {
            currentArgs.putAll(args);
        }
        PageFlutterManager.INSTANCE.launch(context, "/rootPage", currentArgs, true);
    }

    /**
     * 系统推送逻辑处理
     */
    public static void openPush(Context context, Intent intent) {
        HashMap<String, Object> map = new HashMap<>();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // Only String, Integer and Boolean extras are forwarded; values of other types, such as
        // Long or Parcelable, are dropped.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String || value instanceof Integer || value instanceof Boolean) {
                map.put(key, value);
            }
        }

        //推送自定义name、value
        openPush(context, map);
    }

    /**
     * 系统推送逻辑处理
     */
    public static void openPush(Context context, HashMap<String, Object> map) {
        if (context == null) return;
        // With no live Flutter activity, the payload becomes launch arguments for /rootPage.
        // Otherwise the stack is unwound to the Flutter activity and the payload is posted as a
        // push.openPush event.
        if (!hasFlutterActivity()) {
            toFlutterRootPage(context, map);
        } else {
            backToFlutter();
            sendEvent2Flutter("push.openPush", map);
        }
    }

    /**
     * 通知flutter手机时区已改变
     */
    public static void transformTimeZoneChange() {
        // The payload is empty; the event name alone carries the change.
        HashMap<String, Object> map = new HashMap<>();
        sendEvent2Flutter("timeZone.changed", map);
    }

    /**
     * 给Flutter发送事件
     *
     * @param event
     * @param map
     */
    public static void sendEvent2Flutter(String event, HashMap<String, Object> map) {
        EventBus.getDefault().post(new CallFlutterMsg(EventBusManager.EVENT_KEY, event, map));
    }
}
