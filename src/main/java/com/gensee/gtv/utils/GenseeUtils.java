/*
 * Provides small app helpers: the version name, the screen density, a foreground check, and
 * directSendLog, which posts LogCatService's file to the upload address of the last login.
 * directSendLog builds the URL on the calling thread and runs the POST on ThreadPool. It reports
 * each stage through tell, which posts a Toast to the main looper unless the call is silent.
 */
package com.gensee.gtv.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.gensee.entity.LoginResEntity;
import com.gensee.gtv.R;
import com.gensee.gtv.service.LogCatService;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.utils.ThreadPool;
import com.gensee.utils.upload.LogProperty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class GenseeUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives "" rather than null; directSendLog URL-encodes this value as
            // the version.
            return "";
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * True when the app's process is not the one in the foreground.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the process whose name equals the package name is checked.
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // When the list is null or holds no such process, the app counts as being in the
        // foreground.
        return false;
    }

    /**
     * Sends the app's log (LogCatService's file) with who it belongs to (LogProperty) to the upload
     * address of the last login (its LoginResEntity's uploadCtrlServerUrl). Before any login there
     * is no address: nothing is sent and the user is told so.
     *
     * @param silent true sends without telling the user anything
     */
    public static void directSendLog(Context context, final boolean silent) {
        // The application context is used, so the Toasts and the background task hold no Activity.
        final Context app = context.getApplicationContext();
        LoginResEntity entity = null == GenseeLog.reportInfo ? null : GenseeLog.reportInfo.getLoginEntityInfo();
        final String address = null == entity ? null : entity.getUploadCtrlServerUrl();
        if (StringUtil.isEmpty(address)) {
            tell(app, R.string.gs_log_no_address, silent);
            return;
        }
        LogProperty property = LogProperty.getIns();
        // Parameters are joined with & when the address already has a query and with ? otherwise:
        // an address ending in ...?a=1 gets &name=..., while a bare path gets ?name=.... Text
        // values are URL-encoded, and userId and siteId are written as plain numbers.
        final String url = address + (address.contains("?") ? "&" : "?")
                + "name=" + StringUtil.urlEncode(property.getName())
                + "&webcastId=" + StringUtil.urlEncode(property.getWebcastId())
                + "&userId=" + property.getUserId()
                + "&siteId=" + property.getSiteId()
                + "&version=" + StringUtil.urlEncode(getVersionName(app))
                + "&device=" + StringUtil.urlEncode(Build.MODEL);
        final File logFile = LogCatService.getLogFile(app);
        // The sending Toast is posted before the task is queued, so the result Toast from the
        // worker comes after it.
        tell(app, R.string.gs_log_sending, silent);
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    // The whole file is read into memory and written in one go; if the file is
                    // missing, the body is empty.
                    out.write(readFile(logFile));
                    out.close();
                    // Only a 2xx status counts as sent: 204 / 100 is 2, while 302 / 100 is 3 and
                    // counts as a failure.
                    ok = conn.getResponseCode() / 100 == 2;
                    conn.disconnect();
                } catch (IOException e) {
                    GenseeLog.w("GenseeUtils", e);
                }
                // Reached after a success or an IOException alike, so the user learns the outcome
                // unless the call is silent.
                tell(app, ok ? R.string.gs_log_send_ok : R.string.gs_log_send_fail, silent);
            }
        });
    }

    private static byte[] readFile(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the file, and the > 0 test stops the loop there.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
        }
        return bytes.toByteArray();
    }

    private static void tell(final Context context, final int textId, boolean silent) {
        if (silent) {
            return;
        }
        // Toasts are shown on the main thread, and this method is also called from a pool thread,
        // so the text is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
