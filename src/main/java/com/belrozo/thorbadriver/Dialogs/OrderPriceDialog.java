/*
 * Asks for a price and hands it to the caller as a double. On confirm, the trimmed text goes
 * through NumberHandler.arabicToDecimal and must be non-empty and parse with Double.parseDouble.
 * It then reaches the DataFetcherCallBack as Result(value, "InfoDialog", true), after which the
 * dialog closes. If either check fails, the field shows an invalid-input error and the dialog
 * stays open.
 */
package com.belrozo.thorbadriver.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.Utils.NumberHandler;

public class OrderPriceDialog extends Dialog {
    Activity activity;
    DataFetcherCallBack dataFetcherCallBack;
    private EditText priceTxt;
    private Button confirmBtn;

    public OrderPriceDialog(final Activity activity, final DataFetcherCallBack dataFetcherCallBack) {
        super(activity);
        this.activity = activity;
        this.dataFetcherCallBack = dataFetcherCallBack;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_order_price);

        priceTxt = (EditText) findViewById(R.id.priceTxt);
        confirmBtn = (Button) findViewById(R.id.confirmBtn);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price = priceTxt.getText().toString().trim();
                price = NumberHandler.arabicToDecimal(price);
                // Empty input is caught first, so it gets the field error without reaching the
                // parse.
                if(price.isEmpty()){
                    priceTxt.setError(activity.getString(R.string.invalid_input));
                    return;
                }

                double value;
                try {
                    // parseDouble accepts forms such as "12.5" or "1e3". Input such as "12,5"
                    // throws and is rejected with the same error.
                    value = Double.parseDouble(price);
                } catch (NumberFormatException e) {
                    priceTxt.setError(activity.getString(R.string.invalid_input));
                    return;
                }

                // value is autoboxed to a Double for the callback, and the callback runs before
                // the dialog is dismissed.
                if(dataFetcherCallBack!=null) dataFetcherCallBack.Result(value, "InfoDialog", true);
                OrderPriceDialog.this.dismiss();
            }
        });

        try {
            // The dialog shows only while the activity is not finishing. An exception from show()
            // is swallowed and followed by dismiss().
            if(!activity.isFinishing()) show();

        }catch (Exception e){
            dismiss();
        }
    }

    private OrderPriceDialog getDialog() {
        return OrderPriceDialog.this;
    }
}
