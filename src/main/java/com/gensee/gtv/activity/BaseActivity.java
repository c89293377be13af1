/*
 * Ties network-change broadcasts, a log-collecting service and two reusable dialogs to the
 * activity lifecycle. onCreate registers a ConnectionReceiver for Wi-Fi and connectivity actions
 * and starts LogCatService. onDestroy closes the dialogs, unregisters the receiver and stops the
 * service. Network changes come back through onSwitchMobile, which uses the single progress dialog
 * to show or hide a no-network message. Error dialogs go through a chain of showErrMsg overloads
 * that all end in the nine-argument version, which stores its builder and dialog in fields.
 */
package com.gensee.gtv.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.gensee.gtv.R;
import com.gensee.gtv.service.LogCatService;
import com.gensee.gtv.utils.ConnectionReceiver;
import com.gensee.gtv.utils.GenseeUtils;
import com.gensee.gtv.widget.CustomDialog;
import com.gensee.gtv.widget.CustomProgressDialog;
import com.gensee.utils.GenseeLog;

public class BaseActivity extends Activity implements ConnectionReceiver.OnNetSwitchListener {
    protected String TAG = getClass().getSimpleName();

    /**
     * Holds the builder from the latest full showErrMsg call, so the getter returns null until an
     * error dialog has been built.
     */
    private CustomDialog.Builder builder;

    public CustomDialog.Builder getCustomDialogBuilder() {
        return builder;
    }
    
    private ConnectionReceiver connectionReceiver;

    /**
     * Each field holds one reused instance, so a new dialog of either kind replaces the old one
     * rather than stacking on it.
     */
    private CustomDialog customDialog;
    private CustomProgressDialog progressDialog;

    /**
     * Kept so stopLogService stops the same service that startLogService started; null means it
     * was never started.
     */
    private Intent serviceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册网络变化广播
        registerAppReceiver();
        startLogService();
    }
    
    
    protected void registerAppReceiver() {
        // The null check stops repeated calls from registering a second receiver, and
        // unRegisterReceiver resets the field so registering can happen again.
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectionReceiver, filter);
        }
    }

    protected void unRegisterReceiver() {
        GenseeLog.d(TAG, "unRegisterReceiver");
        // Guarded because Android throws IllegalArgumentException when unregistering a receiver
        // that is not registered.
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are closed first so no dialog window outlives the destroyed activity.
        dismissProgressDialog();
        cancelCustomDialog();
        unRegisterReceiver();
        stopLogService();
        GenseeLog.i(TAG, "onDestroy: ");
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void startIntent(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        // With a null bundle the activity starts with no extras, the same as the one-argument
        // overload.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startIntent(Class<?> clz) {
        Intent intent = new Intent(this, clz);
        startActivity(intent);
    }

    public void startLoading() {
        showProgressDialog("");
    }

    public void stopLoading() {
        dismissProgressDialog();
    }

    public void showProgressDialog(int stringId) {
        // Ids of zero or below are ignored, leaving any current progress dialog as it is.
        if (stringId > 0) {
            showProgressDialog(getString(stringId));
        }
    }

    public void showProgressDialog(String message) {
        // A showing dialog is dismissed and shown again with the new text. showNetDialog shares
        // this field, so a loading message and a network message replace each other.
        if (progressDialog != null) {
            progressDialog.dismiss();
        } else {
            progressDialog = new CustomProgressDialog(this,
                    R.style.gs_Custom_Progress);
        }

        progressDialog.show(message, false, null);
    }

    public void showNetDialog(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        } else {
            progressDialog = new CustomProgressDialog(this,
                    R.style.gs_Custom_Progress);
        }

        progressDialog.show(message);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * With only a title and a message, one button is shown, and both clicking it and cancelling
     * close this activity.
     */
    public void showErrMsg(String title, String msg) {
        showErrMsg(title, msg, getString(R.string.gs_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    public void showErrMsg(String title, String msg, String btnText,
                           DialogInterface.OnClickListener onClickListener) {
        showErrMsg(title, msg, btnText, onClickListener, null);
    }

    public void showErrMsg(String title, String msg, String btnText,
                           DialogInterface.OnClickListener onClickListener,
                           DialogInterface.OnCancelListener onCancelListener) {
        // Passing null as the second button text means no negative button is added.
        showErrMsg(title, msg, btnText, onClickListener, null, null,
                onCancelListener);
    }

    public void cancelCustomDialog() {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    public void showErrMsg(String title, String msg, String btnText,
                           DialogInterface.OnClickListener onClickListener,
                           String clearString,
                           DialogInterface.OnClickListener clearOnClickListener,
                           final DialogInterface.OnCancelListener onCancelListener) {
        showErrMsg(title, msg, btnText, 0, onClickListener, clearString, 0,
                clearOnClickListener, onCancelListener);
    }

    public void showErrMsg(String title, String msg, String btnText,
                           int btnTextColor,
                           DialogInterface.OnClickListener onClickListener,
                           String clearString, int clearTextColor,
                           DialogInterface.OnClickListener clearOnClickListener,
                           final DialogInterface.OnCancelListener onCancelListener) {

        // Returns without showing anything while the activity is finishing, so builder and
        // customDialog keep their previous values.
        if (isFinishing()) {
            return;
        }

        // Any previous error dialog is closed before its field is overwritten, so at most one is
        // on screen.
        cancelCustomDialog();
        // 提示对话框
        builder = new CustomDialog.Builder(this);
        // The title is set only when it is non-null and non-empty.
        if (!"".equals(title) && title != null) {
            builder.setTitle(title);
        }

        builder.setMessage(msg);
        builder.setPositiveButtonText(""); // "知道了" 按钮不显示
        builder.setPositiveButtonTextColor(btnTextColor);
        builder.setPositiveButton(btnText, onClickListener);
        // The second button is added only for a non-empty label. For example, showErrMsg(t, m,
        // "OK", l) ends here with clearString null and shows one button.
        if (clearString!=null && !"".equals(clearString)) {
            builder.setNegativeButtonTextColor(clearTextColor);
            builder.setNegativeButton(clearString, clearOnClickListener);
        }
        customDialog = builder.create();
        // The back key cannot cancel the dialog, so the cancel listener runs only when code calls
        // cancel() on it.
        customDialog.setCancelable(false);
        if (onCancelListener != null) {
            customDialog.setOnCancelListener(onCancelListener);
        }

        customDialog.show();
        // The width is changed after show() so the window exists, stretching the dialog to the
        // full display width.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = customDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        customDialog.getWindow().setAttributes(p);
    }

    public void exitApp() {
        killProcess();
    }

    protected void killProcess() {
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task before
        // TmpActivity starts.
        Intent intent = new Intent(this, TmpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    
    protected void startLogService() {
        serviceIntent = new Intent(this, LogCatService.class);
        startService(serviceIntent);
    }
    
    protected void stopLogService() {
        if(serviceIntent != null) {
            stopService(serviceIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (GenseeUtils.isBackground(getBaseContext())) {
        }
    }

    @Override
    public void onSwitchMobile(int type) {
        // 5 means no network connection
        if (type == ConnectionReceiver.TYPE_NO_NET) {
            // Any other type closes the shared progress dialog, which also hides a loading dialog
            // started by startLoading.
            showNetDialog(getString(R.string.gs_no_net));
        } else {
            dismissProgressDialog();
        }
    }
}
