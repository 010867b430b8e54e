/*
 * Robolectric tests that log a driver in, build MainActivity, open one drawer row by its position
 * and then drive that fragment's views. Each one checks both the screen and the backend's copy of
 * the member. Server answers arrive asynchronously, so every check that follows a request polls
 * with waitFor instead of asserting at once. The stored session in UtilityApp carries state
 * between the screens of one test. The private helpers at the end tap rows, fill in the edit
 * dialog and read the text and colour of dialogs and the balance.
 */
package com.belrozo.thorbadriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.thorbadriver.Activity.ChangeAvatarActivity;
import com.belrozo.thorbadriver.Activity.LoginActivity;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Fragment.ChargeBalanceFragment;
import com.belrozo.thorbadriver.Fragment.InviteFriendFragment;
import com.belrozo.thorbadriver.Fragment.MainScreenFragment;
import com.belrozo.thorbadriver.Fragment.ProfileFragment;
import com.belrozo.thorbadriver.Fragment.SettingFragment;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.NavModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

/** The driver's own screens from the drawer: profile, charge balance, settings, invite a friend; and session expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    @Test
    public void profileShowsTheDriverAndEditsNameEmailAndAvatar() throws Exception {
        MemberModel member = logIn("Sami Driver", "966500000001");
        member.credits = -12.5; // a stale stored driver: the server holds 0
        // The changed member has to be saved again, because UtilityApp stores JSON; changing the
        // object alone would not change what the profile reads.
        UtilityApp.setUserData(member);
        MainActivity main;
        View view;
        synchronized (backend) { // the backend answers no request until the stored driver is shown
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Drawer row 2 opens ProfileFragment, and openDrawerRow gives back the fragment so
            // that its view can be checked.
            view = openDrawerRow(main, 2, ProfileFragment.class).getView();
            assertBalance(view, "-12.5", R.color.red4);
        }
        // The balance is a double shown as text, so the server's 0 appears as "0.0"; zero uses
        // header2, while the earlier negative value used red4.
        waitFor("the profile from v1/driver/me", () -> balance(view).getText().toString().equals("0.0"));
        assertBalance(view, "0.0", R.color.header2);
        String rows = screenText(view);
        assertTrue(rows, rows.contains("5.0\n") && rows.contains("Sami Driver") && rows.contains("966500000001") && rows.contains("sami.driver@mail.test"));

        RecyclerView rv = view.findViewById(R.id.rv);
        // Profile rows 1 and 3 hold the name and the email; edit returns only after the success
        // toast appears and the row shows the new value.
        edit(rv, 1, "Sami Hasan");
        edit(rv, 3, "sami@mail.test");
        // backend.member returns the server's JSON for the driver, so these lines show that the
        // edits reached the server and were not only shown on screen.
        assertEquals("Sami Hasan", backend.member(member.id).get("name").getAsString());
        assertEquals("sami@mail.test", backend.member(member.id).get("email").getAsString());
        // the stored driver, with its car, can go into an Intent extra or saved state
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(UtilityApp.getUserData());

        // The current adapter is kept so that the end of the test can prove the list was rebuilt
        // with a new one.
        RecyclerView.Adapter<?> shown = rv.getAdapter();
        row(rv, 0).performClick();
        Intent avatar = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangeAvatarActivity.class.getName(), avatar.getComponent().getClassName());
        // The permissions are granted before the activity is built, so the request goes to onGrant
        // and the picker's intent becomes the next started activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity change = Robolectric.buildActivity(ChangeAvatarActivity.class, avatar).setup().get();
        // The upload needs a small, real, readable file on disk.
        File photo = File.createTempFile("face", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // Answering the picker's intent with the file Uri sends the flow into
        // ChangeAvatarActivity.onActivityResult and from there into the upload.
        shadowOf(change).receiveResult(shadowOf(change).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The activity finishes only in the upload callback, so polling isFinishing waits for the
        // server's answer.
        waitFor("the avatar upload", change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        String path = backend.member(member.id).get("avatar").getAsString();
        // The avatar path chosen by the server must match the one in the member that the activity
        // stored.
        assertEquals(path, UtilityApp.getUserData().avatar);
        // Passing RESULT_OK back to MainActivity makes the profile reload the stored member, which
        // gives a new adapter.
        shadowOf(main).receiveResult(avatar, Activity.RESULT_OK, null);
        assertNotSame("the rows are redrawn", shown, rv.getAdapter());
    }

    @Test
    public void chargeBalanceRefusesAnEmptyCodeAddsAVoucherAndShowsTheServersErrorForAUsedOne() {
        MemberModel member = logIn("Sami Driver", "966500000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = openDrawerRow(main, 3, ChargeBalanceFragment.class).getView();
        EditText code = view.findViewById(R.id.codeTxt);
        // The latest dialog is noted first; if it is unchanged after the click, no request, with
        // its progress dialog, was started for the empty code.
        Dialog before = ShadowDialog.getLatestDialog();
        view.findViewById(R.id.sendBtn).performClick();
        assertEquals(string(R.string.invalid_input), String.valueOf(code.getError()));
        assertSame(before, ShadowDialog.getLatestDialog());

        code.setText("CARD-50");
        view.findViewById(R.id.sendBtn).performClick();
        // The voucher "CARD-50" raises the stored credits from 0 to 50, and the success message
        // ends with that amount as "50.0".
        waitFor("the voucher", () -> UtilityApp.getUserData().credits == 50);
        assertTrue(dialogText(), dialogText().contains(string(R.string.success_add_balance) + " 50.0"));
        // The code field is cleared only after a successful charge.
        assertEquals("", code.getText().toString());
        assertEquals(50, backend.member(member.id).get("credits").getAsDouble(), 0);

        // The same code is sent a second time, and the server refuses it because it is already
        // used.
        code.setText("CARD-50");
        view.findViewById(R.id.sendBtn).performClick();
        waitFor("the server's error", () -> dialogText().contains("The voucher code is invalid or already used."));
        // A refused voucher leaves the stored credits at 50.
        assertEquals(50, UtilityApp.getUserData().credits, 0);

        View profile = openDrawerRow(main, 2, ProfileFragment.class).getView();
        // A positive balance is drawn in green4, which completes the three colours: red4 below
        // zero, header2 at zero, green4 above.
        assertBalance(profile, "50.0", R.color.green4);
    }

    @Test
    public void settingsShowHoursAndTermsSwitchToArabicAndLogOut() {
        MemberModel member = logIn("Sami Driver", "966500000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = openDrawerRow(main, 6, SettingFragment.class).getView().findViewById(R.id.rv);
        // Row 1 shows the working-hours limit, which comes from the server's settings, here 12
        // hours.
        tapUntilDialog(rv, 1); // the row answers once the settings have arrived
        assertTrue(dialogText(), dialogText().contains(string(R.string.work_hours_limited) + " 12 "));
        ShadowDialog.getLatestDialog().dismiss();
        tapUntilDialog(rv, 3);
        assertTrue(dialogText(), dialogText().startsWith("Drivers keep their documents valid"));

        // Row 0 opens the language dialog; choosing Arabic and confirming sends the language to
        // the server and restarts the app.
        row(rv, 0).performClick();
        Dialog language = ShadowDialog.getLatestDialog();
        language.findViewById(R.id.arabicRB).performClick();
        language.findViewById(R.id.okBtn).performClick();
        Intent restart = nextStarted(main);
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        // The restart has exactly these two flags, so the old task with its activities is cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals("ar", backend.member(member.id).get("lang").getAsString());
        // SplashScreen applies the saved language and, because the driver is still logged in,
        // starts the main screen; that intent builds the new MainActivity.
        Intent next = nextStarted(Robolectric.buildActivity(SplashScreen.class, restart).setup().get());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        UtilityApp.setShowWorkHour(true); // no working-hours dialog on the main row
        // Arabic text on the main row shows that the saved language reached the app's resources.
        assertTrue(screenText(openDrawerRow(main, 0, MainScreenFragment.class).getView()).contains("موقعي"));
        rv = openDrawerRow(main, 6, SettingFragment.class).getView().findViewById(R.id.rv);
        String shown = screenText(rv);
        assertTrue(shown, shown.contains("اللغة\nالعربية") && shown.contains("تسجيل الخروج"));

        // Row 4 logs out: the stored member is removed and the server clears the token.
        row(rv, 4).performClick();
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertNull(UtilityApp.getUserData());
        assertTrue(backend.member(member.id).get("api_token").isJsonNull());
    }

    @Test
    public void aRefusedTokenOpensTheLoginScreen() {
        MemberModel member = logIn("Sami Driver", "966500000001");
        member.apiToken = "expired"; // the server no longer knows the stored token
        UtilityApp.setUserData(member);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = openDrawerRow(main, 6, SettingFragment.class).getView().findViewById(R.id.rv);
        row(rv, 4).performClick(); // logout answers 401
        // Even though the server refuses the token, the app still ends on a cleared task at the
        // login screen with no stored member.
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertNull(UtilityApp.getUserData());
    }

    @Test
    public void inviteAFriendFromTheDrawerRowAfterHelp() {
        logIn("Sami Driver", "966500000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.listItem);
        // The drawer order is checked so that row 8 really is the invite entry, just after help at
        // row 7.
        assertEquals(string(R.string.get_help), ((NavModel) drawer.getAdapter().getItem(7)).getTitle());
        assertEquals(string(R.string.invite_friend), ((NavModel) drawer.getAdapter().getItem(8)).getTitle());
        View view = openDrawerRow(main, 8, InviteFriendFragment.class).getView();
        EditText name = view.findViewById(R.id.fullNameTxt);
        EditText mobile = view.findViewById(R.id.mobileTxt);
        name.setText("Omar");
        // The local number "0551234567" reaches the server as "966551234567": the leading 0 is
        // dropped and 966 is put in front, as the SMS lookup below expects.
        mobile.setText("0551234567");
        view.findViewById(R.id.inviteBtn).performClick();
        // The name field is cleared only once the server answers, so waiting for it to empty waits
        // for the invitation.
        waitFor("the invitation", () -> name.getText().length() == 0);
        assertEquals("", mobile.getText().toString());
        assertTrue(backend.lastSms("966551234567"), backend.lastSms("966551234567").startsWith("Hello Omar, Sami Driver invites you"));
    }

    // ---- helpers ----



    private static void tapUntilDialog(RecyclerView rv, int position) {
        // The dialog that was already open is remembered, so an older dialog cannot satisfy the
        // wait.
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor("the dialog of row " + position, () -> {
            // Each poll taps the row again, because early taps produce no dialog.
            row(rv, position).performClick();
            return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
        });
    }

    /** Types the value in the profile row's dialog and confirms it. */
    private static void edit(RecyclerView rv, int position, String value) {
        row(rv, position).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.inputTxt);
        // Masking with TYPE_MASK_CLASS compares only the class bits, so flags such as
        // capitalisation do not affect the check.
        assertEquals("a text keyboard", InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
        input.setText(value);
        dialog.findViewById(R.id.okBtn).performClick();
        // Both conditions must hold: the toast shows that the server accepted the change, and the
        // row text shows that the list was refreshed.
        waitFor("the answer to " + value, () -> string(R.string.success_change_profile).equals(ShadowToast.getTextOfLatestToast())
                && screenText(rv).contains(value));
    }

    private static TextView balance(View profile) {
        return profile.findViewById(R.id.totalBalanceTxt);
    }

    private static void assertBalance(View profile, String text, int color) {
        assertEquals(text, balance(profile).getText().toString());
        // Both colours are compared as resolved ARGB ints, so the resource id must resolve to
        // exactly the colour the fragment set.
        assertEquals(ContextCompat.getColor(profile.getContext(), color), balance(profile).getCurrentTextColor());
    }

    /** The message of the latest dialog; "" for one without (the progress dialog). */
    private static String dialogText() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.messageTxt);
        return message == null ? "" : message.getText().toString();
    }
}
