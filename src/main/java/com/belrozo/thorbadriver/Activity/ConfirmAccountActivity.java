/*
 * Confirms the mobile number passed in the intent by having the user enter a code, either with the
 * confirm button or automatically once four characters are typed. sendConfirmCode sends the mobile
 * and the code through DataFeacher.confirmRegister. On success it stores the returned member, sets
 * the driver status and opens the main activity in a fresh task. reSendConfirmCode asks for a new
 * code, and each successful request starts a 60-second countdown that keeps the resend button
 * disabled until it ends.
 */
package com.belrozo.thorbadriver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.Constants;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Dialogs.ErrorMessagesDialog;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.RootApplication;
import com.belrozo.thorbadriver.Utils.NumberHandler;

public class ConfirmAccountActivity extends ActivityBase {
    private EditText lineField;
    private Button confirmBtn;
    private TextView mobileTxt, resendBtn;
    /**
     * Read from the "key_mobile" extra and stays null when the intent has no extras. It is sent
     * unchanged to both the confirm and the resend requests.
     */
    String mobile;
    /**
     * Built in onCreate, started only after a successful resend request, and cancelled in
     * onDestroy.
     */
    CountDownTimer downTimer;
    /**
     * Read on every tick and set back to false in onFinish; while it is false, each tick disables
     * the resend button.
     */
    boolean isStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_code);
        setTitle(getString(R.string.confirm_login));

        mobileTxt = findViewById(R.id.mobileTxt);
        lineField = findViewById(R.id.lineField);
        confirmBtn = findViewById(R.id.confirmBtn);
        resendBtn = findViewById(R.id.resendBtn);

        //get mobile number
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("key_mobile");
        }
        // Shows the number the code was requested for, or nothing if no extra was given.
        mobileTxt.setText(mobile);

        // simulate a tap on the code field so it gets focus
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The ACTION_DOWN and ACTION_UP pair at point (100, 100) acts as one tap on the code
            // field. It is posted on the main looper and runs 500 ms after onCreate.
            lineField.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_DOWN, 100, 100, 0.5f, 5, 0, 1f, 1f, 0, 0));
            lineField.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0.5f, 5, 0, 1f, 1f, 0, 0));
        }, 500);

        //set events
        confirmBtn.setOnClickListener(view -> {
            sendConfirmCode();
        });

        resendBtn.setOnClickListener(v -> {
            reSendConfirmCode();
        });

        // Runs for 60000 ms in 1000 ms steps, so the label counts down from about 60 to 1 before
        // onFinish restores it.
        downTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (!isStart) {
                    resendBtn.setEnabled(false);
                }

                // For example, 42300 ms left gives 42300 / 1000 = 42, so the label reads the
                // resend_again text followed by " (42)".
                String count = "" + (int) (millisUntilFinished / 1000);
                String msg = getString(R.string.resend_again) + " (" + count + ")";
                resendBtn.setText(msg);
            }

            public void onFinish() {
                resendBtn.setText(getString(R.string.resend_again));
                resendBtn.setEnabled(true);
                isStart = false;
            }
        };

        lineField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires each time the text becomes exactly four characters long, including after
                // deleting back down from five. Typing a fifth character does not submit again.
                if (editable.toString().length() == 4) {
                    ActivityBase.hideSoftKeyboard(getActiviy());
                    sendConfirmCode();
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        downTimer.cancel();
    }

    private void perFromTouch(float x, float y) {
        MotionEvent me = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, x, y, 0);
        lineField.dispatchTouchEvent(me);
    }


    private void sendConfirmCode() {
        try {
            // The code is normalized by NumberHandler.arabicToDecimal before it is sent, and
            // mobile is passed as it is.
            String confirmCode = lineField.getText().toString();
            confirmCode = com.belrozo.thorbadriver.Utils.NumberHandler.arabicToDecimal(confirmCode);

            new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String message, boolean res) {
                    // The "error" message is checked before res. The result is cast to
                    // ResultAPIModel, and its error details are shown in a dialog when present,
                    // otherwise a generic failure text.
                    if (message.equals("error")) {
                        ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                        if (resultAPIModel.error != null) {
                            String[] messages = resultAPIModel.error.details;
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(messages);
                            ErrorMessagesDialog.ErrorDialog.build();
                        } else {
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_to_confirm_user));
                            ErrorMessagesDialog.ErrorDialog.build();
                        }
                    } else {
                        ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                        if (res) {
                            // A successful response carries the member in data. It is saved before
                            // the main screen opens, so that screen can read it.
                            MemberModel member = (MemberModel) resultAPIModel.data;
                            UtilityApp.setUserData(member);
                            RootApplication.setDriverStatus(true);

                            Intent intent = new Intent(getActiviy(), Constants.MAIN_ACTIVITY_CLASS);
                            // NEW_TASK together with CLEAR_TASK removes this screen and the
                            // earlier ones from the back stack, so Back cannot return to
                            // confirmation.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Toast(R.string.fail_to_confirm_user);
                        }
                    }
                }
            }).confirmRegister(mobile, confirmCode, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Only an exception whose message is exactly "code" shows the empty-code toast; any
            // other exception is only logged.
            if ("code".equals(ex.getMessage())) {
                Toast(R.string.confirm_code_is_empty);
            }
        }
    }

    private void reSendConfirmCode() {
        try {

            new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String message, boolean res) {
                    // "error" and "fail" each produce their own toast. Any other message falls
                    // through to the res check.
                    if (message.equals("error")) {
                        Toast(R.string.error_in_data);
                    } else {
                        if (message.equals("fail")) {
                            Toast(R.string.fail_to_get_data);
                        } else {
                            ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                            if (res) {
                                // Starting the timer again restarts the 60-second lockout on the
                                // resend button.
                                downTimer.start();
                            } else {
                                Toast(R.string.fail_to_confirm_user);
                            }
                        }
                    }
                }
            }).getConfirmCode(mobile, true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
