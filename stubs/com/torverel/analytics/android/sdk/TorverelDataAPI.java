// Replacement for the maker's analytics SDK (com.torverel.analytics.android.sdk, not in this
// repository nor served), written from its callers. track queues an event with its properties, the
// distinct id and a time; flush (in the background) and flushSync (before returning) POST the queue as
// a JSON array to the server url and empty it once the server accepted it. Without a url events stay
// queued. The distinct id is an anonymous id until afterLogin gives a user id.
package com.torverel.analytics.android.sdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TorverelDataAPI {
    private static TorverelDataAPI instance;
    private final OkHttpClient client = new OkHttpClient();
    private final List<JSONObject> queue = new ArrayList<>();
    private final String anonymousId = UUID.randomUUID().toString();
    private SAConfigOptions options = new SAConfigOptions("");
    private String serverUrl = "";
    private String loginId = "";

    public static synchronized TorverelDataAPI sharedInstance() {
        if (instance == null) instance = new TorverelDataAPI();
        return instance;
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        TorverelDataAPI api = sharedInstance();
        api.options = options;
        api.setServerUrl(options.serverUrl);
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl == null ? "" : serverUrl;
    }

    public void afterLogin(String userId) {
        loginId = userId == null ? "" : userId;
    }

    public String getDistinctId() {
        return loginId.isEmpty() ? anonymousId : loginId;
    }

    public void track(String eventName, JSONObject properties) {
        try {
            JSONObject event = new JSONObject()
                    .put("event", eventName)
                    .put("properties", properties == null ? new JSONObject() : properties)
                    .put("distinct_id", getDistinctId())
                    .put("time", System.currentTimeMillis());
            synchronized (queue) {
                queue.add(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void flush() {
        new Thread(this::flushSync).start();
    }

    public void flushSync() {
        List<JSONObject> events;
        synchronized (queue) {
            if (serverUrl.isEmpty() || queue.isEmpty()) return;
            events = new ArrayList<>(queue);
        }
        Request request = new Request.Builder()
                .url(serverUrl)
                .header("appCode", options.appCode)
                .header("appKey", options.appKey)
                .post(RequestBody.create(new JSONArray(events).toString(), MediaType.get("application/json")))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) return;
            synchronized (queue) {
                queue.removeAll(events);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
