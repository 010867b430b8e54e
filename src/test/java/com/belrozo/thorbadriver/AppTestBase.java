package com.belrozo.thorbadriver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrozo.thorbadriver.Classes.GlobalData;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.backend.Backend;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in for each test and points the app at it. */
public abstract class AppTestBase {
    protected Backend backend;

    /** Each test is a fresh start of the app: its static state as a new process has it. */
    @Before
    public void startBackend() {
        GlobalData.Position = 0;
        GlobalData.IS_SHOW_WARN_DIALOG = false;
        GlobalData.IS_START_LOCATION = false;
        backend = Backend.start();
        System.setProperty("api.url", backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Stores an approved driver as the logged-in member and returns it. */
    protected MemberModel logIn(String name, String mobile) {
        JsonObject driver = backend.addDriver(name, mobile);
        MemberModel member = new Gson().fromJson(driver, MemberModel.class);
        UtilityApp.setUserData(member);
        return member;
    }

    /**
     * Runs the main looper, letting network answers arrive and moving its clock on with real time,
     * until the condition holds (10 s at most).
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the activity starts another one and returns its intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("an activity started by " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The texts of the shown text views, in layout order, one per line. */
    protected static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps a row of MainActivity's drawer and waits until the screen it opens is shown. */
    protected static <T extends Fragment> T openDrawerRow(MainActivity main, int position, Class<T> screen) {
        ListView drawer = main.findViewById(R.id.listItem);
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.container);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        Fragment[] shown = new Fragment[1];
        waitFor(screen.getSimpleName(), () -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.container)) != before
                && screen.isInstance(shown[0]) && shown[0].getView() != null);
        return screen.cast(shown[0]);
    }

    protected static View row(RecyclerView rv, int position) {
        waitFor("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The swipe gesture's end: the layout shows its spinner and calls its refresh listener. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    protected static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }
}
