/*
 * Banner ad shown inside the game's own activity rather than RendererActivity. Show takes the
 * loaded creative out of _creatives into _creative and hands attaching to BannerShowRunnable on
 * the UI thread. With auto refresh, _refreshCheck polls every second on the plugin's handler and
 * lets BannerStateUpdater swap in the preloaded banner. Time spent hidden goes into
 * _hiddenDuration, so it does not count toward the refresh interval.
 */
package com.evrovel.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A banner in the game's activity. With auto refresh, the next bid's creative is preloaded
 * (_nextBannerState 1 while it loads, 5 once loaded, 8 when it failed) and BannerStateUpdater swaps
 * it in once the banner has been on screen for RefreshTimeMs.
 */
public class NBanner extends NAd {
    public enum Position {
        NONE,
        TOP,
        BOTTOM;

        public static Position FromInt(int position) {
            // The int is an ordinal: 0 is NONE, 1 TOP and 2 BOTTOM, and any other value throws
            // ArrayIndexOutOfBoundsException.
            return values()[position];
        }
    }

    public static final long RefreshTimeMs = 30000;

    public final Position _position;
    public boolean _autoRefresh;
    public Creative _creative;
    public BidResponse _nextBannerBid;
    public int _nextBannerState;
    /**
     * When the current banner's display period began, on the Now clock.
     */
    public long _stateStart;
    public long _hiddenDuration;
    /**
     * -1 means visible; otherwise it holds the Now time at which Hide was called.
     */
    public long _hideStart = -1;

    private final Runnable _refreshCheck = new Runnable() {
        @Override
        public void run() {
            long now = EvrovelPlugin.Now();
            // Refreshes only while visible and once the next banner has settled, after 30000 ms of
            // shown time. With a start of 1000 and 5000 hidden, now must reach 36000.
            if (_hideStart < 0 && (_nextBannerState == 5 || _nextBannerState == 8)
                    && now - _stateStart - _hiddenDuration >= RefreshTimeMs) {
                new BannerStateUpdater(NBanner.this, now).run();
            }
            // Reposts itself every second until Close removes it.
            EvrovelPlugin._instance._handler.postDelayed(this, 1000);
        }
    };

    public NBanner(String id, Position position) {
        super(id);
        _position = position;
    }

    public void SetAutoRefresh(boolean autoRefresh) {
        _autoRefresh = autoRefresh;
    }

    public View GetView() {
        return _creative.view;
    }

    /**
     * The first show takes the loaded creative; a show after Hide puts the same one back.
     */
    @Override
    public void Show(Activity activity) {
        if (_creative == null) {
            // Nothing shown and nothing loaded, so the base Show reports NotLoaded.
            if (!_loaded) {
                super.Show(activity);
                return;
            }
            _loaded = false;
            // Removing the creative from _creatives keeps it apart from the next bid's creatives,
            // which LoadBid adds to the same list.
            _creative = _creatives.remove(0);
            ShowBid(_bid);
            _stateStart = EvrovelPlugin.Now();
            if (_autoRefresh) {
                StartPreloadingNext();
                EvrovelPlugin._instance._handler.post(_refreshCheck);
            }
        } else if (_hideStart >= 0) {
            // If hidden at 10000 and shown again at 14000, for example, 4000 ms is excluded from
            // the refresh interval.
            _hiddenDuration += EvrovelPlugin.Now() - _hideStart;
            _hideStart = -1;
        }
        activity.runOnUiThread(new BannerShowRunnable(this, activity));
    }

    public void Hide() {
        if (_creative != null && _hideStart < 0) {
            _hideStart = EvrovelPlugin.Now();
            _creative.detach();
        }
    }

    @Override
    public void Close() {
        // Removed first, so the check cannot run BannerStateUpdater during teardown.
        EvrovelPlugin._instance._handler.removeCallbacks(_refreshCheck);
        if (_creative != null) {
            _creative.destroy();
            _creative = null;
        }
        _nextBannerState = 0;
        _hiddenDuration = 0;
        _hideStart = -1;
        super.Close();
    }

    public void StartPreloadingNext() {
        _nextBannerState = 1;
        RequestBid((bid, error) -> {
            // Close resets the state to 0, so an answer that arrives after it is dropped.
            if (_nextBannerState != 1) {
                return;
            }
            if (error != null) {
                _nextBannerState = 8;
            } else {
                LoadBid(_nextBannerBid = bid);
            }
        });
    }

    @Override
    void OnLoadResult(NError error) {
        // While preloading, a load result only moves the preload state and does not touch _loaded
        // or the listener.
        if (_nextBannerState == 1) {
            _nextBannerState = error == null ? 5 : 8;
        } else {
            super.OnLoadResult(error);
        }
    }

    @Override
    FrameLayout.LayoutParams LayoutParams(Creative creative) {
        int gravity = Gravity.NO_GRAVITY;
        // Cases 2 and 3 centre the banner at the top or the bottom, and any other value leaves it
        // with no gravity.
        switch (BannerPositionMap.PositionCases[_position.ordinal()]) {
            case 2:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 3:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
        }
        // Uses the creative's density-scaled size, not full screen.
        return new FrameLayout.LayoutParams(creative.width, creative.height, gravity);
    }
}
