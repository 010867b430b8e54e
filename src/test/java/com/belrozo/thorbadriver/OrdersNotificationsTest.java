/*
 * Drives the trip history and notification screens under Robolectric against the backend, seeding
 * trips and posts through it and then reading texts, colors and row backgrounds from the
 * RecyclerViews. Each test logs a driver in and keeps it in the driver field so that trip can
 * offer trips to that driver, then opens MainActivity and switches screens through drawer rows 1
 * and 4. The failure tests point the api.url system property at a closed local port to make loads
 * fail, then restore the backend's URL and retry. The helpers wait for rows, next pages and
 * replaced adapters, because the screens fill their lists asynchronously.
 */
package com.belrozo.thorbadriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrozo.thorbadriver.Activity.NotificationDetailsActivity;
import com.belrozo.thorbadriver.Adapter.DataAdapter;
import com.belrozo.thorbadriver.Activity.OrderDetailsActivity;
import com.belrozo.thorbadriver.Activity.TripCollectActivity;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Fragment.MyOrders2Fragment;
import com.belrozo.thorbadriver.Fragment.MyOrdersFragment;
import com.belrozo.thorbadriver.Fragment.NotificationsFragment;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Trip history with details and late cash collection; notifications with unread count and details. */
@RunWith(RobolectricTestRunner.class)
public class OrdersNotificationsTest extends AppTestBase {
    /**
     * Set by each test's logIn call; trip reads its id, so no trip may be offered before the
     * driver is logged in.
     */
    private MemberModel driver;

