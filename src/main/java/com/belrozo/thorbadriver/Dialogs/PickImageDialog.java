/*
 * Everything happens in the constructor, in the same pattern as InfoDialog: it sets up a
 * transparent window with no title, wires two buttons and shows at once. The only output is the
 * callback's message string; the caller branches on that string to open the camera or the gallery.
 */
package com.belrozo.thorbadriver.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.Constants;
import com.belrozo.thorbadriver.R;

/**
 * Asks where a photo comes from, shown at once. The choice goes to dataFetcherCallBack as its
 * action, Constants.CAPTURE (camera) or Constants.PICK (gallery), and the dialog closes.
 */
public class PickImageDialog extends Dialog {
    Activity activity;

    public PickImageDialog(Activity context, final DataFetcherCallBack dataFetcherCallBack) {
        super(context);
        activity = context;
        // The transparent background leaves only the layout's own shape visible, and the title
        // feature request has to come before setContentView.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pick_image);

        findViewById(R.id.cameraBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, the reverse of InfoDialog, and it has no null
                // check, so dataFetcherCallBack must be non-null.
                dataFetcherCallBack.Result(null, Constants.CAPTURE, true);
                PickImageDialog.this.dismiss();
            }
        });
        findViewById(R.id.galleryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataFetcherCallBack.Result(null, Constants.PICK, true);
                PickImageDialog.this.dismiss();
            }
        });

        try {
            // A finishing activity gets no dialog, and a failure while showing is swallowed by
            // dismissing it.
            if (activity != null && !activity.isFinishing()) show();
        } catch (Exception e) {
            dismiss();
        }
    }
}
