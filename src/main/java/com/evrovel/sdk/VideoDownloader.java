/*
 * Downloads a video creative's file on a worker thread and reports the outcome. The file name
 * comes from the ad and URL hash codes, so the same ad object and URL map to one cache file, which
 * is reused if present. Otherwise the body of an HTTP 200 response is streamed to the file and
 * recorded in cached-video prefs; downloadTask is then cleared and finishLoading gets the error or
 * null.
 */
package com.evrovel.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class VideoDownloader implements Runnable  {
    public final Context context;

    public final VideoCreative videoCreative;
    public final NAd ad;

    @Override
    public final void run() {
        NError error = null;
        HttpURLConnection connection = null;
        try {
            String videoDirectoryPath = VideoCreative.getVideoDirectory(context);

            File videoDirectory = new File(videoDirectoryPath);
            if (!videoDirectory.exists()){
                // Only the last directory level is created; the app data directory above it
                // already exists.
                videoDirectory.mkdir();
            }

            // For example, hash codes 12345 and -678 give the name 12345_-678.
            videoCreative.videoFileName = ad.hashCode() + "_" + videoCreative.url.hashCode();
            videoCreative.videoPath = videoDirectoryPath + "/" + videoCreative.videoFileName;

            File videoFile = new File(videoCreative.videoPath);
            if (videoFile.exists()) {
                // video is already downloaded
                videoCreative.finishLoading(null);
                videoCreative.downloadTask = null;
                return;
            }
            
            URL url = new URL(videoCreative.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(RestHelper.connectTimeoutMs);
            connection.setReadTimeout(RestHelper.readTimeoutMs);

            connection.connect();
            // Interrupt checks after connect and after the status line let destroy's cancel stop
            // the download before the file is written.
            if (!Thread.currentThread().isInterrupted()) {
                int httpResponse = connection.getResponseCode();
                if (httpResponse == HttpURLConnection.HTTP_OK) {
                    if (!Thread.currentThread().isInterrupted()) {
                        try (InputStream input = connection.getInputStream();
                             OutputStream output = new FileOutputStream(videoCreative.videoPath)) {

                            byte[] data = new byte[1024];

                            int count;
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }
                        }

                        connection.disconnect();

                        EvrovelPlugin._instance.UpdateCachedVideoPrefs(true, videoCreative.videoFileName);
                    }
                } else {
                    // Any other status becomes a network error such as "Error loading video: 404".
                    error = new NError(ErrorType.Network, "Error loading video: " + httpResponse);
                }
            }
        } catch (Exception e) {
            // Exceptions, including timeouts, become a network error carrying their message.
            error = new NError(ErrorType.Network, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        videoCreative.downloadTask = null;
        videoCreative.finishLoading(error);
    }

    public VideoDownloader(VideoCreative vc, Context c, NAd a) {
        videoCreative = vc;
        context = c;
        ad = a;
    }
}
