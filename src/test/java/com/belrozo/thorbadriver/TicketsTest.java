/*
 * Drives the help-ticket screens under Robolectric against the test base's backend. Each test logs
 * a driver in, seeds tickets or replies through backend calls, then builds each activity from the
 * intent the app itself started and waits on the main looper until the views reach the expected
 * state. Photos reach the app by answering its content picker with a small PNG written to the
 * cache directory, and a ticket that already carries an attachment is posted straight over HTTP
 * with the driver's token. Pinch and tap gestures are built as raw MotionEvents, and the zoom is
 * read back from the image matrix.
 */
package com.belrozo.thorbadriver;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrozo.thorbadriver.Activity.ContactUsActivity;
import com.belrozo.thorbadriver.Activity.InAppBrowserActivity;
import com.belrozo.thorbadriver.Activity.TicketDetailsActivity;
import com.belrozo.thorbadriver.Activity.ZoomImageActivity;
import com.belrozo.thorbadriver.Fragment.TicketsFragment;
import com.belrozo.thorbadriver.Model.MemberModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Help tickets: the list, a reply with a photo, a new ticket with a photo, and the zoomed attachment. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest extends AppTestBase {

    /**
     * Walks the list from empty to two pages. With 11 tickets the first load shows 10 rows, and
     * scrolling to row 9 fetches the second page. The oldest ticket ends up alone at position 10,
     * which shows the rows come newest first. Stopping the backend at the end turns the next
     * refresh into the failure layout.
     */
    @Test
    public void helpListsTheTicketsInPagesRefreshesOpensOneAndShowsAFailure() throws Exception {
        MemberModel me = logIn("Sami Driver", "966500000091");
        MainActivity main = openHelp();
        View screen = main.newFragment.getView();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeDataContainer);
        RecyclerView rv = screen.findViewById(R.id.rv);
        // The empty state shows the no-tickets text and the new-ticket prompt, in that order in
        // screenText.
        waitFor("the empty list", () -> screen.findViewById(R.id.noDataLY).isShown());
        assertTrue(screenText(screen).contains(string(R.string.no_tickets) + "\n" + string(R.string.lay_new_ticket)));

        // Only the first ticket gets an admin reply, so its details screen later shows one reply
        // under the ticket itself.
        int first = backend.addTicket(me.id, "Ticket 1", "Message 1");
        backend.adminReply(first, "We are on it");
        for (int i = 2; i <= 11; i++) {
            backend.addTicket(me.id, "Ticket " + i, "Message " + i);
        }
        // The tickets are added after the screen has loaded, so only a pull-to-refresh makes them
        // appear.
        pullToRefresh(swipe);
        // Waiting for the spinner to stop as well keeps the scroll from starting while the first
        // page is still being bound.
        waitFor("the first page", () -> rv.isShown() && rv.getAdapter().getItemCount() >= 10 && !swipe.isRefreshing());
        rv.scrollToPosition(9);
        // Advances the main looper's clock by three seconds so the scroll to row 9 can trigger the
        // next-page request and let it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Both conditions must hold: exactly 11 items (10 from page one plus 1 from page two), and
        // view type 0 at position 10.
        waitFor("the second page", () -> rv.getAdapter().getItemCount() == 11 && rv.getAdapter().getItemViewType(10) == 0);
        rv.scrollToPosition(10);
        // The view holder exists only once the scroll has laid that row out.
        waitFor("the last row", () -> rv.findViewHolderForAdapterPosition(10) != null);
        View last = rv.findViewHolderForAdapterPosition(10).itemView;
        // The last row is Ticket 1, the first one created.
        assertEquals("Ticket 1\nMessage 1\n", screenText(last));

        last.performClick();
        // The row's click starts TicketDetailsActivity, and the test builds it from that started
        // intent, so the ticket id arrives exactly as the app passes it.
        TicketDetailsActivity details = Robolectric.buildActivity(TicketDetailsActivity.class, nextStarted(main)).setup().get();
        waitFor("the ticket", () -> details.findViewById(R.id.dataLY).isShown());
        String shown = screenText(details.findViewById(R.id.dataLY));
        // The dates are matched by pattern, not by value, because they depend on when the ticket
        // and reply were created. The shown format is year-month-day with a 12-hour clock and AM
        // or PM, once under the ticket and once under the admin's reply.
        assertTrue(shown, shown.matches("Ticket 1\nMessage 1\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d [AP]M\n"
                + string(R.string.admin) + "\nWe are on it\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d [AP]M\n"));

        // With the server stopped the refresh fails, and the list must be hidden while the failure
        // layout shows.
        backend.stop();
        pullToRefresh(swipe);
        waitFor("the failure", () -> screen.findViewById(R.id.failGetDataLY).isShown() && !rv.isShown());
    }

    /**
     * The send button refuses a blank reply before anything is sent. A picked photo can be dropped
     * with the cancel button. A reply sent with text and a photo is appended as the second row,
     * after the admin's.
     */
    @Test
    public void aReplyWithAPhotoReloadsTheRepliesAndAnEmptyOneIsRefused() throws Exception {
        MemberModel me = logIn("Sami Driver", "966500000092");
        int id = backend.addTicket(me.id, "Late pickup", "The client waited");
        backend.adminReply(id, "Which trip?");
        // The screen is started directly with the ticket id under key_ticket_id, without going
        // through the list.
        TicketDetailsActivity details = Robolectric.buildActivity(TicketDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TicketDetailsActivity.class).putExtra("key_ticket_id", id)).setup().get();
        RecyclerView rv = details.findViewById(R.id.rv);
        EditText reply = details.findViewById(R.id.replayTxt);
        View attachLY = details.findViewById(R.id.attachLY);
        waitFor("the ticket", () -> details.findViewById(R.id.dataLY).isShown());

        // Whitespace alone counts as no reply and gets the invalid-input error on the field.
        reply.setText("   ");
        details.findViewById(R.id.sendBtn).performClick();
        assertEquals(string(R.string.invalid_input), String.valueOf(reply.getError()));
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());

        // Picking shows the attachment strip and cancelling hides it again. The photo is then
        // picked a second time so that the reply actually sent carries one.
        pickPhoto(details, R.id.attachPhotoBtn);
        assertTrue(attachLY.isShown());
        details.findViewById(R.id.cancelAttachBtn).performClick();
        assertFalse(attachLY.isShown());
        pickPhoto(details, R.id.attachPhotoBtn);
        reply.setText("Trip 42, see the photo");
        details.findViewById(R.id.sendBtn).performClick();
        // The count reaching 2 (the admin's reply plus the driver's) shows the replies were
        // reloaded after sending.
        waitFor("my reply in the list", () -> rv.getAdapter().getItemCount() == 2);
        waitFor("the rows", () -> rv.findViewHolderForAdapterPosition(1) != null);
        View mine = rv.findViewHolderForAdapterPosition(1).itemView;
        // The driver's own reply is labelled with the "me" string.
        assertTrue(screenText(mine).startsWith(string(R.string.me) + "\nTrip 42, see the photo\n"));
        assertTrue(mine.findViewById(R.id.replayImg).isShown());
        // After a successful send the text box is emptied and the attachment strip hidden, ready
        // for another reply.
        assertEquals("", reply.getText().toString());
        assertFalse(attachLY.isShown());
    }

    /**
     * An empty form flags both title and description. A filled form with a photo closes with
     * RESULT_OK. The list reloads only once MainActivity is handed that result.
     */
    @Test
    public void aNewTicketWithAPhotoClosesTheFormAndReloadsTheList() throws Exception {
        logIn("Sami Driver", "966500000093");
        MainActivity main = openHelp();
        View screen = main.newFragment.getView();
        RecyclerView rv = screen.findViewById(R.id.rv);
        waitFor("the empty list", () -> screen.findViewById(R.id.addTicketBtn).isShown());
        screen.findViewById(R.id.addTicketBtn).performClick();
        // The intent that started the form is kept so the result can later be returned for that
        // same request.
        Intent add = shadowOf(main).getNextStartedActivity();
        ContactUsActivity form = Robolectric.buildActivity(ContactUsActivity.class, add).setup().get();
        EditText title = form.findViewById(R.id.titleTxt);
        EditText desc = form.findViewById(R.id.descTxt);

        form.findViewById(R.id.sendBtn).performClick();
        assertEquals(string(R.string.invalid_input), String.valueOf(title.getError()));
        assertEquals(string(R.string.invalid_input), String.valueOf(desc.getError()));

        title.setText("Wrong fare");
        desc.setText("The fare of my last trip is wrong");
        pickPhoto(form, R.id.attachBtn);
        assertTrue(form.findViewById(R.id.attachImg).isShown());
        form.findViewById(R.id.sendBtn).performClick();
        waitFor("the form to close", form::isFinishing);
        assertEquals(RESULT_OK, shadowOf(form).getResultCode());

        // Robolectric does not pass a result between separately built activities by itself.
        // receiveResult delivers RESULT_OK to MainActivity for the intent that started the form.
        shadowOf(main).receiveResult(add, RESULT_OK, null);
        waitFor("the new ticket in the list", () -> rv.isShown() && rv.getAdapter().getItemCount() == 1
                && rv.findViewHolderForAdapterPosition(0) != null);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Wrong fare\nThe fare of my last trip is wrong\n", screenText(row));
        row.performClick();
        TicketDetailsActivity details = Robolectric.buildActivity(TicketDetailsActivity.class, nextStarted(main)).setup().get();
        waitFor("the ticket", () -> details.findViewById(R.id.dataLY).isShown());
        // The photo uploaded with the form shows as the ticket's image on its details screen.
        assertTrue(details.findViewById(R.id.ticketImg).isShown());
    }

    /**
     * The ticket's attachment opens in ZoomImageActivity. Spreading two fingers from 200 to 300
     * pixels apart must raise the image's horizontal scale by more than 20%, and a tap at (1, 1)
     * must close the screen.
     */
    @Test
    public void anAttachmentZoomsWithAPinchAndClosesOnATapOutside() throws Exception {
        MemberModel me = logIn("Sami Driver", "966500000094");
        // The ticket is posted over HTTP rather than through the form, so it already has an
        // attachment when the details screen first loads.
        int id = postTicketWithPhoto(me, "Dent", "A dent after the trip");
        TicketDetailsActivity details = Robolectric.buildActivity(TicketDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TicketDetailsActivity.class).putExtra("key_ticket_id", id)).setup().get();
        waitFor("the attachment", () -> details.findViewById(R.id.ticketImg).isShown());

        details.findViewById(R.id.ticketImg).performClick();
        ZoomImageActivity zoom = Robolectric.buildActivity(ZoomImageActivity.class, nextStarted(details)).setup().get();
        ImageView img = zoom.findViewById(R.id.img);
        // Idling lets the image be set on the view before its drawable and matrix are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(img.getDrawable());
        // The scale is compared with its own starting value, not with 1, so whatever scale the
        // image starts at does not matter.
        float before = scale(img);
        pinch(img, 200, 300);
        assertTrue(scale(img) > before * 1.2f);
        tap(img, 1, 1);
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void theInAppBrowserLoadsThePageItIsGiven() {
        // Only the URL handed to the WebView is checked, not any page content.
        String page = backend.url() + "pages/terms-conditions";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppBrowserActivity.class).putExtra("key_url", page);
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
        // getLastLoadedUrl is what the shadow recorded from the last loadUrl call.
        assertEquals(page, shadowOf((WebView) browser.findViewById(R.id.in_app_browser)).getLastLoadedUrl());
    }

    /** Opens MainActivity and picks the drawer row "help"; returns once its fragment is shown. */
    private static MainActivity openHelp() {
        // setup takes the activity through create, start and resume and makes it visible before
        // the drawer is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openDrawerRow(main, 7, TicketsFragment.class);
        return main;
    }


    /** Taps the attach button with the permissions held and answers the picker with a small photo. */
    private static void pickPhoto(android.app.Activity activity, int button) throws Exception {
        // The three permissions are granted before the click. The picker's intent is then taken
        // from the activity's queue of activities started for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker must be a content picker (ACTION_GET_CONTENT).
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The answer is a file Uri to a fresh PNG, delivered as RESULT_OK to the request that
        // started the picker.
        shadowOf(activity).receiveResult(pick.intent, RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
    }

    /**
     * createTempFile gives each call a new unique file in the cache directory.
     */
    private static File photo() throws Exception {
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 ARGB bitmap is written as PNG. PNG is lossless, so the quality of 100 is
            // ignored.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A ticket with a photo that the driver sent earlier (from another device); returns its id. */
    private int postTicketWithPhoto(MemberModel me, String title, String message) throws Exception {
        // A multipart form with text parts title and message and a PNG file part named attachment,
        // with the upload file name dent.png.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("title", title).addFormDataPart("message", message)
                .addFormDataPart("attachment", "dent.png", RequestBody.create(MediaType.parse("image/png"), photo()))
                .build();
        // The member's api token goes in as a bearer token, and the Auth-Role header marks the
        // call as a driver's.
        Request request = new Request.Builder().url(backend.url() + "v1/tickets")
                .header("Authorization", "Bearer " + me.apiToken).header("Auth-Role", "driver").post(body).build();
        // try-with-resources closes the response and its body once the id has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            // The new ticket's id is read from data.id of the JSON reply.
            return com.google.gson.JsonParser.parseString(response.body().string())
                    .getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
        }
    }

    private static float scale(ImageView img) {
        // getValues fills the nine entries of the 3×3 matrix row by row. MSCALE_X is the
        // horizontal scale.
        float[] values = new float[9];
        img.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers about the view's centre moving from one horizontal span to another. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // All events of the gesture share this down time, and their event times step forward from
        // it.
        long down = SystemClock.uptimeMillis();
        // The first finger goes down alone at the centre: span 0 and a single pointer.
        view.dispatchTouchEvent(twoFingers(down, down, MotionEvent.ACTION_DOWN, cx, cy, 0, 1));
        // POINTER_DOWN carries pointer index 1 in the action's index bits. With fromSpan 200 the
        // two fingers sit at centre x − 100 and centre x + 100.
        view.dispatchTouchEvent(twoFingers(down, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, fromSpan, 2));
        // Ten moves, 10 ms apart, widen the span in equal steps. From 200 to 300, step 5 gives
        // 250, with the fingers at ±125 from the centre.
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(twoFingers(down, down + step * 10, MotionEvent.ACTION_MOVE, cx, cy, fromSpan + (toSpan - fromSpan) * step / 10, 2));
        }
        // Pointer index 1 lifts at the final span at +110 ms. Then ACTION_UP with one pointer at
        // +120 ms ends the gesture.
        view.dispatchTouchEvent(twoFingers(down, down + 110, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, toSpan, 2));
        view.dispatchTouchEvent(twoFingers(down, down + 120, MotionEvent.ACTION_UP, cx, cy, 0, 1));
    }

    /**
     * Pointers get ids 0 to count−1. Pointer 0 sits span/2 left of the centre and every other
     * pointer span/2 right of it, all at the centre's height with pressure and size 1.
     */
    private static MotionEvent twoFingers(long down, long time, int action, float cx, float cy, float span, int count) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments are meta state 0, button state 0, x and y precision 1, device id
        // 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void tap(View view, float x, float y) {
        // A one-finger down and up at the same point, 50 ms apart, sent straight to the view
        // rather than through the window.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
