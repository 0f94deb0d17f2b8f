/*
 * Base class for the SDK tests. One server process serves every test in the JVM, while each test
 * gets a fresh wrapper and plugin and an empty request log. Count and AwaitRequest match by
 * substring.
 */
package com.evrovel.sdk;

import com.evrovel.sdk.Unity.UnityWrapper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the stand-in ad server once (README's command, on a free port) and the SDK through
 * UnityWrapper before each test; requests holds the server's lines.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    static String url;
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    UnityWrapper wrapper;

    @Before
    public void start() throws Exception {
        // url is static, so only the first test starts the server; the shutdown hook kills it when
        // the JVM exits.
        if (url == null) {
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java", "0")
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // The first output line carries the port. Every non-digit is dropped, so that line
            // must contain no other digits.
            url = "http://localhost:" + lines.readLine().replaceAll("\\D", "");
            // A background thread adds each later server line, one per request, to requests.
            new Thread(() -> lines.lines().forEach(requests::add)).start();
        }
        requests.clear();
        wrapper = Example.Start(url);
        Example.Await("IOnReady");
    }

    static long Count(List<String> lines, String text) {
        // Holds the synchronized list's lock while streaming, because its iteration is not
        // synchronized by itself.
        synchronized (lines) {
            return lines.stream().filter(line -> line.contains(text)).count();
        }
    }

    static void AwaitRequest(String text) throws InterruptedException {
        Example.Await(() -> Count(requests, text) > 0);
    }
}
