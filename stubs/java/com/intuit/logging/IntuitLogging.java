// Stands in for the IntuitLogging (IL) Android library (outside code, not available here), with
// only the members the app shell calls. It is configured from the logging JSON (appId, oilVersion
// and the endpoint of the logging service) and sends each event as one JSON object
// {level, tag, message, props, destinations} in a POST to that endpoint, with the auth headers of
// its notify object, on its own sending thread. Events logged before a configuration is set wait
// in memory and go out once it is.
package com.intuit.logging;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.intuit.logging.config.ILConfiguration;
import com.intuit.logging.exception.ILException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IntuitLogging {
    private static final String TAG = "IntuitLogging";
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private static IntuitLogging instance;

    private final ILNotify notify;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final List<JSONObject> waiting = new ArrayList<>();
    private ILConfiguration configuration;
    private List<String> metricsStatsDestinations = Collections.emptyList();

    private IntuitLogging(ILNotify notify) {
        this.notify = notify;
    }

    /** Creates the library instance (replacing an earlier one) and returns it. */
    public static synchronized IntuitLogging init(Application application, ILNotify notify) {
        if (instance != null) instance.sender.shutdown();
        instance = new IntuitLogging(notify);
        return instance;
    }

    /** Ends the instance: events already handed over are still sent, later ones are dropped. */
    public static synchronized void destroy() {
        if (instance != null) instance.sender.shutdown();
        instance = null;
    }

    /** Whether the local event store is encrypted: this stand-in has no store (waiting events stay in memory). */
    public void setIsDBEncryption(boolean value) {
    }

    public synchronized void setMetricsStatsDestinations(List<String> destinations) {
        metricsStatsDestinations = new ArrayList<>(destinations);
    }

    /** Reads the logging JSON into a configuration for the listener, or tells it why it can't. */
    public void setConfigurationFromJson(Context context, String json, OnSetConfigurationListener listener) {
        if (json == null || json.trim().isEmpty()) {
            listener.onFailure("no logging configuration JSON");
            return;
        }
        ILConfiguration parsed;
        try {
            JSONObject values = new JSONObject(json);
            parsed = new ILConfiguration(values.optString("appId", null), values.optString("oilVersion", null),
                    values.optString("endpoint", null));
        } catch (JSONException e) {
            listener.onFailure("logging configuration JSON cannot be read: " + e.getMessage());
            return;
        }
        listener.onSuccess(parsed);
    }

    /** Applies a configuration; events waiting for one are sent now. */
    public void setConfiguration(ILConfiguration config) throws ILException {
        String endpoint = config.getEndpoint();
        if (endpoint == null || HttpUrl.parse(endpoint) == null) {
            throw new ILException("logging configuration has no valid endpoint: " + endpoint);
        }
        List<JSONObject> toSend;
        synchronized (this) {
            configuration = config;
            toSend = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (JSONObject event : toSend) submit(config, event);
    }

    public void fatal(String tag, String message, Map<String, Object> props) { event("fatal", tag, message, props); }

    public void error(String tag, String message, Map<String, Object> props) { event("error", tag, message, props); }

    public void warn(String tag, String message, Map<String, Object> props) { event("warn", tag, message, props); }

    public void info(String tag, String message, Map<String, Object> props) { event("info", tag, message, props); }

    public void debug(String tag, String message, Map<String, Object> props) { event("debug", tag, message, props); }

    public void info(String tag, String message) { event("info", tag, message, null); }

    private void event(String level, String tag, String message, Map<String, Object> props) {
        ILConfiguration config;
        JSONObject event = new JSONObject();
        synchronized (this) {
            try {
                event.put("level", level).put("tag", tag).put("message", message)
                        .put("props", props == null ? new JSONObject() : new JSONObject(props))
                        .put("destinations", new JSONArray(metricsStatsDestinations));
            } catch (JSONException e) {
                Log.w(TAG, "event cannot be written as JSON: " + e.getMessage());
                return;
            }
            config = configuration;
            if (config == null) {
                waiting.add(event);
                return;
            }
        }
        submit(config, event);
    }

    private void submit(ILConfiguration config, JSONObject event) {
        try {
            sender.execute(() -> send(config.getEndpoint(), event));
        } catch (RejectedExecutionException e) {
            Log.w(TAG, "logging ended, event dropped");
        }
    }

    private void send(String endpoint, JSONObject event) {
        Request.Builder request = new Request.Builder().url(endpoint)
                .post(RequestBody.create(event.toString(), JSON_TYPE));
        Map<String, String> headers = null;
        try {
            if (notify != null) headers = notify.getAuthHeaders();
        } catch (RuntimeException e) {
            Log.w(TAG, "no auth headers: " + e);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) Log.w(TAG, "logging service answered " + response.code());
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "event not sent: " + e);
        }
    }
}
