/*
 * Shows one support ticket with its replies and lets the user post a reply with an optional photo.
 * onCreate reads the ticket id from the intent, sets up the reply list and calls
 * getTicketDetails(true). That call hides the content behind a loading view, and on success it
 * stores the TicketModel and calls initData, which fills the header and replies and wires the send
 * button. sendReplay posts the text together with replayPhotoPath, which onActivityResult sets
 * from the image picker and the cancel button clears. After a successful send it calls
 * getTicketDetails(false), which rebuilds only the replies list and leaves the loading view alone.
 */
package com.belrozo.thorbadriver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrozo.thorbadriver.Adapter.ReplaiesAdapter;
import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Dialogs.ErrorMessagesDialog;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.Model.TicketModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.Utils.DateHandler;
import com.belrozo.thorbadriver.Utils.NumberHandler;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.kcode.permissionslib.main.OnRequestPermissionsCallBack;
import com.kcode.permissionslib.main.PermissionCompat;

public class TicketDetailsActivity extends ActivityBase {
    private LinearLayout loadingProgressLY,refreshBtn;
    private LinearLayout failGetDataLY;
    private TextView failTxt;
    private NestedScrollView dataLY;
    private TextView titleTxt;
    private TextView descTxt;
    private ImageView ticketImg;
    private TextView dateTxt;
    private RecyclerView rv;
    private FrameLayout attachLY;
    private ImageView attachImg;
    private TextView cancelAttachBtn;
    private EditText replayTxt;
    private TextView attachPhotoBtn;
    private TextView sendBtn;
    /**
     * Stays 0 when the intent has no extras, and is sent unchanged with both the details request
     * and every reply.
     */
    int ticketId;
    /**
     * Assigned only by a successful details response and null before that, so initData and the
     * image click depend on a finished load.
     */
    TicketModel ticketModel;
    /**
     * Local file path of the picked attachment, or null for a text-only reply. onActivityResult
     * sets it, and both the cancel button and a successful send clear it.
     */
    String replayPhotoPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_details);
        setTitle(getString(R.string.ticket_details));

        loadingProgressLY = findViewById(R.id.loadingProgressLY);
        failGetDataLY = findViewById(R.id.failGetDataLY);
        failTxt = findViewById(R.id.failTxt);
        refreshBtn = findViewById(R.id.refreshBtn);
        dataLY = findViewById(R.id.dataLY);
        titleTxt = findViewById(R.id.titleTxt);
        descTxt = findViewById(R.id.descTxt);
        ticketImg = findViewById(R.id.ticketImg);
        dateTxt = findViewById(R.id.dateTxt);
        rv = findViewById(R.id.rv);
        attachLY = findViewById(R.id.attachLY);
        attachImg = findViewById(R.id.attachImg);
        cancelAttachBtn = findViewById(R.id.cancelAttachBtn);
        replayTxt = findViewById(R.id.replayTxt);
        attachPhotoBtn = findViewById(R.id.attachPhotoBtn);
        sendBtn = findViewById(R.id.sendBtn);

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            ticketId = bundle.getInt("key_ticket_id");
        }

        // Turning off nested scrolling makes the list scroll with the surrounding NestedScrollView
        // instead of scrolling on its own.
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActiviy());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActiviy(), linearLayoutManager.getOrientation());
        rv.addItemDecoration(dividerItemDecoration);
        rv.setLayoutManager(linearLayoutManager);

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry passes true, so the loading view comes back and the whole screen, header
                // included, is rebuilt from the response.
                getTicketDetails(true);
            }
        });

        getTicketDetails(true);

        attachPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Camera and storage permissions are requested together. The picker opens only
                    // from onGrant, any denial shows a toast, and an exception while building or
                    // requesting is printed and nothing else happens.
                    PermissionCompat.Builder builder = new PermissionCompat.Builder(getActiviy());
                    builder.addPermissions(new String[]{
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    });
                    builder.addPermissionRationale(getActiviy().getString(R.string.should_allow_permission));
                    builder.addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                        @Override
                        public void onGrant() {
                            PickImage();
                        }

                        @Override
                        public void onDenied(String permission) {
                            Toast(R.string.some_permission_denied);
                        }
                    });

                    PermissionCompat permissionCompat = builder.build();
                    permissionCompat.request();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        cancelAttachBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replayPhotoPath = null;
                attachLY.setVisibility(View.GONE);
            }
        });

        ticketImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initData shows this view only when photo is non-null, so a path exists here. The
                // full address is the server base plus the stored relative path, and it is handed
                // to ZoomImageActivity.
                String img_url = "https://app.example/"+ticketModel.photo;
                Intent intent = new Intent(getActiviy(), ZoomImageActivity.class);
                intent.putExtra("key_image_url",img_url);
                startActivity(intent);
            }
        });
    }

    private void initData(){
        // A null title or message is shown as "-".
        String title = ticketModel.title != null ?ticketModel.title:"-";
        String desc = ticketModel.message != null ?ticketModel.message:"-";

        titleTxt.setText(title);
        descTxt.setText(desc);
        // Reformats createdAt between the two patterns passed: a 24-hour one and a 12-hour one
        // with an AM/PM marker.
        dateTxt.setText(DateHandler.FormatDate4(ticketModel.createdAt, "yyyy-MM-dd HH:mm", "yyyy-MM-dd hh:mm aa"));
        if (ticketModel.photo!=null){
            ticketImg.setVisibility(View.VISIBLE);
            // Uses the same server base as the zoom click, and shows the placeholder while the
            // photo loads.
            Glide.with(getActiviy()).load("https://app.example/"+ticketModel.photo).apply(new RequestOptions().placeholder(R.drawable.error_logo)).into(ticketImg);
        }else
            ticketImg.setVisibility(View.GONE);

        // With null replies no adapter is set, so on first load the list stays empty.
        if (ticketModel.replies!=null){
            initAdapter();
        }

        // Send is wired here rather than in onCreate, so a reply can only be sent after the ticket
        // has loaded. Each retry sets the same listener again.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReplay();
            }
        });
    }

    private void sendReplay(){
        try {
            // The text is trimmed and passed through NumberHandler.arabicToDecimal before the
            // empty check, so input made only of whitespace counts as empty.
            String _replay = NumberHandler.arabicToDecimal(replayTxt.getText().toString().trim());
            if (_replay.isEmpty()){
                // The catch block looks for the message "replay" and then puts a validation error
                // on the field; other exceptions are only printed.
                throw new Exception("replay");
            }

            new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String msg, boolean isSuccess) {
                    // An "error" result carries a ResultAPIModel. Its error details are listed in
                    // a dialog, or a generic failure message is shown when there are none. Any
                    // other msg is decided by isSuccess.
                    if (msg.equals("error")){
                        ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                        if (resultAPIModel.error!=null){
                            String[] details = resultAPIModel.error.details;
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(details);
                            ErrorMessagesDialog.ErrorDialog.build();
                        }else {
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_send_replay));
                            ErrorMessagesDialog.ErrorDialog.build();
                        }
                    }else {
                        if (isSuccess) {
                            Toast(R.string.success_send_replay);
                            // Clearing the text, the preview and the path resets the form for the
                            // next reply. Passing false refreshes the replies while the header
                            // stays and no loading view appears.
                            replayTxt.setText("");
                            attachLY.setVisibility(View.GONE);
                            replayPhotoPath = null;
                            getTicketDetails(false);

                        } else
                            Toast(R.string.fail_send_replay);
                    }
                }
            }, true).sendReplay(ticketId,_replay,replayPhotoPath,true);

        }catch (Exception e){
            e.printStackTrace();
            if(e.getMessage().equals("replay")){
                replayTxt.setError(getString(R.string.invalid_input));
            }
        }

    }
    private void initAdapter(){
        // A new adapter is built over the current ticketModel's replies each time, so a refresh
        // replaces the whole list.
        ReplaiesAdapter _adapter = new ReplaiesAdapter(getActiviy(), ticketModel.replies);

        rv.setAdapter(_adapter);
    }
    private void PickImage() {
        // Picks a single image with no video; the result arrives in onActivityResult.
        ImagePicker.create(this).single().includeVideo(false).start();
    }
    private void getTicketDetails(boolean isOnCreate){
        // Only a full load hides the content behind the loading view; a refresh keeps the current
        // content on screen.
        if (isOnCreate) {
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            dataLY.setVisibility(View.GONE);
        }

        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String msg, boolean isSuccess) {
                // The loading view is hidden for every outcome.
                loadingProgressLY.setVisibility(View.GONE);
                if (msg.equals("error")){
                    failGetDataLY.setVisibility(View.VISIBLE);
                }
                else {
                    ResultAPIModel responseModel = (ResultAPIModel) result;
                    if (isSuccess) {
                        dataLY.setVisibility(View.VISIBLE);

                        // The data is cast to TicketModel. A full load runs initData (header,
                        // image, replies, send button), while a refresh only rebuilds the replies
                        // adapter.
                        ticketModel = (TicketModel) responseModel.data;
                        if (isOnCreate)
                            initData();
                        else
                        initAdapter();

                    } else {
                        failGetDataLY.setVisibility(View.VISIBLE);
                    }
                }
            }
        }).getTicketDetails(ticketId, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // shouldHandle filters for picker results. The first picked image's path becomes the
        // attachment and is shown in the preview frame.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);
            replayPhotoPath = image.getPath();
            Glide.with(getActiviy()).load(replayPhotoPath).into(attachImg);
            attachLY.setVisibility(View.VISIBLE);
        }
    }
}
