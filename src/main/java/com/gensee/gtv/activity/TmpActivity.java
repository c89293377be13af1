package com.gensee.gtv.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started with NEW_TASK | CLEAR_TASK by BaseActivity.killProcess: the start clears the app's task,
 * and this activity then removes the task it was started into, which closes the app.
 */
public class TmpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any layout is set, so nothing is shown. finishAndRemoveTask needs API level
        // 21.
        finishAndRemoveTask();
    }
}
