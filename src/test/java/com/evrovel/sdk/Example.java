/*
 * Serves both as a runnable example, whose run test replays a calls file against a live server,
 * and as the helper library the other tests use to start the SDK, move time and find the shown ad.
 * All state is static and shared across tests: calls, the callback, the game activity, the
 * renderer controller and the last surface. Start resets calls and renderer but not surface. The
 * main looper runs only inside Wait and Await, and each of their passes also calls Host, so
 * started activities and video surfaces appear only while a test is waiting.
 */
package com.evrovel.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evrovel.sdk.Unity.CallbackInterface;
import com.evrovel.sdk.Unity.UnityWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Unity's part under Robolectric: it makes the UnityWrapper with the game's Activity and a
 * CallbackInterface that prints each call, then calls the wrapper's methods by name, one line of
 * the calls file each, as Unity does. The host's part is what Android would do by itself:
 * "wait MS" runs the loopers and the clock, "tap" touches the shown ad, "js MESSAGE" is what the
 * page's script posts; activities that the SDK starts are launched, and video surfaces created.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    // Every line that the example printed: the callback's calls and the host's doings.
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * The printing proxy made by Start; PluginTest passes it to a second UnityWrapper.
     */
    public static CallbackInterface callback;
    public static Activity game;
    /**
     * Controller of the RendererActivity that Host launched, or null when none is open.
     */
    public static ActivityController<RendererActivity> renderer;
    /**
     * The last video view whose surface callbacks Host fired, so that each new view gets
     * surfaceCreated only once.
     */
    static View surface;

    @Test
    public void run() throws Exception {
        // The server URL and the calls file can be changed with the server and calls system
        // properties.
        UnityWrapper wrapper = Start(System.getProperty("server", "http://localhost:8080"));
        // No line is replayed until the init response has been cached.
        Await(() -> EvrovelPlugin._instance._cachedInitResponse != null);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            // A limit of 2 keeps everything after the first word together, so a js message keeps
            // its spaces.
            String[] words = line.trim().split(" ", 2);
            // The check uses the untrimmed line, so only a # in the first column marks a comment.
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (words[0].equals("wait")) {
                Wait(Long.parseLong(words[1]));
            } else if (words[0].equals("tap")) {
                // Tap(0) lifts at the point it went down, so it counts as a tap rather than a
                // drag.
                Tap(0);
            } else if (words[0].equals("js")) {
                Js(words[1]);
            } else {
                // Any other line names a wrapper method. A non-null result, such as CansShow's
                // int, is printed after "= ".
                Object result = Call(wrapper, line);
                if (result != null) {
                    System.out.println("= " + result);
                }
            }
        }
        // A last half second lets callbacks caused by the final line arrive before the test ends.
        Wait(500);
    }

    public static UnityWrapper Start(String server) {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the plugin singleton left by an earlier Start, so none of that plugin's state
        // carries over through _instance.
        EvrovelPlugin._instance = null;
        EvrovelPlugin._serverUrl = server;
        // Every media source reports an 8000 ms duration and zero preparation delay, which
        // RewardedTest relies on when it seeks to 6500.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        calls.clear();
        renderer = null;
        // A dynamic proxy implements all of CallbackInterface at once. Each call prints its method
        // name followed by its arguments, with null printed as "null", for example "IOnBid
        // interstitial-1 1.0 null". It returns null, which suits methods that are all void.
        callback = (CallbackInterface) Proxy.newProxyInstance(CallbackInterface.class.getClassLoader(),
                new Class<?>[] { CallbackInterface.class }, (proxy, method, args) -> {
                    StringBuilder call = new StringBuilder(method.getName());
                    for (Object arg : args) {
                        call.append(' ').append(arg);
                    }
                    Print(call.toString());
                    return null;
                });
        return new UnityWrapper(game, "example-app", callback);
    }

    /** Calls the wrapper's method of the line's first word with the rest as its arguments. */
    public static Object Call(UnityWrapper wrapper, String line) throws Exception {
        String name = line.split(" ")[0];
        for (Method method : UnityWrapper.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // The first public method with a matching name wins, so overloads are not told apart.
            if (method.getName().equals(name)) {
                // Splits into the name plus at most one word per parameter, so the last String
                // argument keeps its spaces. With too few words, words[i + 1] throws.
                String[] words = line.split(" ", types.length + 1);
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String word = words[i + 1];
                    // Only int, long, float and boolean are converted; every other type gets the
                    // raw word. Boolean.valueOf gives true only for "true", in any case.
                    args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == long.class ? Long.valueOf(word)
                            : types[i] == float.class ? Float.valueOf(word) : types[i] == boolean.class ? Boolean.valueOf(word) : word;
                }
                return method.invoke(wrapper, args);
            }
        }
        throw new IllegalArgumentException(line);
    }

    /** Runs the main looper and the host's part in 16 ms frames of the clock. */
    public static void Wait(long ms) throws InterruptedException {
        // The end is measured on the Robolectric clock, which only idleFor moves. So Wait(100)
        // runs 7 frames of 16 ms, and the last frame passes the end. The 2 ms real sleep gives
        // background threads time to post their results.
        for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end; ) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Host();
        }
    }

    /** Runs the main looper, without moving the clock, until the condition holds; fails after 5 s. */
    public static void Await(BooleanSupplier condition) throws InterruptedException {
        // The loop allows 500 passes of 10 ms real sleep. idle runs only tasks that are already
        // due, so anything scheduled later has to wait for Wait.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Host();
        }
    }

    public static void Await(String call) throws InterruptedException {
        // Matches by prefix against every line printed so far, including lines from before this
        // call. LoadAndShow clears calls first so that an old line cannot satisfy the wait.
        Await(() -> calls.stream().anyMatch(c -> c.startsWith(call)));
    }

    /**
     * Does the host's work in a fixed order: launching started activities, tearing down a
     * finishing renderer, then creating a surface for a new video view.
     */
    static void Host() {
        Intent intent;
        // Drains every intent started since the last pass. VIEW intents are links and are only
        // printed; any other intent is launched as the RendererActivity.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Print("(host) opens " + intent.getData());
            } else {
                Print("(host) opens RendererActivity");
                // Giving the new window focus matters because InterstitialTest shows that watch
                // time counts only while the window is focused.
                renderer = Robolectric.buildActivity(RendererActivity.class, intent).setup().windowFocusChanged(true);
            }
        }
        // A finishing renderer is taken through pause, stop and destroy and then forgotten, so
        // Ad() falls back to the game's activity.
        if (renderer != null && renderer.get().isFinishing()) {
            renderer.pause().stop().destroy();
            renderer = null;
        }
        VideoCreative video = renderer == null ? null : renderer.get()._videoCreative;
        // The fake holder's callbacks are fired by hand, once for each new video view, and then
        // the looper runs whatever they posted.
        if (video != null && video.view != surface) {
            surface = video.view;
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void Print(String line) {
        System.out.println(line);
        calls.add(line);
    }

    /** The shown ad's web view: the renderer's top one, or the banner's in the game's activity. */
    public static WebView Ad() {
        Activity activity = renderer != null ? renderer.get() : game;
        WebView top = null;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The last WebView child wins, as the topmost in drawing order. If there is none, the
        // result is null, which tests read as nothing being shown.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            top = child instanceof WebView ? (WebView) child : top;
        }
        return top;
    }

    /** A touch on the shown ad that moves by the given pixels before it lifts. */
    public static void Tap(float move) {
        // Both events use time 0 and the point (10, 10). Tap(20) lifts 20 px to the right, which
        // InterstitialTest shows is treated as a drag.
        Ad().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Ad().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10 + move, 10, 0));
    }

    /**
     * Calls the bridge object registered on the shown web view, the same WebViewBridge instance
     * the page itself would reach.
     */
    public static void Js(String message) {
        ((WebViewBridge) shadowOf(Ad()).getJavascriptInterface("evrovel")).postMessage(message);
    }
}
