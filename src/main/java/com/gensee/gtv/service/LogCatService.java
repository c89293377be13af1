/*
 * Runs logcat in a child process and copies its output, one line at a time, to the log file from a
 * single background thread. onStartCommand starts that thread once. onDestroy kills the process,
 * which ends the read loop and lets the thread close the file. getLogFile names the file that
 * GenseeUtils.directSendLog uploads.
 */
package com.gensee.gtv.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.gensee.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

/**
 * Writes the app's log (what logcat shows the app, GenseeLog's lines included) to the log file
 * that a bug report sends, while the screens are up.
 */
public class LogCatService extends Service {
    private Process process;
    private Thread thread;

    /**
     * The file the log is written to.
     */
    public static File getLogFile(Context context) {
        return new File(FileUtil.getCachDir(context, "log"), "gtv_log.txt");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start while the thread exists does nothing, so only one copier writes to the
        // file.
        if (thread == null) {
            final File file = getLogFile(this);
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    writeLog(file);
                }
            }, "LogCatService");
            thread.start();
        }
        // START_NOT_STICKY: if the system kills the service, it is not restarted.
        return START_NOT_STICKY;
    }

    private void writeLog(File file) {
        Writer writer = null;
        try {
            // Passing false truncates the file, so each run of the service starts the log afresh.
            writer = new FileWriter(file, false);
            try {
                process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
            } catch (IOException e) {
                // When logcat cannot be started, the reason is written to the file instead, so an
                // uploaded log still shows why it is empty.
                writer.write("logcat unavailable: " + e.getMessage() + "\n");
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                writer.write(line);
                writer.write('\n');
                // Flushing after each line keeps the file current for an upload made while logging
                // goes on.
                writer.flush();
            }
        } catch (IOException e) {
            // the log ends here
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // nothing more to write
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (process != null) {
            process.destroy();
        }
        thread = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
