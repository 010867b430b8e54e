/*
 * Shows a no-connection notice with a single button that dismisses it. with(activity) returns the
 * dialog held for that activity. Otherwise it builds a new ConnectionDialog, which shows itself in
 * its constructor, and adds a dismiss listener that clears the shared reference so the next call
 * builds a fresh one.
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

import com.belrozo.thorbadriver.R;

/**
 * Keeps a single shared ConnectionDialog, so repeated with() calls from the same activity while one
 * exists do not stack dialogs.
 */
public class NoConnectionDialog{

    static ConnectionDialog connectionDialog;

    public static ConnectionDialog with(Activity activity){
        // The owner is an instance field here, so the comparison uses the activity of the dialog
        // actually held.
        if(connectionDialog == null || connectionDialog.activity != activity){
            connectionDialog = new ConnectionDialog(activity);
            // The listener is added after the constructor has already shown the dialog. Closing
            // the dialog with its button or the back key runs the listener.
            connectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    connectionDialog=null;
                }
            });
            return connectionDialog;
        }else{
            return connectionDialog;
        }
    }

    public static class ConnectionDialog extends Dialog{

        Activity activity;
        private LinearLayout okBtn;

        protected ConnectionDialog(Activity activity) {
            super(activity);
            this.activity = activity;
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_no_connection);


            okBtn = (LinearLayout) findViewById(R.id.okBtn);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConnectionDialog.this.dismiss();
                }
            });

            // The dialog shows only for a live activity. An exception from show() is swallowed and
            // followed by dismiss().
            if(activity!=null) {
                try {
                    if (!activity.isFinishing()) show();
                } catch (Exception e) {
                    dismiss();
                }
            }

        }

        private ConnectionDialog getDialog() {
            return ConnectionDialog.this;
        }
    }
}
