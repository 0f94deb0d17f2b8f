/*
 * Full-screen activity for one NAd. onCreate finds the ad by the intent's id and builds a control
 * layer with the close button and the optional store banner. It then tracks the impression and
 * asks the ad for its first creative. Each creative goes under the control layer, which is brought
 * back to the front. Close and onDestroy each clear a link first, so the ad and the activity do
 * not close each other twice.
 */
package com.evrovel.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows an interstitial or rewarded ad full screen: the bid's creatives in order, the close control
 * and the store banner. Its views are built in code.
 */
public class RendererActivity extends Activity {
    public NAd _ad;
    /**
     * -1 so that NextCreative's pre-increment shows index 0 first.
     */
    public int _creativeIndex = -1;
    public VideoCreative _videoCreative;
    public boolean _hasFocus;
    public long _lastUpdateTime = -1;
    /**
     * Watch time of the current creative, compared with _minWatchTimeMs to allow closing.
     */
    public long _watchTimeMs;
    public long _minWatchTimeMs;
    public JSONObject _storeBannerConfig;
    /**
     * Two values read from delay_ms, each -1 when missing.
     */
    public long[] _storeBannerDelayMs;
    public long[] _storeBannerAutoCloseMs;
    /**
     * -1 until the banner is first shown; setStoreBannerVisible then resets it to 0.
     */
    public long _storeBannerShowTimeMs = -1;
    public boolean _isStoreBannerTime;
    public float _clickX;
    public float _clickY;
    public FrameLayout _controls;
    public TextView _close;
    public TextView _storeBanner;
    public CircleProgressDrawable _closeProgress;
    public RenderUpdateLoop _loop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvrovelPlugin plugin = EvrovelPlugin._instance;
        for (NAd ad : plugin._ads) {
            if (ad._id.equals(getIntent().getStringExtra("id"))) {
                _ad = ad;
                break;
            }
        }
        // Linking the ad lets NextCreative, OnClick and Close reach this activity.
        _ad._rendererActivity = this;
        _minWatchTimeMs = _ad._bid._minWatchTimeMs;
        _storeBannerConfig = _ad._bid._storeBanner;
        float scale = plugin._info._scale;

        _controls = new FrameLayout(this);
        // A 40-unit close button, for example 120 px at density 3.
        int closeSize = (int) (40 * scale);
        _closeProgress = new CircleProgressDrawable(4 * scale, closeSize);
        _close = new TextView(this);
        _close.setGravity(Gravity.CENTER);
        _close.setTextColor(Color.WHITE);
        _close.setOnClickListener(v -> {
            // Taps are ignored until the minimum watch time has passed, and also once Close has
            // unlinked the ad.
            if (_ad != null && _watchTimeMs >= _minWatchTimeMs) {
                _ad.Close();
            }
        });
        _controls.addView(_close, new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.END));

        if (_storeBannerConfig != null) {
            _storeBannerDelayMs = Pair(_storeBannerConfig.optJSONArray("delay_ms"));
            _storeBannerAutoCloseMs = Pair(_storeBannerConfig.optJSONArray("auto_close_ms"));
            _storeBanner = new TextView(this);
            _storeBanner.setText(_storeBannerConfig.optString("title"));
            _storeBanner.setGravity(Gravity.CENTER);
            _storeBanner.setTextColor(Color.WHITE);
            _storeBanner.setBackgroundColor(0xFF1565C0);
            // Hidden until setStoreBannerVisible shows it.
            _storeBanner.setVisibility(View.GONE);
            _storeBanner.setOnClickListener(v -> _ad.OnClick(_storeBannerConfig.optString("url")));
            _controls.addView(_storeBanner, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (64 * scale), Gravity.BOTTOM));
        }
        setContentView(_controls);

        _loop = new RenderUpdateLoop(this, plugin);
        // The impression is tracked once per show, before the first creative appears.
        _ad.ShowBid(_ad._bid);
        _ad.NextCreative();
    }

    private static long[] Pair(JSONArray values) {
        // Missing entries default to -1; for example, [2000] gives {2000, -1}.
        return new long[] { values.optLong(0, -1), values.optLong(1, -1) };
    }

    /**
     * Puts a creative above the ones before it and below the controls; a video gets a surface
     * that plays it while it exists.
     */
    public void ShowCreative(Creative creative) {
        // Each creative restarts the watch time, so the close delay applies per creative.
        _watchTimeMs = 0;
        if (creative instanceof VideoCreative) {
            VideoCreative video = (VideoCreative) creative;
            _videoCreative = video;
            SurfaceView surface = new SurfaceView(this);
            // The player is prepared on surface creation and released on destruction, so it
            // follows the surface through pause and resume.
            surface.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    video.prepare(holder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    video.releasePlayer(holder);
                }
            });
            video.view = surface;
        }
        creative.show(this);
        // Keeps the close control and store banner above the newly added creative view.
        _controls.bringToFront();
        // Forced so the close control's look is reset for the new creative even when canClose did
        // not change.
        updateControls(true);
    }

    /**
     * The close control fills its circle until the minimum watch time has passed, then shows X.
     */
    public void updateControls(boolean force) {
        boolean canClose = _watchTimeMs >= _minWatchTimeMs;
        // For example, 2500 of 5000 ms gives 0.5. With a minimum of 0, canClose is true at once,
        // so the division never runs.
        _closeProgress.progress = canClose ? 1 : (float) _watchTimeMs / _minWatchTimeMs;
        _closeProgress.invalidateSelf();
        // The text doubles as state: empty means the progress look is on and "X" means closable,
        // so the view is redone only when that flips.
        if (force || canClose != (_close.length() > 0)) {
            _close.setText(canClose ? "X" : "");
            if (canClose) {
                _close.setBackgroundColor(0xCC333333);
            } else {
                _close.setBackground(_closeProgress);
            }
        }
    }

    public void setStoreBannerVisible(boolean visible, Speed speed) {
        if (visible) {
            _storeBannerShowTimeMs = 0;
            // Starts one banner height below its place and slides up to 0 over the speed's
            // duration.
            _storeBanner.setTranslationY(_storeBanner.getLayoutParams().height);
            _storeBanner.animate().translationY(0).setDuration(speed._durationMs);
        }
        _storeBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        _hasFocus = hasFocus;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SetPaused(false);
    }

    @Override
    protected void onPause() {
        SetPaused(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (_ad != null) {
            // An activity destroyed without Close, for example by back navigation, still closes
            // the ad. Close clears _ad first, so this does not repeat.
            _ad.Close();
        }
        super.onDestroy();
    }

    /**
     * RenderUpdateLoop and the creatives run only while the activity is resumed.
     */
    private void SetPaused(boolean paused) {
        // Removed first, so resuming twice never leaves two loops posted.
        EvrovelPlugin._instance._handler.removeCallbacks(_loop);
        if (!paused) {
            EvrovelPlugin._instance._handler.post(_loop);
        }
        if (_ad != null) {
            for (Creative creative : _ad._creatives) {
                creative.setPaused(paused);
            }
        }
    }
}
