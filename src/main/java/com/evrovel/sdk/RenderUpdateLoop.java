/*
 * Per-frame tick for an ad's renderer activity, reposting itself on the plugin handler 16 ms after
 * each pass until removed. Each pass measures elapsed focused time, derives watch time from the
 * video position or accumulated time, fires quarter-progress video trackers once each, shows or
 * auto-hides the store banner, rewards or advances the ad once minimum watch time is reached, then
 * refreshes the controls.
 */
package com.evrovel.sdk;

public final class RenderUpdateLoop implements Runnable {
    public final RendererActivity renderer;
    public final EvrovelPlugin plugin;

    @Override
    public final void run() {
        // _lastUpdateTime of -1 means no previous focused frame, so the first frame after gaining
        // focus yields dTime 0 and unfocused time is never counted; frames at 1000 and 1016 give
        // 16.
        long dTime = 0;
        if (renderer._hasFocus) {
            long time = EvrovelPlugin.Now();
            if (renderer._lastUpdateTime != -1) {
                dTime = time - renderer._lastUpdateTime;
            }
            renderer._lastUpdateTime = time;
        } else {
            renderer._lastUpdateTime = -1;
        }

        if (renderer._videoCreative != null) {
            // Watch time stays 0 unless the video's ad is attached to a renderer and its player
            // exists.
            int watchTime = 0;
            VideoCreative v = renderer._videoCreative;
            if (v.ad != null && v.ad._rendererActivity != null) {
                if (v.mediaPlayer != null) {
                    if (v.completed) {
                        watchTime = v.position;
                    } else {
                        if (v.position >= 0 && v.mediaPlayer.isPlaying()) {
                            // The player position is read only while short of duration; a negative
                            // reading is ignored and the last position kept.
                            if (v.position < v.duration) {
                                int videoPosition = v.mediaPlayer.getCurrentPosition();
                                if (videoPosition >= 0) {
                                    v.position = videoPosition;
                                }
                            }

                            // The float cast makes this real division: position 7500 of duration
                            // 30000 gives 0.25, firing the 25 percent URLs.
                            double videoProgress = (float) v.position / v.duration;

                            if (videoProgress >= 0.25) {
                                if (v.progressUrls25 != null) {
                                    for (String url : v.progressUrls25) {
                                        RestHelper restHelper = plugin._restHelper;
                                        restHelper.executor.execute(new TrackingRequest(restHelper, url));
                                    }
                                    // Nulling the list makes each quarter's trackers fire once,
                                    // though the check repeats every frame.
                                    v.progressUrls25 = null;
                                }
                            }
                            if (videoProgress >= 0.5) {
                                if (v.progressUrls50 != null) {
                                    for (String url : v.progressUrls50) {
                                        RestHelper restHelper = plugin._restHelper;
                                        restHelper.executor.execute(new TrackingRequest(restHelper, url));
                                    }
                                    v.progressUrls50 = null;
                                }
                            }
                            if (videoProgress >= 0.75) {
                                if (v.progressUrls75 != null) {
                                    for (String url : v.progressUrls75) {
                                        RestHelper restHelper = plugin._restHelper;
                                        restHelper.executor.execute(new TrackingRequest(restHelper, url));
                                    }
                                    v.progressUrls75 = null;
                                }
                            }
                            watchTime = v.position;
                        }
                    }
                }
            }
            renderer._watchTimeMs = watchTime;
        } else {
            // Without a video, watch time is the sum of focused frame gaps.
            renderer._watchTimeMs += dTime;
        }

        if (renderer._storeBannerConfig != null) {
            // Update store banner
            int index = renderer._creativeIndex == 0 ? 0 : 1;
            // A show time of -1 means not yet shown, and a negative delay disables showing. Once
            // shown, time accumulates until the auto-close limit, then -2 matches neither branch
            // again.
            if (renderer._storeBannerShowTimeMs == -1) {
                if (renderer._storeBannerDelayMs[index] >= 0 && renderer._watchTimeMs >= renderer._storeBannerDelayMs[index]) {
                    renderer._isStoreBannerTime = true;
                    renderer.setStoreBannerVisible(true, Speed.Slow);
                }
            } else if (renderer._storeBannerShowTimeMs >= 0) {
                renderer._storeBannerShowTimeMs += dTime;
                if (renderer._storeBannerAutoCloseMs[index] >= 0 && renderer._storeBannerShowTimeMs >= renderer._storeBannerAutoCloseMs[index]) {
                    renderer._isStoreBannerTime = false;
                    renderer._storeBannerShowTimeMs = -2;
                    renderer.setStoreBannerVisible(false, Speed.Slow);
                }
            }
        }

        // Once minimum watch time is reached, rewarded ads get TryReward each frame, and with a
        // positive minimum a non-video creative the user has not clicked advances if its bid has
        // _autoClick.
        if (renderer._ad != null && renderer._watchTimeMs >= renderer._minWatchTimeMs) {
            if (renderer._ad instanceof NRewarded) {
                ((NRewarded) renderer._ad).TryReward();
            }

            if (renderer._minWatchTimeMs > 0) {
                if (renderer._videoCreative == null && !renderer._ad._clickRecorded && renderer._ad._bid._autoClick) {
                    renderer._ad.NextCreative();
                }
            }
        }

        renderer.updateControls(false);
        plugin._handler.postDelayed(this, 16);
    }

    public RenderUpdateLoop(RendererActivity a, EvrovelPlugin p) {
        renderer = a;
        plugin = p;
    }
}
