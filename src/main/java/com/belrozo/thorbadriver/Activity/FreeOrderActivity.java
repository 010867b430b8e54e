/*
 * Shows an invite screen with name and mobile input fields and an invite card. The back button
 * returns by calling onBackPressed.
 */
package com.belrozo.thorbadriver.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.cardview.widget.CardView;

import com.belrozo.thorbadriver.CustomView.views.CustomTextView;
import com.belrozo.thorbadriver.R;

public class FreeOrderActivity extends ActivityBase {

    EditText name, mobile;
    CardView invite_now;
    ImageButton back;
    CustomTextView link_copy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_order);

        // Views are looked up from activity_free_order; the IDs must exist in that layout, or a
        // later setOnClickListener call would fail on null.
        name = findViewById(R.id.et_name);
        mobile = findViewById(R.id.et_mobile);
        back = findViewById(R.id.back);
        invite_now = findViewById(R.id.invite_now);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        invite_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


    }


}
