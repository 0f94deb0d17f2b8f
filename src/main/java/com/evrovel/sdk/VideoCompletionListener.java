/*
 * On playback end, fires the complete trackers once, marks the video done, tries to reward a
 * rewarded ad, then advances to the next creative.
 */
package com.evrovel.sdk;

import android.media.MediaPlayer;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VideoCreative video;
    
    @Override
    public final void onCompletion(MediaPlayer player) {
        EvrovelPlugin plugin = EvrovelPlugin._instance;
        
        if (video.completeUrls != null) {
            for (String url : video.completeUrls) {
                RestHelper restHelper = plugin._restHelper;
                restHelper.executor.execute(new TrackingRequest(restHelper, url));
            }
            video.completeUrls = null;
        }

        video.completed = true;
        if (video.ad instanceof NRewarded) {
            ((NRewarded)video.ad).TryReward();
        }
        
        // Pinning position to duration lets the render loop report full watch time and keeps
        // setPaused from restarting playback.
        video.position = video.duration;
        video.mediaPlayer.pause();

        video.ad.NextCreative();
    }

    public VideoCompletionListener(VideoCreative v) {
        video = v;
    }
}
