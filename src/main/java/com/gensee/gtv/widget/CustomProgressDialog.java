package com.gensee.gtv.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.gensee.gtv.R;

/**
 * A spinner with an optional message, reused by the activity for loading and network notices.
 */
public class CustomProgressDialog extends Dialog {
    private final TextView tvMessage;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.gs_dialog_progress);
        tvMessage = (TextView) findViewById(R.id.gs_progress_message);
    }

    public void show(String msg, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        tvMessage.setText(msg);
        tvMessage.setVisibility(msg == null || msg.isEmpty() ? View.GONE : View.VISIBLE);
        show();
    }

    public void show(String msg) {
        show(msg, false, null);
    }
}
