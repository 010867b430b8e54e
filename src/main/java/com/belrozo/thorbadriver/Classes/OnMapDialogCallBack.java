/*
 * Callback with a map dialog's result, address and origin flag.
 */
package com.belrozo.thorbadriver.Classes;

public interface OnMapDialogCallBack {
      void dialogResult(Object result, String address, boolean isOrigin);
}
