/*
 * Sends stored statistics events to the server, one HTTP POST at a time. upload checks the store,
 * then doReuseConnection makes up to three passes. Each pass takes the first stored event, writes
 * it as the UTF-8 request body and reads the whole response. The event is removed from the store
 * only on a 2xx status. A failed pass is logged, and the next pass retries the same first event.
 */
package io.rong.imlib.statistics;

import android.os.Build;

import io.rong.common.rlog.RLog;
import io.rong.imlib.common.NetUtils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class StatisticsProcessor {

    /**
     * 30 seconds each for connecting and for reading.
     */
    private static final int CONNECT_TIMEOUT_IN_MILLISECONDS = 30000;
    private static final int READ_TIMEOUT_IN_MILLISECONDS = 30000;
    /**
     * Passes per upload call: either up to three different events sent, or the same event tried up
     * to three times.
     */
    private static final int NUMBER_TO_TRY = 3;

    private final String mServerUrl;
    private final StatisticsStore mStore;
    private final String mDeviceID;

    public StatisticsProcessor(String serverUrl, StatisticsStore store, String deviceID) {
        mServerUrl = serverUrl;
        mStore = store;
        mDeviceID = deviceID;

        // On API levels below 8, HTTP keep-alive is turned off for the whole process through a
        // system property.
        if (Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    public void upload() {
        // A quick check before the loop; the loop still calls getConnections again on each pass.
        if (mStore.isEmptyConnections()) {
            RLog.e(Statistics.TAG, "no connections data locally.");
            return;
        }

        doReuseConnection();
    }

    private HttpURLConnection openConnection() throws Exception {
        HttpURLConnection conn = NetUtils.createURLConnection(mServerUrl);
        conn.setConnectTimeout(CONNECT_TIMEOUT_IN_MILLISECONDS);
        conn.setReadTimeout(READ_TIMEOUT_IN_MILLISECONDS);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        return conn;
    }

    private void doReuseConnection() {
        int count = NUMBER_TO_TRY;
        while (count > 0) {
            HttpURLConnection conn = null;
            try {
                // Decremented before any work, so every pass, failed or not, uses up one of the
                // three.
                count--;
                String[] storedEvents = mStore.getConnections();

                if (storedEvents == null || storedEvents.length == 0) {
                    break;
                }

                // init accepts a null deviceID, so this is where a missing ID stops all sending;
                // the events stay in the store.
                if (mDeviceID == null || (mDeviceID != null && mDeviceID.length() == 0)) {
                    if (Statistics.sharedInstance().isLoggingEnabled()) {
                        RLog.i(Statistics.TAG, "No Device ID available yet, skipping request " + storedEvents[0]);
                    }
                    break;
                } else {
                    final String eventData = storedEvents[0];
                    // A connection carries one request: each pass opens its own.
                    conn = openConnection();

                    final OutputStream os = conn.getOutputStream();
                    final BufferedWriter writer;
                    writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));

                    writer.write(eventData);

                    writer.flush();
                    writer.close();
                    os.close();

                    conn.connect();

                    // For error statuses HttpURLConnection.getInputStream throws. Those responses
                    // therefore end in the catch block, and the event stays stored.
                    final BufferedInputStream responseStream = new BufferedInputStream(conn.getInputStream());
                    // The body is drained and then discarded; only the status code below decides
                    // success.
                    final ByteArrayOutputStream responseData = new ByteArrayOutputStream(256);

                    int c;
                    while ((c = responseStream.read()) != -1) {
                        responseData.write(c);
                    }
                    responseStream.close();

                    final int responseCode = conn.getResponseCode();
                    final boolean success = responseCode >= 200 && responseCode < 300;

                    RLog.d(Statistics.TAG, "code=" + responseCode);
                    if (!success) {
                        if (Statistics.sharedInstance().isLoggingEnabled()) {
                            RLog.w(Statistics.TAG, "HTTP error response code was " + responseCode + " from submitting event data: " + eventData);
                        }
                    }

                    if (success) {
                        // Removing storedEvents[0] lets the next pass pick up the following event.
                        mStore.removeConnection(storedEvents[0]);
                    }
                }
            } catch (Exception e) {
                RLog.e(Statistics.TAG, "exception :" + e.getMessage());
            } finally {
                if (conn != null) {
                    // Disconnect runs on every pass, including passes that end in an exception.
                    conn.disconnect();
                }
            }
        }
    }
}
