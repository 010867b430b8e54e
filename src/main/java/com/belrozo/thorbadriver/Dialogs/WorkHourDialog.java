/*
 * A dialog that tells the driver how many work hours are allowed and that only valid trips count,
 * closed by one OK button. As in the other dialogs here, the constructor builds the text and shows
 * the dialog itself unless the activity is finishing.
 */
package com.belrozo.thorbadriver.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belrozo.thorbadriver.R;

public class WorkHourDialog extends Dialog {

    private TextView messageTxt;

    private Button okBtn;

    public WorkHourDialog(final Activity activity, int hours) {
        super(activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_work_hour);
        messageTxt = findViewById(R.id.messageTxt);
        okBtn = findViewById(R.id.okBtn);

        // The message is built from three resource strings with the hour count in the middle; for
        // hours = 8 it reads "<work_hours_limited> 8 <hours_only>", then a blank line, then the
        // trip note.
        String message = activity.getString(R.string.work_hours_limited);
        message = message.concat(" " + hours + " " + activity.getString(R.string.hours_only));
        message = message.concat("\n\n" + activity.getString(R.string.work_operation_calc_when_valid_trip));

        messageTxt.setText(message);

        okBtn.setOnClickListener(view -> dismiss());


        // Returning early leaves the dialog built but not shown; an exception from show dismisses
        // it.
        try {
            if (activity.isFinishing())
                return;
            show();
        } catch (Exception e) {
            dismiss();
        }

    }

    private WorkHourDialog getDialog() {
        return this;
    }

}
