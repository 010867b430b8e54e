/*
 * Shows a yes/no dialog built from string resource ids, with an optional note row under the
 * message. The constructor fills in the texts and wires each button to run its optional Click
 * callback and then dismiss. It then shows itself if the activity is still alive. The context must
 * be an Activity.
 */
package com.belrozo.thorbadriver.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrozo.thorbadriver.R;

public class ConfirmCollectDialog extends Dialog {
    Activity activity;
    TextView messageTxt;
    private LinearLayout noteLY;
    private TextView noteTxt;
    TextView cancelBtn;
    TextView okBtn;

    public ConfirmCollectDialog(Context context, int messageId, int noteId, int okBtnId, int cancelBtnId, final Click okCall, final Click cancelCall){
        super(context);
        // The cast throws ClassCastException for a context that is not an Activity, such as an
        // application context.
        activity = (Activity) context;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_collect);

        // The back key and outside taps cannot close this dialog, so one of the two buttons must
        // be pressed.
        this.setCancelable(false);
        messageTxt = (TextView)findViewById(R.id.messageTxt);
        noteLY = (LinearLayout) findViewById(R.id.noteLY);
        noteTxt = (TextView)findViewById(R.id.noteTxt);

        cancelBtn = (TextView)findViewById(R.id.cancelBtn);
        okBtn = (TextView)findViewById(R.id.okBtn);

        messageTxt.setText(messageId);
        // A noteId of zero means no note, and the row is hidden. Any non-zero id is used as a
        // string resource.
        if (noteId != 0) {
            noteLY.setVisibility(View.VISIBLE);
            noteTxt.setText(noteId);
        }
        else noteLY.setVisibility(View.GONE);

        // A zero id keeps the label set in the layout.
        if(okBtnId != 0) okBtn.setText(okBtnId);
        if(cancelBtnId != 0) cancelBtn.setText(cancelBtnId);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss. A null callback just closes the dialog.
                if(okCall!=null) okCall.click();
                ConfirmCollectDialog.this.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelCall!=null) cancelCall.click();
                ConfirmCollectDialog.this.dismiss();
            }
        });

        try {
            if (activity != null && !activity.isFinishing()) show();
        }catch (Exception e){
            dismiss();
        }
    }

    /**
     * Callback type used by both buttons.
     */
    public static abstract class Click {
        public abstract void click();
    }
}
