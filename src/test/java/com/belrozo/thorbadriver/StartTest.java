/*
 * Checks where SplashScreen sends the driver: to LoginActivity with no stored login and to
 * MainActivity after logIn. Each test then builds the started screen and prints its text; the
 * logged-out test also checks that the login string shows.
 */
package com.belrozo.thorbadriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.belrozo.thorbadriver.Activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: SplashScreen routes to the login screen or, for a stored driver, to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void loggedOutStartShowsTheLoginScreen() {
        Intent next = nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        String shown = screenText(login.getWindow().getDecorView());
        // Prints the first screen's text to the test output.
        System.out.println("First screen (" + login.getClass().getSimpleName() + "):\n" + shown);
        assertTrue(shown, shown.contains(login.getString(R.string.login)));
    }

    @Test
    public void loggedInStartOpensTheMainScreen() {
        // Stores a logged-in driver before the splash screen starts, so it routes to MainActivity.
        logIn("Sami Driver", "966500000001");
        Intent next = nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits for the first fragment before printing, so the printed text includes it.
        waitFor("the main screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        System.out.println("First screen (MainActivity):\n" + screenText(main.getWindow().getDecorView()));
    }
}
