/*
 * Unpauses its VideoCreative once the player reports that it is prepared.
 */
package com.evrovel.sdk;

import android.media.MediaPlayer;

/**
 * Starts playback once the player is prepared and fires the start trackers once.
 */
public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoCreative video;

    @Override
    public final void onPrepared(MediaPlayer player) {
        EvrovelPlugin._instance._restHelper.Track(video.startUrls);
        // The list is cleared after it is passed on, so a later onPrepared does not hand Track the
        // same list again.
        video.startUrls = null;
        video.setPaused(false);
    }

    public VideoPreparedListener(VideoCreative v) {
        video = v;
    }
}
