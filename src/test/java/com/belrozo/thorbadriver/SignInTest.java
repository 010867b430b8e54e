/*
 * Covers login by mobile number and SMS code against the backend. The first test types the number
 * in Arabic-Indic digits, checks that it reaches ConfirmAccountActivity in 966 form and that the
 * FCM token is stored on the member, then enters the backend's code and checks the stored login
 * and that the number is offered on the next login. The second checks that bad numbers are refused
 * before any request and that a wrong code's server error follows a recreated screen. The third
 * points api.url at a host that never resolves and checks the no-connection notice after a
 * recreate.
 */
package com.belrozo.thorbadriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.belrozo.thorbadriver.Activity.ConfirmAccountActivity;
import com.belrozo.thorbadriver.Activity.LoginActivity;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in: a mobile number on LoginActivity, then the SMS code on ConfirmAccountActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {
    private static final String MOBILE = "966512345678";

    @Test
    public void logsInWithTheSmsCodeAndOffersTheNumberAgain() {
        JsonObject driver = backend.addDriver("Sami Driver", MOBILE);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // The login request sends the FCM token, so the test waits for one before tapping login.
        waitFor("the FCM token", () -> UtilityApp.getFCMToken() != null);
        // "0512345678" in Arabic-Indic digits
        ((EditText) login.findViewById(R.id.mobileTxt)).setText("٠٥١٢٣٤٥٦٧٨");
        login.findViewById(R.id.loginBtn).performClick();

        // "٠٥١٢٣٤٥٦٧٨" is read as 0512345678 and passed on as 966512345678, with the leading 0
        // replaced by 966.
        Intent confirmIntent = nextStarted(login);
        assertEquals(ConfirmAccountActivity.class.getName(), confirmIntent.getComponent().getClassName());
        assertEquals(MOBILE, confirmIntent.getStringExtra("key_mobile"));
        assertEquals(UtilityApp.getFCMToken(), backend.member(driver.get("id").getAsInt()).get("fcm_token").getAsString());
        // Pauses and stops the login screen, as leaving it for the confirm screen would.
        controller.pause().stop();

        ConfirmAccountActivity confirm = Robolectric.buildActivity(ConfirmAccountActivity.class, confirmIntent).setup().get();
        TextView resend = confirm.findViewById(R.id.resendBtn);
        resend.performClick();
        // After a resend the button counts down, with its text showing "(5", and stays disabled
        // meanwhile.
        waitFor("the countdown", () -> resend.getText().toString().contains("(5"));
        assertFalse(resend.isEnabled());

        ((EditText) confirm.findViewById(R.id.lineField)).setText(backend.smsCode(MOBILE));
        Intent main = nextStarted(confirm);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(UtilityApp.isLogin());
        // The stored user's api token is the one the backend holds for this driver.
        assertEquals(backend.member(driver.get("id").getAsInt()).get("api_token").getAsString(), UtilityApp.getUserData().apiToken);

        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AutoCompleteTextView again = second.findViewById(R.id.mobileTxt);
        // The stored number is offered back in its local form, 0512345678.
        assertEquals("0512345678", again.getAdapter().getItem(0));
        again.setText("٠٥١٢٣٤٥٦٧٨"); // the stored number, in Arabic-Indic digits again
        second.findViewById(R.id.loginBtn).performClick();
        assertEquals(ConfirmAccountActivity.class.getName(), nextStarted(second).getComponent().getClassName());
    }

    @Test
    public void refusesAnInvalidNumberAndAWrongCode() {
        backend.addDriver("Sami Driver", MOBILE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // too short, then not a number of the country: its notice, no request (its progress dialog) and no SMS
        String[] typed = {"12345", "0512345"};
        int[] notice = {R.string.invalid_phone, R.string.invalid_phone_for_counter};
        for (int i = 0; i < typed.length; i++) {
            ((EditText) login.findViewById(R.id.mobileTxt)).setText(typed[i]);
            login.findViewById(R.id.loginBtn).performClick();
            assertEquals(string(notice[i]), ShadowToast.getTextOfLatestToast());
            // No dialog means no progress dialog, so the screen sent no request for this number.
            assertNull(typed[i], ShadowDialog.getLatestDialog());
        }
        // No SMS was sent to the driver's number.
        assertNull(backend.lastSms(MOBILE));

        Intent intent = new Intent(login, ConfirmAccountActivity.class).putExtra("key_mobile", MOBILE);
        ActivityController<ConfirmAccountActivity> controller = Robolectric.buildActivity(ConfirmAccountActivity.class, intent).setup();
        // the screen turns before the error is closed: the next wrong code shows it on the new screen
        for (int turn = 0; turn < 2; turn++) {
            ConfirmAccountActivity shown = turn == 0 ? controller.get() : controller.recreate().get();
            ((EditText) shown.findViewById(R.id.lineField)).setText("123" + turn);
            // Waits for the server's invalid-code message in a dialog shown on this very activity
            // instance.
            waitFor("the server's error", () -> shownOn(shown)
                    && screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The confirmation code is invalid."));
        }
        ConfirmAccountActivity confirm = controller.get();
        // Closes the error on the screen as it is after the recreate.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // its dismiss listener frees the shared error dialog
        // A wrong code starts nothing and leaves the driver logged out.
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertFalse(UtilityApp.isLogin());
    }

    @Test
    public void withNoConnectionTheNoticeShowsAgainAfterTheScreenTurns() {
        // A host under .invalid never resolves, so every request fails as if there were no
        // connection.
        System.setProperty("api.url", "http://nohost.invalid/api/");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        for (int turn = 0; turn < 2; turn++) {
            LoginActivity login = turn == 0 ? controller.get() : controller.recreate().get();
            ((EditText) login.findViewById(R.id.mobileTxt)).setText("0512345678");
            login.findViewById(R.id.loginBtn).performClick();
            // The no-connection notice has an okBtn but no messageTxt, which tells it apart from
            // the message dialog.
            waitFor("the no-connection notice", () -> shownOn(login) && ShadowDialog.getLatestDialog().findViewById(R.id.okBtn) != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.messageTxt) == null);
        }
    }

    /** The latest dialog shows, on this activity's window. */
    private static boolean shownOn(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's context wraps the activity, so comparing the base context ties the dialog
        // to this instance and not to one from before a recreate.
        return dialog != null && dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity;
    }
}
