/*
 * Checks the calls that concern the plugin as a whole: start and its init answer, insights with
 * their timeout, event recording, and the nuid that persists in preferences.
 */
package com.evrovel.sdk;

import static com.evrovel.sdk.Example.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.evrovel.sdk.Unity.UnityWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

public class PluginTest extends SdkTest {
    @Test
    public void startAnswersWithThePlacementsAndASecondWrapperAtOnce() {
        // IOnReady carries the server's init JSON, and type 1 for banner-1 maps to
        // Placement.Types.Banner.
        assertTrue(calls.get(0).startsWith("IOnReady {\"placements\""));
        assertTrue(EvrovelPlugin._instance._placements.get("banner-1")._type == Placement.Types.Banner);
        // A second wrapper on the same plugin answers IOnReady with no wait, so "rewarded-1" now
        // appears in two lines.
        new UnityWrapper(Example.game, "example-app", Example.callback);
        assertEquals(2, Count(calls, "\"rewarded-1\""));
    }

    @Test
    public void insightsAnswerOnceWithTheDataOrATimeout() throws Exception {
        // The server echoes type, id and session_id and counts the events recorded for this nuid,
        // which is 0 here.
        wrapper.GetInsightsBridge(1, 7, 42);
        Example.Await("IOnInsights");
        assertEquals("IOnInsights 1 {\"type\":1,\"id\":7,\"session_id\":42,\"events\":0}", calls.get(1));
        // A listening socket that never responds: no answer arrives within 4.9 s, one timeout
        // answer arrives by 5.1 s, and no second answer follows.
        try (ServerSocket silent = new ServerSocket(0)) {
            EvrovelPlugin._serverUrl = "http://localhost:" + silent.getLocalPort();
            wrapper.GetInsightsBridge(2, 7, 42);
            Example.Wait(4900);
            assertEquals(0, Count(calls, "IOnInsights 2"));
            Example.Wait(200);
        }
        Example.Wait(500);
        assertEquals(1, Count(calls, "IOnInsights 2 error: timeout"));
        assertEquals(1, Count(calls, "IOnInsights 2"));
    }

    @Test
    public void recordSendsEveryField() throws Exception {
        // Every argument goes into the POST body after the nuid, in the order category, type,
        // index, name, number, info.
        wrapper.Record(1, 2, 0, "level_start", 3, "tutorial");
        AwaitRequest("/event");
        assertEquals(1, Count(requests, "POST /event {\"nuid\":\"" + wrapper.GetNuid(false)
                + "\",\"category\":1,\"type\":2,\"index\":0,\"name\":\"level_start\",\"number\":3,\"info\":\"tutorial\"}"));
    }

    @Test
    public void nuidStaysAfterARestartAndANewInstallGetsAnother() {
        // The nuid is the same with false or true and across a new Start. Only clearing the
        // evrovel_sdk preferences produces a different one.
        String nuid = wrapper.GetNuid(false);
        assertEquals(nuid, wrapper.GetNuid(true));
        assertEquals(nuid, Example.Start(url).GetNuid(false));
        RuntimeEnvironment.getApplication().getSharedPreferences("evrovel_sdk", 0).edit().clear().commit();
        assertNotEquals(nuid, Example.Start(url).GetNuid(false));
    }
}