    @Test
    @Config(qualifiers = "h1200dp")
    public void ordersListTheTripsAndACompletedCashTripIsCollectedFromItsDetails() throws Exception {
        driver = logIn("Sami Driver", "966500000081");
        // Offered in this order, the trips list newest first: row 0 is Lina's, row 1 Omar's and
        // row 2 Huda's, as the assertions below check.
        int pending = trip("Huda");
        int cancelled = trip("Omar");
        backend.cancelTrip(cancelled);
        int cash = trip("Lina");
        // The 5 km shows up later on the details screen as "5.0" with the km unit.
        complete(cash, 5);
        MainActivity main = openMain();
        View orders = openDrawerRow(main, 1, MyOrders2Fragment.class).getView();
        // Waits until at least the three seeded trips are in the adapter and a row has been laid
        // out.
        RecyclerView rv = list(orders, 3);

        // The row's date line is the first ten characters of the trip's created_at value.
        String date = backend.trip(cash).get("created_at").getAsString().substring(0, 10);
        String row = screenText(row(rv, 0));
        // The row text is the date, a " | " separator, a 12-hour time such as 09:05 PM, the
        // status, the client, "# " with the trip id and the price with its currency, one per line.
        assertTrue(row, row.matches("(?s)" + date + "\n \\| \n\\d\\d:\\d\\d [AP]M\n" + string(R.string.completed)
                + "\nLina\n# " + cash + "\n20.00 " + string(R.string.currency) + "\n"));
        assertEquals("# " + cancelled + " Omar " + string(R.string.canceled), idClientStatus(row(rv, 1)));
        assertEquals("# " + pending + " Huda " + string(R.string.pending), idClientStatus(row(rv, 2)));
        assertEquals(color(R.color.order_completed), statusColor(row(rv, 0)));
        assertEquals(color(R.color.order_cancel), statusColor(row(rv, 1)));
        assertEquals(color(R.color.order_pending), statusColor(row(rv, 2)));

        // Tapping a row starts OrderDetailsActivity, which the test then builds itself from the
        // started intent.
        row(rv, 0).performClick();
        Intent next = nextStarted(main);
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, next).setup().get();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // A completed cash trip that is not yet collected makes the details screen start
        // TripCollectActivity for a result without a tap; the one-slot array lets the lambda hand
        // that request out of the wait.
        waitFor("the collect screen", () -> (started[0] = shadowOf(details).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(TripCollectActivity.class.getName()));
        String shown = screenText(details.findViewById(R.id.rv));
        // Before collection the details show the 20.00 net profit and a collected price of 0.
        for (String value : new String[]{"Lina", "Call at the gate", "Cash", "5.0 " + string(R.string.km),
                string(R.string.net_profit) + "\n20.00 " + string(R.string.currency),
                string(R.string.collected_price) + "\n0 " + string(R.string.currency)}) {
            assertTrue(shown, shown.contains(value));
        }

        TripCollectActivity collect = Robolectric.buildActivity(TripCollectActivity.class, started[0].intent).setup().get();
        // Gives the collect screen a caller, so the result it sets when finishing can be read
        // back.
        shadowOf(collect).setCallingActivity(details.getComponentName());
        ((EditText) collect.findViewById(R.id.collectPriceTxt)).setText("20");
        collect.findViewById(R.id.collectBtn).performClick();
        // The collect button asks for confirmation in a dialog; okBtn confirms and sends the
        // collection.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        waitFor("the collection", collect::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(collect).getResultCode());
        assertTrue(backend.trip(cash).get("is_collected").getAsBoolean());

        // Clears earlier starts so the check after the reload sees only what the details screen
        // starts from now on.
        shadowOf(details).clearNextStartedActivities();
        // Hands the OK result back to the details screen, which reloads the trip and now shows
        // 20.00 collected.
        shadowOf(details).receiveResult(started[0].intent, Activity.RESULT_OK, null);
        waitFor("the reloaded details", () -> screenText(details.findViewById(R.id.rv))
                .contains(string(R.string.collected_price) + "\n20.00 " + string(R.string.currency)));
        // Once collected, the reloaded details no longer open the collect screen.
        assertNull(shadowOf(details).peekNextStartedActivity());

        pullToRefresh(orders, rv);
        // After a refresh the collected trip's status reads "collected" and its price is hidden.
        assertEquals("collected", ((TextView) row(rv, 0).findViewById(R.id.statusTxt)).getText().toString());
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.priceTxt).getVisibility());
    }

    @Test
    public void aCashTripWithNoClientStillOpensItsCollection() {
        driver = logIn("Sami Driver", "966500000085");
        int cash = trip("Lina");
        complete(cash, 5);
        // Reaches into the backend's private trips list; the one trip offered here is at index 0,
        // and its client object is removed.
        ReflectionHelpers.<List<JsonObject>>getField(backend, "trips").get(0).remove("client"); // the client's account is gone
        // Opens the details directly by trip id, without going through the orders list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("key_trip_id", cash);
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor("the collect screen", () -> (started[0] = shadowOf(details).getNextStartedActivityForResult()) != null);
        // With no client on the trip, the collect screen is still started, with "-" as its
        // username extra.
        assertEquals("-", started[0].intent.getStringExtra("key_username"));
    }

    @Test
    public void notificationsShowTheUnreadCountAndATappedOneIsReadInItsDetails() throws Exception {
        driver = logIn("Sami Driver", "966500000082");
        backend.addPost("Fuel prices", "<p>New fuel prices from Sunday.</p>");
        backend.addPost("Airport queue", "<p>Use lane B.</p>");
        // The last post added is the newest, so it becomes row 0.
        int eid = backend.addPost("Eid holidays", "<p>The office is <b>closed</b> on Eid.</p>");
        MainActivity main = openMain();
        View screen = openDrawerRow(main, 4, NotificationsFragment.class).getView();
        RecyclerView rv = list(screen, 3);
        // All three posts count as unread before any is opened.
        assertEquals(3, UtilityApp.getNotificaionCount());
        // The HTML body shows as plain text, with its tags dropped.
        assertEquals("Eid holidays\nThe office is closed on Eid.", screenText(row(rv, 0)).trim());
        assertFalse(drawnRead(row(rv, 0)));

        row(rv, 0).performClick();
        Intent next = nextStarted(main);
        assertEquals(NotificationDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(eid, next.getIntExtra("key_notification_id", 0));
        // Tapping a row redraws it as read and lowers the unread count from 3 to 2.
        waitFor("the tapped row drawn read", () -> drawnRead(row(rv, 0)));
        assertFalse(drawnRead(row(rv, 1)));
        assertEquals(2, UtilityApp.getNotificaionCount());

        NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class, next).setup().get();
        waitFor("the notification", () -> details.findViewById(R.id.dataLY).getVisibility() == View.VISIBLE);
        assertEquals("Eid holidays", ((TextView) details.findViewById(R.id.titleTxt)).getText().toString());
        assertEquals("The office is closed on Eid.", ((TextView) details.findViewById(R.id.descTxt)).getText().toString().trim());
        // The post was added without an image, and its picture shows the error_logo drawable.
        assertEquals(R.drawable.error_logo, shadowOf(((ImageView) details.findViewById(R.id.postImg)).getDrawable()).getCreatedFromResId());

        // After a refresh the read state comes back from the backend: row 0 stays read and row 2
        // stays unread.
        pullToRefresh(screen, rv);
        assertTrue(drawnRead(row(rv, 0)));
        assertFalse(drawnRead(row(rv, 2)));
        assertEquals(2, UtilityApp.getNotificaionCount());
        // Tapping an already read post does not count it again.
        row(rv, 0).performClick(); // read again: still two unread
        assertEquals(2, UtilityApp.getNotificaionCount());
        // Reopening the screen from the drawer updates the unread badge on drawer row 4 to the
        // current count.
        openDrawerRow(main, 4, NotificationsFragment.class);
        ListView drawer = main.findViewById(R.id.listItem);
        waitFor("the drawer badge", () -> ((TextView) drawer.getChildAt(4).findViewById(R.id.item_count)).getText().toString().equals("2"));
        assertEquals(View.VISIBLE, drawer.getChildAt(4).findViewById(R.id.item_count).getVisibility());
    }

    @Test
    public void theNextPageIsAppendedAtTheEndOfEachList() {
        driver = logIn("Sami Driver", "966500000083");
        // Twelve trips and twelve posts: the first page shows at least 10, and the second page
        // brings each list to 12.
        for (int i = 1; i <= 12; i++) {
            trip("Client " + i);
            backend.addPost("Post " + i, "<p>Story " + i + "</p>");
        }
        MainActivity main = openMain();
        View lastTrip = nextPage(list(openDrawerRow(main, 1, MyOrders2Fragment.class).getView(), 10), 12);
        // The last row of the trip list holds the oldest trip, Client 1.
        assertEquals("Client 1", ((TextView) lastTrip.findViewById(R.id.clientNameTxt)).getText().toString());
        assertEquals("Post 1\nStory 1",
                screenText(nextPage(list(openDrawerRow(main, 4, NotificationsFragment.class).getView(), 10), 12)).trim());
    }

    @Test
    public void theRatingScreensTripListGrowsAtItsEndAndOrderNumbersFormat() {
        driver = logIn("Sami Driver", "966500000085");
        MainActivity main = openMain();
        MyOrdersFragment screen = new MyOrdersFragment();
        // Puts MyOrdersFragment into the container directly, since the test does not reach it
        // through the drawer.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commitNow();
        RecyclerView rv = list(screen.getView(), 3);
        NestedScrollView parent = screen.getView().findViewById(R.id.parent);
        // Scrolling the NestedScrollView to the bottom of its content asks for the next page,
        // which the 3 s idle below lets load.
        parent.scrollTo(0, parent.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The list grows to 7 items, and the view type 0 check keeps waiting while position 6
        // holds any other view type.
        waitFor("7 rows", () -> rv.getAdapter().getItemCount() == 7 && rv.getAdapter().getItemViewType(6) == 0);
        // format groups thousands: 1234 becomes "1,234".
        assertEquals("1,234", new DataAdapter(main, new ArrayList<>(), rv, null).format(1234));
    }

    @Test
    public void withNoTripsOrPostsTheEmptyStatesShowAndAFailedLoadIsRetried() throws Exception {
        driver = logIn("Sami Driver", "966500000084");
        MainActivity main = openMain();
        String live = backend.url();
        int[] rows = {1, 4};
        Class<?>[] screens = {MyOrders2Fragment.class, NotificationsFragment.class};
        int[] empty = {R.string.no_orders, R.string.no_posts};
        for (int i = 0; i < 2; i++) {
            // Port 0 picks a free port; the socket closes at the end of the try, so nothing
            // listens there and every request to that URL fails.
            try (ServerSocket closed = new ServerSocket(0)) {
                System.setProperty("api.url", "http://127.0.0.1:" + closed.getLocalPort() + "/api/");
            }
            View screen = openDrawerRow(main, rows[i], screens[i].asSubclass(Fragment.class)).getView();
            waitFor("the failed load", () -> screen.findViewById(R.id.failGetDataLY).getVisibility() == View.VISIBLE);
            // Restores the backend's URL before the retry, so the refresh button loads the real,
            // empty result.
            System.setProperty("api.url", live);
            screen.findViewById(R.id.refreshBtn).performClick();
            waitFor("the empty state", () -> screen.findViewById(R.id.noDataLY).isShown());
            // The whole screen text is only the empty-state message, so neither the list nor the
            // failure layout shows.
            assertEquals(string(empty[i]) + "\n", screenText(screen));
        }
    }

    @Test
    public void aSwipeRefreshShowsOnlyItsOwnResult() throws Exception {
        driver = logIn("Sami Driver", "966500000085");
        MainActivity main = openMain();
        String live = backend.url();
        int[] rows = {1, 4};
        Class<?>[] screens = {MyOrders2Fragment.class, NotificationsFragment.class};
        for (int i = 0; i < 2; i++) {
            View screen = openDrawerRow(main, rows[i], screens[i].asSubclass(Fragment.class)).getView();
            View noData = screen.findViewById(R.id.noDataLY);
            View fail = screen.findViewById(R.id.failGetDataLY);
            SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeDataContainer);
            // With nothing seeded yet, each screen first shows its empty state.
            waitFor("the empty state", noData::isShown);
            if (i == 0) trip("Huda");
            else backend.addPost("Welcome", "<p>Drive safe</p>");
            // One new trip or post, then a pull: the list of one replaces the empty state.
            pullToRefresh(swipe);
            RecyclerView rv = list(screen, 1);
            assertFalse(noData.isShown());

            try (ServerSocket closed = new ServerSocket(0)) {
                System.setProperty("api.url", "http://127.0.0.1:" + closed.getLocalPort() + "/api/");
            }
            // A refresh against the closed port shows the failure layout and hides the list
            // instead of keeping the old rows.
            pullToRefresh(swipe);
            waitFor("the failed refresh", fail::isShown);
            assertFalse(rv.isShown());
            System.setProperty("api.url", live);
            // With the live URL back, the retry button brings the list back and hides the failure
            // layout.
            screen.findViewById(R.id.refreshBtn).performClick();
            waitFor("the list again", rv::isShown);
            assertFalse(fail.isShown());
        }
    }

    // ---- helpers ----

    private int trip(String client) {
        // Offers a trip from Olaya St to Malaz with fixed coordinates to the logged-in driver and
        // returns the new trip's id.
        return backend.offerTrip(driver.id, "Olaya St", 24.69, 46.68, "Malaz", 24.66, 46.73, 1, "Call at the gate", client);
    }

    /**
     * Moves a trip through approve, arrive and pickup in that order, then completes it with the
     * given distance in km.
     */
    private void complete(int tripId, double km) {
        JsonObject done = new JsonObject();
        done.addProperty("distance_in_km", km);
        for (String action : new String[]{"approve", "arrive", "pickup"}) {
            backend.driveTrip(tripId, action, new JsonObject());
        }
        backend.driveTrip(tripId, "complete", done);
    }

    private static MainActivity openMain() {
        UtilityApp.setShowWorkHour(true); // the once-only working-hours notice was seen before
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only once the first fragment sits in the container, so later drawer switches act
        // on a started screen.
        waitFor("the main screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return main;
    }


    /**
     * Waits for an adapter with at least size items and at least one laid-out child, then returns
     * the list.
     */
    private static RecyclerView list(View screen, int size) {
        RecyclerView rv = screen.findViewById(R.id.rv);
        waitFor(size + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= size && rv.getChildCount() > 0);
        return rv;
    }

    /** Scrolls to the end of the list, lets the next page load (asked for after 3 s) and returns its last row. */
    private static View nextPage(RecyclerView rv, int size) {
        // Scrolling to the current last item asks for the next page.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Waits for exactly size items, with a view type 0 row at the last position rather than
        // any other type.
        waitFor(size + " rows", () -> rv.getAdapter().getItemCount() == size && rv.getAdapter().getItemViewType(size - 1) == 0);
        rv.scrollToPosition(size - 1);
        // The last row must be bound before row can read it.
        waitFor("the last row", () -> rv.findViewHolderForAdapterPosition(size - 1) != null);
        return row(rv, size - 1);
    }


    /**
     * Joins the id, client and status texts with single spaces, for example "# 2 Omar" followed by
     * the canceled status string.
     */
    private static String idClientStatus(View row) {
        return ((TextView) row.findViewById(R.id.tripIdTxt)).getText() + " " + ((TextView) row.findViewById(R.id.clientNameTxt)).getText()
                + " " + ((TextView) row.findViewById(R.id.statusTxt)).getText();
    }

    /**
     * The status color is read from its current text color, an ARGB int.
     */
    private static int statusColor(View row) {
        return ((TextView) row.findViewById(R.id.statusTxt)).getCurrentTextColor();
    }

    private static int color(int res) {
        // Resolves a color resource to the same ARGB int form that statusColor returns.
        return ContextCompat.getColor(org.robolectric.RuntimeEnvironment.getApplication(), res);
    }

    private static boolean drawnRead(View row) {
        // A row counts as read only when its background was made from round_corner_white_fill2; a
        // null row counts as unread.
        return row != null && shadowOf(row.getBackground()).getCreatedFromResId() == R.drawable.round_corner_white_fill2;
    }

    /** The driver pulls the list down: the refresh listener the screen set runs. */
    private static void pullToRefresh(View screen, RecyclerView rv) throws ReflectiveOperationException {
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeDataContainer);
        // Keeps the current adapter: the wait below ends only after the screen has installed a
        // different one with its first row bound.
        RecyclerView.Adapter<?> before = rv.getAdapter();
        pullToRefresh(swipe);
        waitFor("the refreshed list", () -> rv.getAdapter() != before && rv.findViewHolderForAdapterPosition(0) != null);
        // The spinner must have stopped once the new list is in.
        assertFalse(swipe.isRefreshing());
    }
}
