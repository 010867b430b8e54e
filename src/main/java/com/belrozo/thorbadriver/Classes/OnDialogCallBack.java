/*
 * Callback that hands back a dialog's results as named values.
 */
package com.belrozo.thorbadriver.Classes;

import java.util.Map;

public interface OnDialogCallBack {
    public void dialogResult(Map<String, Object> data);
}
