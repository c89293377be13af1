package com.gensee.gtv.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gensee.gtv.R;

/**
 * The app's message dialog: a title, a message and one or two buttons, built with its Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private int positiveButtonTextColor;
        private int negativeButtonTextColor;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
            this.title = context.getString(R.string.gs_dialog_title);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            this.positiveButtonText = text;
            return this;
        }

        /**
         * @param color 0 keeps the dialog's own colour
         */
        public Builder setPositiveButtonTextColor(int color) {
            this.positiveButtonTextColor = color;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * @param color 0 keeps the dialog's own colour
         */
        public Builder setNegativeButtonTextColor(int color) {
            this.negativeButtonTextColor = color;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.gs_Custom_Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.gs_dialog_custom, null);
            ((TextView) layout.findViewById(R.id.gs_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.gs_dialog_message)).setText(message);
            setButton(dialog, (Button) layout.findViewById(R.id.gs_dialog_positive), positiveButtonText,
                    positiveButtonTextColor, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.gs_dialog_negative), negativeButtonText,
                    negativeButtonTextColor, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void setButton(final CustomDialog dialog, Button button, String text, int color,
                               final DialogInterface.OnClickListener listener, final int which) {
            if (text == null || text.isEmpty()) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            if (color != 0) {
                button.setTextColor(color);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
