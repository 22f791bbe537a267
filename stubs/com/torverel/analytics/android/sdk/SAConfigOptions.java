// Replacement for the maker's analytics SDK (com.torverel.analytics.android.sdk, not in this
// repository nor served), written from its callers: the options TorverelDataAPI starts with.
package com.torverel.analytics.android.sdk;

public class SAConfigOptions {
    final String serverUrl;
    String appCode = "";
    String appKey = "";
    boolean debug;
    boolean log;
    boolean javaScriptBridge;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions enableDebug(boolean enable) {
        debug = enable;
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public SAConfigOptions setAppCode(String appCode) {
        this.appCode = appCode;
        return this;
    }

    public SAConfigOptions setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SAConfigOptions enableJavaScriptBridge(boolean enable) {
        javaScriptBridge = enable;
        return this;
    }
}
