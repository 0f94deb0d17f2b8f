/*
 * Covers the rewarded placement, whose bid is a video followed by an HTML end card. The video is
 * downloaded and recorded in preferences on load, plays under RendererActivity, and is deleted
 * when the ad closes. A download that fails fails the load.
 */
package com.evrovel.sdk;

import static com.evrovel.sdk.Example.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Set;

public class RewardedTest extends SdkTest {
    static final String ID = "rewarded-1";

    /**
     * The file names the SDK records as cached, read straight from its preferences.
     */
    static Set<String> CachedVideos() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("evrovel_sdk", 0).getStringSet("cached_videos", Set.of());
    }

    @Test
    public void aVideoPlaysMutedWithEachTrackerOnceRewardsOnceThenTheEndCardAndClose() throws Exception {
        wrapper.Load(ID);
        // A video ad reports its size as 0 x 0.
        Example.Await("IOnLoad " + ID + " 0 0");
        VideoCreative video = (VideoCreative) EvrovelPlugin._instance._ads.get(0)._creatives.get(0);
        File file = new File(video.videoPath);
        assertEquals(new File(VideoCreative.getVideoDirectory(RuntimeEnvironment.getApplication()), video.videoFileName), file);
        assertTrue(file.length() > 0 && CachedVideos().contains(video.videoFileName));
        // Mute applies at once to the playing player, in both directions.
        wrapper.Mute(ID, true);
        wrapper.Show(ID);
        Example.Await("(host) opens RendererActivity");
        MediaPlayer player = video.mediaPlayer;
        assertTrue(player.isPlaying());
        assertEquals(0, shadowOf(player).getLeftVolume(), 0);
        wrapper.Mute(ID, false);
        assertEquals(1, shadowOf(player).getLeftVolume(), 0);
        wrapper.Mute(ID, true);
        assertEquals(0, shadowOf(player).getLeftVolume(), 0);
        // Pausing and resuming the activity pauses and resumes playback.
        Example.renderer.pause();
        assertFalse(player.isPlaying());
        Example.renderer.resume();
        assertTrue(player.isPlaying());
        Example.Wait(1000);
        // Seeking to 6.5 s of the 8 s media brings IOnReward within 100 ms, and 2 s later playback
        // has reached the end.
        player.seekTo(6500);
        Example.Wait(100);
        assertTrue(calls.contains("IOnReward " + ID));
        Example.Wait(2000);
        // Each tracker hits the server exactly once, even though the seek jumped over the 25% and
        // 50% points.
        for (String tracker : new String[] { "/start", "/q25", "/q50", "/q75", "/complete" }) {
            AwaitRequest(tracker);
            assertEquals(tracker, 1, Count(requests, tracker));
        }
        assertEquals(1, Count(calls, "IOnReward"));
        // After the video, the renderer is on creative 1, the end card.
        assertEquals(1, Example.renderer.get()._creativeIndex);
        // The end card's unload closes the ad, fires the /close tracker, and removes the cached
        // file and its preference entry.
        Example.Js("unload");
        Example.Wait(100);
        assertTrue(calls.contains("IOnClose " + ID));
        AwaitRequest("/close");
        assertFalse(file.exists() || CachedVideos().contains(file.getName()));
    }

    @Test
    public void aVideoThatCannotBeFetchedFailsTheLoad() throws Exception {
        // First a video URL that gives 404, then one on port 1. Both fail with Network errors and
        // leave nothing to show.
        String bid = "{\"id\":\"b\",\"price\":1,\"creatives\":[{\"type\":\"video\",\"url\":\"%s\"}]}";
        wrapper.LoadWithBidResponse(ID, String.format(bid, url + "/missing.mp4"));
        Example.Await("IOnLoadFail " + ID + " Network: Error loading video: 404");
        wrapper.LoadWithBidResponse(ID, String.format(bid, "http://localhost:1/video.mp4"));
        Example.Await(() -> Count(calls, "IOnLoadFail " + ID + " Network") == 2);
        assertEquals(0, wrapper.CansShow(ID));
    }
}
