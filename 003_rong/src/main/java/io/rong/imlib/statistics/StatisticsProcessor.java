/*
 * Sends cached statistics records to the statistics server, one HTTP POST per record. upload()
 * stops early when the StatisticsStore holds nothing, prepares a first POST connection and hands
 * it to doReuseConnection, which makes at most three attempts. Each attempt sends the store's
 * first record as the request body and removes that record from the store only after a 2xx
 * response. The store is shared with the Statistics class, which adds records, so a record that
 * fails stays queued for a later upload() call.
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

public class StatisticsProcessor {
    private static final int CONNECT_TIMEOUT_IN_MILLISECONDS = 30 * 1000;
    private static final int READ_TIMEOUT_IN_MILLISECONDS = 30 * 1000;
    // try to send connection data a few times, before giving up
    private static final int NUMBER_TO_TRY = 3;
    private final String mServerUrl;
    private final StatisticsStore mStore;
    private final String mDeviceID;

    public StatisticsProcessor(String serverURL, StatisticsStore store, String deviceID) {
        mServerUrl = serverURL;
        mStore = store;
        mDeviceID = deviceID;
        // System.setProperty changes keep-alive for every HTTP connection in the process, not only
        // this processor's, and does so only on platform levels below FROYO.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * With five records stored and every send succeeding, one call sends the first three and
     * leaves two for the next call; with a failing server, the same first record is tried three
     * times.
     */
    public void upload() {
        if (mStore.isEmptyConnections()) {
            RLog.e(Statistics.TAG, "no connections data locally.");
            return; // nothing to upload
        }
        // create connection
        HttpURLConnection conn = null;
        try {
            conn = NetUtils.createURLConnection(mServerUrl);
            conn.setConnectTimeout(CONNECT_TIMEOUT_IN_MILLISECONDS);
            conn.setReadTimeout(READ_TIMEOUT_IN_MILLISECONDS);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
        } catch (Exception e) {
            e.printStackTrace();
            RLog.e(Statistics.TAG, "createURLConnection has exception. ");
            return;
        }

        // The first attempt uses this connection; each later attempt opens its own, and each is
        // disconnected once its attempt ends.
        doReuseConnection(conn);

        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Three passes happen unless the store empties or no device ID is set; either case returns at
     * once and leaves any remaining records stored.
     */
    private void doReuseConnection(HttpURLConnection conn) {
        int numberOfAttempts = 0;

        // keep on sending as long as there are more connections stored and
        // we haven't reached our limit of attempts
        while (numberOfAttempts < NUMBER_TO_TRY) {
            try {
                numberOfAttempts++;
                if (numberOfAttempts > 1) {
                    conn = createConnection();
                }
                // get stored connections
                String[] storedConnections = mStore.getConnections();

                // if no more connections left, we are done
                if (storedConnections == null || storedConnections.length == 0) {
                    return;
                }
                // if no device ID is available, we can't request, so we wait
                if (mDeviceID == null || mDeviceID.length() == 0) {
                    if (Statistics.sharedInstance().isLoggingEnabled()) {
                        RLog.i(
                                Statistics.TAG,
                                "No Device ID available yet, skipping request "
                                        + storedConnections[0]);
                    }
                    // Without a device ID nothing is sent and no further attempt is made; because
                    // mDeviceID is final, the records wait until a processor is built with an ID.
                    return;
                }

                String eventData = storedConnections[0];

                // Opening the output stream already connects the request, so the connect() call
                // below has no further effect; the body is the stored record written as UTF-8
                // text.
                OutputStream os = conn.getOutputStream();
                BufferedWriter out =
                        new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                out.write(eventData);
                out.flush();
                out.close();
                os.close();

                conn.connect();

                // The response body is read to the end and not inspected; only the status code
                // decides success.
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baos.write(current);
                }
                bis.close();

                int code = conn.getResponseCode();
                // For example, 200 or 204 counts as sent, while 302 or 500 keeps the record in the
                // store.
                boolean succeeded = code >= 200 && code < 300;
                RLog.d(Statistics.TAG, "code=" + code);
                if (!succeeded) {
                    if (Statistics.sharedInstance().isLoggingEnabled()) {
                        RLog.w(
                                Statistics.TAG,
                                "HTTP error response code was "
                                        + code
                                        + " from submitting event data: "
                                        + eventData);
                    }
                }

                // mark as sent
                if (succeeded) {
                    // sent connection, delete it
                    mStore.removeConnection(storedConnections[0]);
                }

            } catch (Exception ex) {
                // HttpURLConnection throws from getInputStream for status 400 and above, so those
                // responses end here too: the attempt is counted and the record stays in the
                // store.
                RLog.e(Statistics.TAG, "exception :" + ex.getMessage());
            } finally {
                conn.disconnect();
            }
        }
    }

    /**
     * Builds the same POST setup that upload() uses for the first attempt, for use by the second
     * and third passes.
     */
    private HttpURLConnection createConnection() throws Exception {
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
}
