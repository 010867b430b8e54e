/*
 * Shows an error dialog listing one or more messages through a static chain. with(activity) gets
 * the shared ErrorDialog, setMessages fills its text, and build() shows it and registers the
 * listener that clears the shared reference on dismiss. Both the dialog and its owning activity
 * live in static fields. The calls therefore depend on running in that order, and setMessages and
 * build act on whatever dialog with() last stored. The constructor already shows the dialog once,
 * before any message is set.
 */
package com.belrozo.thorbadriver.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrozo.thorbadriver.R;

/**
 * Keeps at most one shared ErrorDialog in a static field. with() reuses it for the same activity
 * until a dismiss after build() clears it.
 */
public class ErrorMessagesDialog {
    static ErrorDialog errorDialog;

    /**
     * A dialog that already exists is reused only for the same activity.
     */
    public static ErrorDialog with(Activity activity){
        if(errorDialog == null || ErrorDialog.activity != activity)
            errorDialog = new ErrorDialog(activity);
        return errorDialog;
    }

    public static class ErrorDialog extends Dialog{
        /**
         * Because this field is static, it holds the activity of the most recently constructed
         * ErrorDialog, and with() compares against it.
         */
        static Activity activity;
        private TextView messageTxt;
        private LinearLayout okBtn;

        protected ErrorDialog(Activity context) {
            super(context);
            activity = context;
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_info);

            messageTxt = (TextView) findViewById(R.id.messageTxt);
            okBtn = (LinearLayout) findViewById(R.id.okBtn);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ErrorDialog.this.dismiss();
                }
            });

            if(activity!=null) {
                try {
                    if (!activity.isFinishing()) show();
                } catch (Exception e) {
                    dismiss();
                }
            }
        }

        /**
         * Adds a newline after each message, so ("A", "B") gives "A\nB\n". It writes to the shared
         * dialog, so with() must have created one first.
         */
        public static ErrorDialog setMessages(String... messages){
            String massage="";
            for(String item:messages){
                massage+=item+"\n";
            }
            errorDialog.messageTxt.setText(massage);
            return errorDialog;
        }

        public static void build(){
            // isFinishing is read from the static activity, which is the one passed to the last
            // construction.
            if(errorDialog != null && !activity.isFinishing()){
                errorDialog.show();
                errorDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the reference makes the next with() build a fresh dialog, even
                        // for the same activity.
                        errorDialog = null;
                    }
                });
            }
        }

        private ErrorDialog getDialog() {
            return ErrorDialog.this;
        }
    }
}
