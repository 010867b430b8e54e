/*
 * Shows the details of one trip as a list and, for a finished cash trip that has not been
 * collected, hands over to TripCollectActivity. The trip id from the launching intent goes to
 * DataFeacher.getOrderDetails. A successful reply is stored in tripModel, and initAdapter turns it
 * into display rows and checks the collection condition. When the collect screen returns
 * RESULT_OK, onActivityResult repeats the request without the loading screen, so the list stays in
 * place until new data replaces it. The first load and the refresh button both use the full
 * loading state.
 */
package com.belrozo.thorbadriver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.thorbadriver.Adapter.OrderDetailsAdapter;
import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.Constants;
import com.belrozo.thorbadriver.Model.OrderDetailsModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.Model.TripModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.Utils.DateHandler;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsActivity extends ActivityBase
{

    private LinearLayout loadingProgressLY,failGetDataLY,refreshBtn;

    private TextView failTxt;
    private RecyclerView rv;

    /**
     * Is 0 when the intent has no "key_trip_id" extra; it is both the id sent in the request and
     * the id passed to the collect screen.
     */
    int tripId;

    TripModel tripModel;

    /**
     * Request code that onActivityResult matches to recognise the reply from TripCollectActivity.
     */
    final int REQUEST_COLLECT_TRIP = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        setTitle(getString(R.string.order_details));

        loadingProgressLY = findViewById(R.id.loadingProgressLY);
        failGetDataLY = findViewById(R.id.failGetDataLY);
        failTxt=findViewById(R.id.failTxt);
        refreshBtn=findViewById(R.id.refreshBtn);
        rv =findViewById(R.id.rv);


        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            tripId = extras.getInt("key_trip_id");
        }

        rv.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActiviy());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);



        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTripDetails(true);
            }
        });

        getTripDetails(true);

    }

    private void initAdapter() {

        // Each missing text field shows "-", while a missing distance or amount shows "0" with its
        // unit, so every row has a value.
        String clientName = tripModel.client != null && tripModel.client.getName() != null ?  tripModel.client.getName() : "-";
        String notes = tripModel.notes != null ?  tripModel.notes : "-";
        String paymentMethod = tripModel.paymentMethod != null ?  tripModel.paymentMethod : "-";
        // The patterns convert a 24-hour timestamp to 12-hour form with an AM/PM marker, so 13:05
        // becomes 01:05 PM.
        String tripDate = tripModel.createdAt != null ? DateHandler.FormatDate4(tripModel.createdAt,"yyyy-MM-dd HH:mm","yyyy-MM-dd hh:mm aa") : "-";
        String distance = (tripModel.distanceInKm != null ? tripModel.getDistanceKm() : "0") + " " + getString(R.string.km);
        String duration = tripModel.durationInSeconds != null ? tripModel.getDurationString(getActiviy()) : "-";
        String waitingTime =  tripModel.driverWaitingClientInMinutes != null ? tripModel.getWaitingTimeString(getActiviy()) : "-";

        String tripPrice = (tripModel.totalAmount != null ?  tripModel.totalAmount : "0") + " " + getString(R.string.currency);
        String collectedPrice = (tripModel.collectedPrice != null ?  tripModel.collectedPrice : "0") + " " + getString(R.string.currency);
        String totalProfit = (tripModel.amountForDriver != null ?  tripModel.amountForDriver : "0") + " " + getString(R.string.currency);

        List<OrderDetailsModel> list =new ArrayList<>();

        list.add(new OrderDetailsModel(getString(R.string.fal_user_circle),getString(R.string.customer),clientName,0));
        list.add(new OrderDetailsModel(getString(R.string.fal_file_edit),getString(R.string.notes),notes,0));
        list.add(new OrderDetailsModel(getString(R.string.fal_usd_circle),getString(R.string.payment_method),paymentMethod,0));
        list.add(new OrderDetailsModel(getString(R.string.fal_calendar_alt),getString(R.string.date),tripDate,0));
        list.add(new OrderDetailsModel(getString(R.string.fal_road),getString(R.string.distance),distance,0));
        list.add(new OrderDetailsModel(getString(R.string.fal_clock),getString(R.string.duration),duration,0));
        list.add(new OrderDetailsModel(getString(R.string.fal_hourglass_half),getString(R.string.waiting_time),waitingTime,0));
        // The null entry separates the seven trip rows (positions 0 to 6) from the three money
        // rows (positions 8 to 10).
        list.add(null);
        list.add(new OrderDetailsModel(getString(R.string.fal_usd_square),getString(R.string.trip_price),tripPrice,0));
        list.add(new OrderDetailsModel(getString(R.string.fal_usd_square),getString(R.string.collected_price),collectedPrice,0));

        // Only the net profit row passes a colour resource; every other row passes 0.
        list.add(new OrderDetailsModel(getString(R.string.fal_usd_square),getString(R.string.net_profit),totalProfit, R.color.colorPrimary));

        OrderDetailsAdapter adapter =new OrderDetailsAdapter(getActiviy(),list);

        rv.setAdapter(adapter);

        // A null totalAmount becomes 0.0. A non-numeric string makes parseDouble throw
        // NumberFormatException before the collect screen can start.
        double totalAmounts = Double.parseDouble(tripModel.totalAmount != null ? tripModel.totalAmount : "0");

        //تحديد عملية الدفع مع الكابتن عند إنهاء الرحلة
        if(tripModel.paymentMethodId==Constants.PAYMENT_CASH && !tripModel.IsCollected() && tripModel.tripStatusId == Constants.STATUS_COMPLETED){
            // This runs on every successful load that finds an uncollected cash trip with status
            // STATUS_COMPLETED. That includes the reload after a collection, so the collect
            // screen opens again while the trip still reports that state.
            Intent tripIntent = new Intent(getActiviy(), TripCollectActivity.class);
            // The collect screen receives the client name as shown in the list (possibly "-"), the
            // price as a double, and the trip id.
            tripIntent.putExtra("key_username",clientName);
            tripIntent.putExtra("key_trip_price",totalAmounts);
            tripIntent.putExtra("key_trip_id",tripId);
            startActivityForResult(tripIntent, REQUEST_COLLECT_TRIP);
        }
    }





    /**
     * isshowloading is true for the first load and for the refresh button, and false for the
     * reload after collection. When it is false, the list and failure views are left as they are,
     * so a failed reply changes nothing on screen.
     */
    private void getTripDetails(boolean isshowloading) {
        if(isshowloading){
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            rv.setVisibility(View.GONE);

        }

        new DataFeacher(getActiviy(), new DataFetcherCallBack() {

            @Override
            public void Result(Object response, String error, boolean isSuccess)
            {
                loadingProgressLY.setVisibility(View.GONE);

                // Only the exact value "error" takes the failure branch here; any other error
                // string, including "fail", is cast to ResultAPIModel and judged by isSuccess.
                if (error.equals("error"))
                {
                    if(isshowloading){
                        failGetDataLY.setVisibility(View.VISIBLE);

                    }


                }
                else
                    {

                    ResultAPIModel responseModel = (ResultAPIModel) response;
                    if (isSuccess)
                    {
                        rv.setVisibility(View.VISIBLE);
                        // Each success replaces tripModel and builds a new adapter, so the list
                        // shows the latest reply.
                        tripModel = (TripModel) responseModel.data;

                        initAdapter();
                    }
                    else
                        {
                            if(isshowloading){
                                failGetDataLY.setVisibility(View.VISIBLE);

                            }



                    }

                }

            }
        }).getOrderDetails(tripId,false);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with another request code, or a collection that did not return RESULT_OK,
        // leaves the screen unchanged.
        if(requestCode == REQUEST_COLLECT_TRIP){
            if(resultCode == RESULT_OK){
                getTripDetails(false);
            }
        }
    }
}
