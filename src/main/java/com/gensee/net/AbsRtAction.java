/*
 * Sends GET and POST requests over HttpURLConnection on the shared ThreadPool and hands each
 * outcome to a Response callback on that worker thread. doGetRequest and doPostRequest both go
 * through request, which uses POST only when a body is given, reads the whole body on status 200
 * and turns every other outcome into one of three negative error codes. With a non-null Response,
 * each request ends in exactly one call, either onRes or onConnectError. The handler given to the
 * constructor is kept in a protected field for subclasses.
 */
package com.gensee.net;

import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.utils.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP requests of the SDK. Each request runs on a worker thread and answers through its
 * {@link Response} on that thread.
 */
public class AbsRtAction {
    private static final String TAG = "AbsRtAction";
    /** The server could not be reached (connect or read failed). */
    private static final int ERR_CONNECT = -100;
    /** The server answered with an HTTP status other than 200. */
    private static final int ERR_HTTP_STATUS = -101;
    /** The request could not be made (bad URL and the like). */
    private static final int ERR_UNKNOWN = -102;
    /**
     * Used for both the connect and the read timeout, in milliseconds (15 s); a timeout is an
     * IOException and so ends as ERR_CONNECT.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Protected so that subclasses can pass the answers they get to it.
     */
    protected AbsRtHandler mHttpHandler;

    public AbsRtAction(AbsRtHandler handler) {
        this.mHttpHandler = handler;
    }

    /**
     * Both methods run on the pool thread, not the main thread, so an implementation that touches
     * views has to switch threads itself.
     */
    public interface Response {
        void onRes(String res);

        /**
         * err is one of the three ERR_ codes; desc is the HTTP status text or the exception's
         * text.
         */
        void onConnectError(int err, String desc);
    }

    /**
     * Encodes query and form values through StringUtil.
     */
    protected String urlEncode(String s) {
        return StringUtil.urlEncode(s);
    }

    /**
     * formBody is sent as given, so it must already be url-encoded; a null body makes this a GET,
     * because request picks the method only by whether the body is null.
     */
    protected void doPostRequest(final String url, final String formBody, final Response response) {
        request(url, formBody, response);
    }

    protected void doGetRequest(final String url, final Response response) {
        request(url, null, response);
    }

    /**
     * Returns at once; the connection, the read and the callback all happen on the pool thread.
     */
    private void request(final String url, final String body, final Response response) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                String res = null;
                int err = 0;
                String desc = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setUseCaches(false);
                    // Without a body the connection keeps HttpURLConnection's default method, GET.
                    if (null != body) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        // Encoded as UTF-8 to match the charset named in the Content-Type header.
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    // For any status other than 200 the body is not read and only the code goes
                    // into desc, e.g. 404 gives "http status 404".
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        res = read(conn.getInputStream());
                    } else {
                        err = ERR_HTTP_STATUS;
                        desc = "http status " + code;
                    }
                } catch (IOException e) {
                    // Failed connects, timeouts and failed reads or writes end up here.
                    err = ERR_CONNECT;
                    desc = e.toString();
                } catch (RuntimeException e) {
                    // Unchecked exceptions end up here, e.g. a ClassCastException when the URL's
                    // scheme opens a connection that is not an HttpURLConnection.
                    err = ERR_UNKNOWN;
                    desc = e.toString();
                } finally {
                    // Runs on success and failure alike; conn is still null only when
                    // openConnection itself threw.
                    if (null != conn) {
                        conn.disconnect();
                    }
                }
                // With no callback the outcome is dropped, after the connection has already been
                // closed.
                if (null == response) {
                    return;
                }
                // res is non-null only after a 200 answer; an empty 200 body is delivered as ""
                // through onRes, not as an error.
                if (null != res) {
                    GenseeLog.d(TAG, "res " + url + " -> " + res);
                    response.onRes(res);
                } else {
                    GenseeLog.w(TAG, "request " + url + " failed: " + err + " " + desc);
                    response.onConnectError(err, desc);
                }
            }
        });
    }

    /**
     * Loads the whole stream into memory and decodes it as UTF-8, whatever charset the server
     * declares.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // in.read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
