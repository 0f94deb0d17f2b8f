/*
 * Creative backed by a video downloaded into the app's data directory. startDownload submits a
 * VideoDownloader on the plugin executor; prepare then binds a MediaPlayer to a surface and reads
 * the duration, setPaused drives playback, and destroy cancels any download, releases the player
 * and deletes any cached file. Tracking URL lists are nulled by the code that fires them, so each
 * set fires once.
 */
package com.evrovel.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Future;

public final class VideoCreative extends Creative {
    public Future downloadTask;

    public String videoPath;
    public String videoFileName;
    public MediaPlayer mediaPlayer;
    public int duration;
    public int position;
    public boolean completed;

    public ArrayList<String> startUrls;
    public ArrayList<String> progressUrls25;
    public ArrayList<String> progressUrls50;
    public ArrayList<String> progressUrls75;
    public ArrayList<String> completeUrls;
    public ArrayList<String> clickUrls;
    public ArrayList<String> closeUrls;

    public VideoCreative(NAd ad) {
        super(ad, 0, 0, null, null);
    }

    @Override
    public final void startDownload() {
        startTime = EvrovelPlugin.Now();

        EvrovelPlugin instance = EvrovelPlugin._instance;
        downloadTask = instance._executor.submit(new VideoDownloader(this, instance._context, ad));
    }

    @Override
    public final void destroy() {
        if (downloadTask != null) {
            // cancel(true) interrupts the downloader thread, whose interrupt checks then skip
            // writing the file.
            downloadTask.cancel(true);
            downloadTask = null;
        }

        if (mediaPlayer != null) {
            // The player is stopped and detached from its surface before release, and the field
            // cleared so later calls see no player.
            mediaPlayer.stop();
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // A position of -1 marks the creative unusable; setPaused returns early on any negative
        // position.
        position = -1;
        if (videoFileName != null && videoFileName.length() > 0) {
            deleteVideoFile(EvrovelPlugin._instance._context, videoFileName);
            // The cached-video preferences are told the file is gone, matching the true recorded
            // after download.
            EvrovelPlugin._instance.UpdateCachedVideoPrefs(false, videoFileName);
            videoFileName = null;
        }

        ad = null;
    }

    public static String getVideoDirectory(Context context) {
        return context.getApplicationInfo().dataDir + "/video";
    }

    public final int prepare(SurfaceHolder surfaceHolder) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(surfaceHolder.getSurface());

        // A muted ad plays at zero volume on both channels.
        if(ad._isMutted) {
            mediaPlayer.setVolume(0, 0);
        }

        try {
            mediaPlayer.setDataSource(videoPath);
            // prepare runs synchronously; on any failure the player is released, the ad moves to
            // the next creative and -1 is returned instead of a duration in milliseconds.
            mediaPlayer.prepare();
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;

            ad.NextCreative();
            return -1;
        }

        mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));
        mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
        duration = mediaPlayer.getDuration();

        return duration;
    }

    @Override
    public final void setPaused(boolean paused) {
        if (position < 0 || mediaPlayer == null) {
            return;
        }

        if (paused) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } else {
            if (!mediaPlayer.isPlaying()) {
                // Resuming is skipped once position reaches duration, so a finished video stays
                // stopped.
                if (position < duration) {
                    mediaPlayer.start();
                }
            }
        }
    }

    public final int releasePlayer(SurfaceHolder surfaceHolder) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return -1;
    }

    public static void deleteVideoFile(Context context, String videoFileName) {
        // Builds the same path getVideoDirectory gives; a missing file is ignored.
        String directoryPath = context.getApplicationInfo().dataDir + "/video";
        String videoPath = directoryPath + "/" + videoFileName;

        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            videoFile.delete();
        }
    }
}
