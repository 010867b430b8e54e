/*
 * Creates a Dialog for the given context and shows it at once; OkClick is the callback type that
 * receives an input string.
 */
package com.belrozo.thorbadriver.Dialogs;

import android.app.Dialog;
import android.content.Context;

public class ConfirmInputDialog extends Dialog {

    public ConfirmInputDialog(Context context, String message, final OkClick okClick, boolean required){
        super(context);

        show();
    }
    public static abstract class OkClick {
        public abstract void click(String input);
    }
}
