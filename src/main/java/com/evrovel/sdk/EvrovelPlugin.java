/*
 * Holds the process-wide SDK state behind a static instance that NAd and RendererActivity read
 * directly, so Init must run before any ad is made. It posts the init request and fills the
 * placement map from the answer. It also answers insights requests through the adapter callback
 * and posts game events. All HTTP goes through RestHelper on a cached thread pool, and the init
 * and insights callbacks come back on the main-looper handler.
 */
package com.evrovel.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The SDK's single instance: it inits with the ad server, keeps the placements and the ads, and
 * sends insights requests and game events.
 */
public final class EvrovelPlugin {
    public interface IOnInsights {
        void OnInsights(int insightType, String data);
    }

    public static final class Info {
        public String _appId;
        public float _scale;
    }

    // The ad server's address, a setting read by every request.
    public static String _serverUrl = "http://localhost:8080";
    /**
     * Time after the insights request's creation at which an unanswered request fails with "error:
     * timeout".
     */
    private static final int InsightsTimeoutMs = 5000;

    public static EvrovelPlugin _instance;

    public final Context _context;
    /**
     * Main-thread handler on which RestHelper callbacks, creative load results and the insights
     * deadline all run.
     */
    public final Handler _handler = new Handler(Looper.getMainLooper());
    public final ExecutorService _executor = Executors.newCachedThreadPool();
    public final RestHelper _restHelper = new RestHelper(_executor, _handler);
    public final Info _info = new Info();
    public final ArrayList<NAd> _ads = new ArrayList<>();
    public final HashMap<String, Placement> _placements = new HashMap<>();
    /**
     * Set only after every placement parsed, so a malformed answer leaves it unset and OnReady
     * uncalled.
     */
    public String _cachedInitResponse;
    public Consumer<HashMap<String, Placement>> OnReady;
    public IOnInsights _adapterCallback;
    public String _contentRating;
    public String _publisherUserId;

    /**
     * Uptime clock, which stops in deep sleep. Every SDK duration uses it, and it is also the time
     * base of Handler.postAtTime, which the insights deadline relies on.
     */
    public static long Now() {
        return SystemClock.uptimeMillis();
    }

    /**
     * Only the first call makes the instance and sends the init request; later calls return it.
     */
    public static EvrovelPlugin Init(Context context, String appId) {
        if (_instance == null) {
            // The application context is kept, so the instance never holds on to the caller's
            // activity.
            _instance = new EvrovelPlugin(context.getApplicationContext(), appId);
            _instance.SendInit();
        }
        return _instance;
    }

    private EvrovelPlugin(Context context, String appId) {
        _context = context;
        _info._appId = appId;
        // Density factor that turns server sizes into pixels; for example, 2.0 makes a creative
        // 320 wide into 640 px.
        _info._scale = context.getResources().getDisplayMetrics().density;
    }

    private void SendInit() {
        byte[] body = RestHelper.Body("app_id", _info._appId, "nuid", GetNuid(false));
        _restHelper.Post(_serverUrl + "/init", body, (code, answer) -> {
            try {
                // Placements parsed before a JSON error stay in the map even though the callback
                // returns early.
                JSONArray placements = new JSONObject(answer).getJSONArray("placements");
                for (int i = 0; i < placements.length(); i++) {
                    JSONObject json = placements.getJSONObject(i);
                    Placement placement = new Placement();
                    // FromInt gives null for an unknown type code, and such a placement is still
                    // stored, with a null type.
                    placement._type = Placement.Types.FromInt(json.getInt("type"));
                    _placements.put(json.getString("id"), placement);
                }
            } catch (JSONException e) {
                return;
            }
            _cachedInitResponse = answer;
            if (OnReady != null) {
                OnReady.accept(_placements);
            }
        });
    }

    /**
     * Answers once: with the server's data, or with a failure once timeoutMs from the request's
     * creation has passed.
     */
    public void GetInsightsBridge(int insightType, int insightId, int insightSessionId) {
        InsightsRequest request = new InsightsRequest(insightType, 1, _adapterCallback, InsightsTimeoutMs);
        byte[] body = RestHelper.Body("nuid", GetNuid(false), "type", insightType, "id", insightId,
                "session_id", insightSessionId);
        _restHelper.Post(_serverUrl + "/insights", body,
                (code, answer) -> FinishInsights(request, code == 200 ? answer : "error: " + code + " " + answer));
        // Both the answer and this deadline call FinishInsights. Whichever runs first delivers,
        // and the finished flag drops the other. Both run on the handler, so the flag needs no
        // lock.
        _handler.postAtTime(() -> FinishInsights(request, "error: timeout"), request.startTime + request.timeoutMs);
    }

    private void FinishInsights(InsightsRequest request, String data) {
        if (!request.finished) {
            request.finished = true;
            if (request.callback != null) {
                request.callback.OnInsights(request.type, data);
            }
        }
    }

    /**
     * Synchronized so two first-time callers on different threads cannot each create and store a
     * different ID.
     */
    public synchronized String GetNuid(boolean ppi) {
        SharedPreferences prefs = Prefs();
        String nuid = prefs.getString("nuid", null);
        if (nuid == null) {
            nuid = UUID.randomUUID().toString();
            prefs.edit().putString("nuid", nuid).apply();
        }
        return nuid;
    }

    public void Record(int insightCategory, int insightType, int index, String name, long number, String info) {
        byte[] body = RestHelper.Body("nuid", GetNuid(false), "category", insightCategory, "type", insightType,
                "index", index, "name", name, "number", number, "info", info);
        // With a null callback the event is sent and its answer ignored.
        _restHelper.Post(_serverUrl + "/event", body, null);
    }

    public void SetContentRating(String contentRating) {
        _contentRating = contentRating;
    }

    public void SetPublisherUserId(String publisherUserId) {
        _publisherUserId = publisherUserId;
    }

    public synchronized void UpdateCachedVideoPrefs(boolean add, String videoFileName) {
        // The stored set is copied before editing, because the set getStringSet returns must not
        // be changed in place.
        Set<String> names = new HashSet<>(Prefs().getStringSet("cached_videos", new HashSet<>()));
        if (add) {
            names.add(videoFileName);
        } else {
            names.remove(videoFileName);
        }
        // Synchronized with the copy above, so a concurrent add and remove cannot overwrite each
        // other's change.
        Prefs().edit().putStringSet("cached_videos", names).apply();
    }

    private SharedPreferences Prefs() {
        return _context.getSharedPreferences("evrovel_sdk", Context.MODE_PRIVATE);
    }
}
