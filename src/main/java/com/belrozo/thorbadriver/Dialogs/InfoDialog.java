/*
 * Everything happens in the constructor: it sets up the window and layout, fills in the text,
 * wires the OK button and shows the dialog. The caller keeps no step of its own and only supplies
 * an optional callback.
 */
package com.belrozo.thorbadriver.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.R;

/**
 * A message with an OK button, shown at once. longText messages are HTML (such as the terms) and
 * scroll. OK closes it and then calls dataFetcherCallBack, if any, with "InfoDialog".
 */
public class InfoDialog extends Dialog {
    Activity activity;
    TextView messageTxt;
    View okBtn;

    public InfoDialog(Activity context, String message, boolean longText, final DataFetcherCallBack dataFetcherCallBack) {
        super(context);
        activity = context;
        // The transparent window background means only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);

        messageTxt = findViewById(R.id.messageTxt);
        okBtn = findViewById(R.id.okBtn);

        if (longText) {
            messageTxt.setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            messageTxt.setText(message);
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoDialog.this.dismiss();
                // The dialog is dismissed first, then the callback gets a null object with status
                // true; a null callback makes OK only close the dialog.
                if (dataFetcherCallBack != null) dataFetcherCallBack.Result(null, "InfoDialog", true);
            }
        });

        try {
            // Showing a dialog on a finishing activity fails on its window token, so in that case
            // the dialog is never shown.
            if (activity != null && !activity.isFinishing()) show();
        } catch (Exception e) {
            // Any failure while showing is swallowed and the dialog is dismissed, so the caller
            // never sees an exception.
            dismiss();
        }
    }
}
