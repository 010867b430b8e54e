/*
 * Drives sign-up from the login screen's register button into RegisterActivity against the
 * backend. Before each test the camera and storage permissions are granted, the screen is built
 * from the intent the login screen starts, the car types are awaited and name, email and mobile
 * are typed, so each test starts with only the car type and photos left. attach answers a
 * document's gallery or camera request with a small file and waits for its preview. One test
 * submits the full form and checks the stored member and the cached car types; the other checks
 * the toasts for a missing car type and a missing identity photo.
 */
package com.belrozo.thorbadriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.belrozo.thorbadriver.Activity.LoginActivity;
import com.belrozo.thorbadriver.Activity.RegisterActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Register: the form of RegisterActivity, its car types and its four document photos. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestBase {
    private RegisterActivity register;
    private Spinner carTypes;

    @Before
    public void openRegisterScreen() {
        // Granted up front, so the gallery and camera buttons go straight to their requests
        // instead of asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registerBtn).performClick();
        register = Robolectric.buildActivity(RegisterActivity.class, nextStarted(login)).setup().get();
        carTypes = register.findViewById(R.id.carTypeSpinner);
        // The car types load asynchronously; the spinner has no adapter until they arrive.
        waitFor("the car types", () -> carTypes.getAdapter() != null);
        assertEquals("Economy", carTypes.getAdapter().getItem(1));
        ((EditText) register.findViewById(R.id.fullNameTxt)).setText("Omar Saleh");
        ((EditText) register.findViewById(R.id.emailTxt)).setText("omar@example.com");
        ((EditText) register.findViewById(R.id.mobileTxt)).setText("0512345679");
    }

    @Test
    public void signsUpWithACarTypeAndTheFourDocuments() throws IOException {
        // Selection 2 is stored as car_type_id 2, as checked below.
        carTypes.setSelection(2);
        attach(R.id.attachIdentityBtn, R.id.galleryBtn, R.id.identityImg);
        attach(R.id.carRegistrationBtn, R.id.galleryBtn, R.id.carRegisterImg);
        attach(R.id.insuranceBtn, R.id.cameraBtn, R.id.insuranceImg);
        attach(R.id.frontPlateBtn, R.id.cameraBtn, R.id.frontPlateImg);
        register.findViewById(R.id.confirmRegisterBtn).performClick();

        String notice = string(R.string.wait_until_account_confirm_admin);
        waitFor("the notice", () -> screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(notice));
        JsonObject driver = backend.member(1);
        assertEquals("Omar Saleh", driver.get("name").getAsString());
        // The typed 0512345679 is stored as 966512345679: the leading 0 is replaced by 966.
        assertEquals("966512345679", driver.get("mobile").getAsString());
        assertEquals(2, driver.getAsJsonObject("car").get("car_type_id").getAsInt());
        // The uploaded document is stored under a path starting with "uploads/".
        assertTrue(driver.get("front_plate_doc").getAsString().startsWith("uploads/"));

        // the car types come from the cache now, without waiting for the server
        Spinner again = Robolectric.buildActivity(RegisterActivity.class).setup().get().findViewById(R.id.carTypeSpinner);
        // The new screen has its three entries as soon as it is set up.
        assertEquals(3, again.getAdapter().getCount());
    }

    @Test
    public void refusesAMissingCarTypeOrPhoto() {
        register.findViewById(R.id.confirmRegisterBtn).performClick();
        // With nothing picked, the car type is the first thing refused.
        assertEquals(string(R.string.not_select_car_type), ShadowToast.getTextOfLatestToast());
        carTypes.setSelection(1);
        // Lets the spinner's selection reach the screen before the next tap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        register.findViewById(R.id.confirmRegisterBtn).performClick();
        // With a car type picked, the missing identity photo is refused next.
        assertEquals(string(R.string.no_select_identity_photo), ShadowToast.getTextOfLatestToast());
        // Neither refusal opens a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Taps an attach button, picks gallery or camera in the dialog and answers with a small photo file. */
    private void attach(int button, int source, int preview) throws IOException {
        register.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        // The request the gallery or camera button started, answered below as if a picture had
        // been picked.
        Intent asked = shadowOf(register).getNextStartedActivity();
        File photo = File.createTempFile("doc", ".jpg", register.getCacheDir());
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // The result carries the file's Uri as its data, which the screen turns into the preview.
        shadowOf(register).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("the preview", () -> register.findViewById(preview).getVisibility() == View.VISIBLE);
    }
}
