/*
 * Holds the key that sendEvent2Flutter attaches to each event it posts.
 */
package com.torverel.libbase.utils;

public class EventBusManager {
    /**
     * Flutter事件交换时携带的事件key
     */
    public static final String EVENT_KEY = "flutter_event_key";
}
