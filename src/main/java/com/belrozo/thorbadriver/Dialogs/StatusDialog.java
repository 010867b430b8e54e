/*
 * A custom dialog that shows a status line and a description, and reports the confirm press to an
 * optional callback. The constructor does all the work: it styles the window, inflates the layout,
 * binds text and colour, wires both buttons and then shows itself, so callers only construct it.
 */
package com.belrozo.thorbadriver.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.R;

public class StatusDialog extends Dialog {

    Activity activity;

    private TextView closeBtn, statusTxt, descTxt;
    private Button confirmBtn;
    /**
     * May be null; the confirm handler checks for this before calling it.
     */
    DataFetcherCallBack dataFetcherCallBack;

    /**
     * tag must be a colour resource id, because it goes straight into ContextCompat.getColor; a
     * plain colour value or any other id would make that lookup fail.
     */
    public StatusDialog(final Activity activity, int tag, String status, String desc, DataFetcherCallBack dataFetcherCallBack) {
        super(activity);
        this.activity = activity;
        this.dataFetcherCallBack = dataFetcherCallBack;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android accepts window features only before content is set, so this call must stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_status);
        closeBtn = findViewById(R.id.closeBtn);
        statusTxt = findViewById(R.id.statusTxt);
        descTxt = findViewById(R.id.descTxt);
        confirmBtn = findViewById(R.id.confirmBtn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        statusTxt.setText(status);
        statusTxt.setTextColor(ContextCompat.getColor(activity, tag));
        descTxt.setText(desc);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the receiver gets a dialog that is still
                // showing, along with the fixed label "InfoDialog" and true.
                if (dataFetcherCallBack != null) dataFetcherCallBack.Result(getDialog(), "InfoDialog", true);
                dismiss();
            }
        });

        // Showing a dialog for a finishing activity would fail, so show is skipped in that case,
        // and any exception from show falls back to dismiss.
        try {
            if (!activity.isFinishing())
                show();
        } catch (Exception e) {
            dismiss();
        }
    }

    /**
     * Inside the anonymous listeners "this" is the listener, so this helper hands the enclosing
     * dialog to the callback.
     */
    private StatusDialog getDialog() {
        return this;
    }

}
