/*
 * Shows a yes/no dialog whose message comes from a string resource id. OK and cancel each run
 * their optional Click callback and then dismiss. Button ids of zero keep the layout's labels. The
 * dialog shows itself only when the activity is not finishing.
 */
package com.belrozo.thorbadriver.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belrozo.thorbadriver.R;

public class ConfirmDialog extends Dialog {
    Activity activity;
    TextView messageTxt;
    TextView cancelBtn;
    TextView okBtn;

    public ConfirmDialog(Context context, int messageId, int okBtnId, int cancelBtnId, final Click okCall, final Click cancelCall){
        super(context);
        // The cast fails for any context that is not an Activity.
        activity = (Activity) context;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);

        // The dialog cannot be cancelled, so closing it always goes through one of the buttons.
        this.setCancelable(false);
        messageTxt = (TextView)findViewById(R.id.messageTxt);

        cancelBtn = (TextView)findViewById(R.id.cancelBtn);
        okBtn = (TextView)findViewById(R.id.okBtn);

        // Unlike the button ids, messageId is not checked for zero. It must name an existing
        // string resource.
        messageTxt.setText(messageId);

        if(okBtnId != 0) okBtn.setText(okBtnId);
        if(cancelBtnId != 0) cancelBtn.setText(cancelBtnId);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(okCall!=null) okCall.click();
                ConfirmDialog.this.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelCall!=null) cancelCall.click();
                ConfirmDialog.this.dismiss();
            }
        });

        // Exceptions from show() are swallowed and followed by dismiss().
        try {
            if (activity != null && !activity.isFinishing()) show();
        }catch (Exception e){
            dismiss();
        }
    }

    /**
     * Callback type shared by the OK and cancel buttons.
     */
    public static abstract class Click {
        public abstract void click();
    }
}
