package com.belrozo.thorbadriver.Activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrozo.thorbadriver.Classes.GlobalData;
import com.belrozo.thorbadriver.R;

/**
 * Superclass of every screen. setContentView binds the toolbar views of the layout (ids home,
 * navic, aTitle, cancelBtn); a layout without a toolbar leaves them null. home and cancelBtn act
 * as the back key, setTitle shows in aTitle.
 */
public class ActivityBase extends AppCompatActivity {
    public View home;
    public View navic;
    public TextView aTitle;
    public View cancelBtn;
    /**
     * Set by MainActivity, the screen that opens the drawer through navic.
     */
    public boolean isMainActivity;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        home = findViewById(R.id.home);
        navic = findViewById(R.id.navic);
        aTitle = findViewById(R.id.aTitle);
        cancelBtn = findViewById(R.id.cancelBtn);
        if (home != null) {
            home.setOnClickListener(v -> onBackPressed());
        }
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(v -> onBackPressed());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (aTitle != null) {
            aTitle.setText(title);
        }
    }

    public Activity getActiviy() {
        return this;
    }

    public void Toast(int resId) {
        GlobalData.Toast(this, resId);
    }

    /**
     * Shows the messages in one toast, one per line.
     */
    public void Toast(String... messages) {
        GlobalData.Toast(this, android.text.TextUtils.join("\n", messages));
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
