/*
 * Shows one notification: the id from the launching intent goes to
 * DataFeacher.getNotificationDetails, and the callback switches between three views: a loading
 * indicator, a failure layout with a retry button, and a scrolling content area. On success the
 * returned NotificationModel is stored in a field, and initData fills the title, HTML body and
 * image from it, so initData must only run after that field is set. Each retry repeats the whole
 * request and first resets the views to the loading state.
 */
package com.belrozo.thorbadriver.Activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Model.NotificationModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.R;

public class NotificationDetailsActivity extends ActivityBase
{


    private LinearLayout loadingProgressLY,failGetDataLY,refreshBtn;

    private TextView failTxt, titleTxt, descTxt;
    private ImageView postImg;
    private NestedScrollView dataLY;

    /**
     * Stays 0 when the intent has no extras or no "key_notification_id" entry; the request is then
     * sent with 0.
     */
    int notificationId;

    NotificationModel notificationModel;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        setTitle(getString(R.string.notification_details));

        loadingProgressLY = findViewById(R.id.loadingProgressLY);
        failGetDataLY = findViewById(R.id.failGetDataLY);
        failTxt=findViewById(R.id.failTxt);
        refreshBtn=findViewById(R.id.refreshBtn);
        dataLY =findViewById(R.id.dataLY);
        postImg =findViewById(R.id.postImg);
        titleTxt =findViewById(R.id.titleTxt);
        descTxt =findViewById(R.id.descTxt);


        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            notificationId = extras.getInt("key_notification_id");
        }



        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNotification();
            }
        });

        getNotification();

    }

    /**
     * A null title or story falls back to "-", so the HTML parse below never receives null.
     */
    private void initData() {

        String title = notificationModel.title != null ?  notificationModel.title : "-";
        String story = notificationModel.story != null ?  notificationModel.story : "-";



        titleTxt.setText(title);
        descTxt.setText(story);

        // The flags overload of Html.fromHtml exists only from API 24 (N); older devices use the
        // single-argument form, which parses in the same legacy mode.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            descTxt.setText(Html.fromHtml(story, Html.FROM_HTML_MODE_LEGACY));
        }
        else
        {
            descTxt.setText(Html.fromHtml(story));
        }

        // The image address is the fixed media base followed by the stored photo name, and the
        // error_logo drawable is shown while the bitmap loads.
        Glide.with(getActiviy())
                .asBitmap()
                .load("https://media.example/" + notificationModel.photo)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.error_logo))
                .into(postImg);

    }

    /**
     * Both result views are hidden before each request, so a retry never shows old content or an
     * old failure beside the spinner.
     */
    private void getNotification() {
        loadingProgressLY.setVisibility(View.VISIBLE);
        failGetDataLY.setVisibility(View.GONE);
        dataLY.setVisibility(View.GONE);

        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object response, String error, boolean isSuccess)
            {
                loadingProgressLY.setVisibility(View.GONE);

                // error must be non-null here; "error" and "fail" both mean there is no usable
                // response, and any other value is read as a ResultAPIModel whose success flag
                // chooses between content and failure.
                if (error.equals("error"))
                {
                    failGetDataLY.setVisibility(View.VISIBLE);
                }
                else if (error.equals("fail"))
                {
                    failGetDataLY.setVisibility(View.VISIBLE);
                }
                else
                    {

                    ResultAPIModel responseModel = (ResultAPIModel) response;
                    if (isSuccess)
                    {
                        dataLY.setVisibility(View.VISIBLE);
                        notificationModel = (NotificationModel) responseModel.data;

                        initData();
                    }
                    else
                        {

                        failGetDataLY.setVisibility(View.VISIBLE);

                    }

                }

            }
        }).getNotificationDetails(notificationId,false);

    }

}
