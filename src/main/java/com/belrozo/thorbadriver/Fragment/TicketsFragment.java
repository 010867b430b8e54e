/*
 * Shows the signed-in user's support tickets in a list, with separate loading, failure, empty and
 * data layouts. onCreateView binds the views and sets up pull-to-refresh and the list.
 * onActivityCreated wires the retry and add buttons, then starts the first load. getTickets asks
 * DataFeacher for the tickets, and its callback picks which layout is visible from the outcome and
 * stores the page in allTicketsModel. Adding a ticket opens ContactUsActivity for a result, and
 * only an OK result triggers a reload with the swipe spinner showing.
 */
package com.belrozo.thorbadriver.Fragment;

import static android.app.Activity.RESULT_OK;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrozo.thorbadriver.Activity.ContactUsActivity;
import com.belrozo.thorbadriver.Adapter.TicketsAdapter;
import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Model.AllTicketsModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class TicketsFragment extends FragmentBase {
    Activity activity;
    private LinearLayout refreshBtn;
    private SwipeRefreshLayout swipeDataContainer;
    private LinearLayout loadingProgressLY;
    private LinearLayout failGetDataLY;
    private TextView failTxt;
    private LinearLayout dataLY;
    private LinearLayout noDataLY;
    private TextView noDataTxt;
    private RecyclerView rv;
    private FloatingActionButton addTicketBtn;
    AllTicketsModel allTicketsModel;
    /**
     * Request code passed to startActivityForResult. onActivityResult compares against it so that
     * only a result from the ticket screen causes a reload.
     */
    int REQUEST_ADD_TICKET=10;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tickets, container, false);
        activity = getActivity();


        // Must run before anything below, because the listener, colour and list setup all
        // dereference fields that initView assigns; otherwise they would be null.
        initView(view);
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false so the current list stays on screen while the swipe spinner runs.
                // The callback stops the spinner.
                getTickets(false);
            }
        });
        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary));


        // Tells RecyclerView that its own size does not change with the adapter's contents, so
        // item changes need no full relayout.
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);

        // The empty-state text is set here. It is shown only when a successful load returns no
        // items.
        noDataTxt.setText(getString(R.string.no_tickets));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity field is reassigned here, in onCreateView and in onResume. The click
        // listeners read it only when clicked, so they use whatever was stored last.
        activity = getActivity();

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button uses the full loading layout, which hides the failure layout
                // until the new result arrives.
                getTickets(true);

            }
        });

        addTicketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i  = new Intent(activity, ContactUsActivity.class);
                startActivityForResult(i,REQUEST_ADD_TICKET);
            }
        });
        // The first load shows the full-screen loading layout, because nothing has been fetched
        // yet.
        getTickets(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();

    }

    private void initAdapter() {
        // A new adapter is built on every successful non-empty load and replaces the old one. It
        // receives both the item list and the whole page model.
        TicketsAdapter rcAdapter = new TicketsAdapter(activity, rv, allTicketsModel.items, allTicketsModel);
        rv.setAdapter(rcAdapter);

    }

    /**
     * With isProgress true, the loading layout is shown and the data and failure layouts are
     * hidden. With false, visibility is left as it is until the result. The callback hides the
     * loading layout and stops the swipe spinner whether or not the call succeeded.
     */
    private void getTickets(boolean isProgress) {
        if (isProgress) {
            loadingProgressLY.setVisibility(VISIBLE);
            failGetDataLY.setVisibility(GONE);
            dataLY.setVisibility(GONE);
        }
        new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String msg, boolean isSuccess) {
                loadingProgressLY.setVisibility(GONE);
                if (swipeDataContainer.isRefreshing()) {
                    swipeDataContainer.setRefreshing(false);
                }
                // Assumes DataFeacher always passes a ResultAPIModel. The data field is only read
                // on success.
                ResultAPIModel resultAPIModel = (ResultAPIModel) result;

                if (isSuccess) {
                    allTicketsModel = (AllTicketsModel) resultAPIModel.data;


                    failGetDataLY.setVisibility(GONE);
                    dataLY.setVisibility(VISIBLE);
                    addTicketBtn.setVisibility(VISIBLE);
                    // A null page, a null list and an empty list all lead to the empty state. For
                    // example, with items of size 0, noDataLY is shown, rv is hidden, and the
                    // previous adapter stays attached but out of sight.
                    if (allTicketsModel != null && allTicketsModel.items != null && allTicketsModel.items.size() > 0) {
                        rv.setVisibility(VISIBLE);
                        noDataLY.setVisibility(GONE);
                        initAdapter();
                    } else {
                        noDataLY.setVisibility(VISIBLE);
                        rv.setVisibility(GONE);

                    }

                } else {
                    // On failure, allTicketsModel keeps the last successful page. The add button's
                    // visibility is left unchanged.
                    failGetDataLY.setVisibility(VISIBLE);
                    dataLY.setVisibility(GONE);

                }


            }
        }).getTickets(1, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_TICKET && resultCode == RESULT_OK) {
            // The spinner is switched on by hand because getTickets(false) does not show the
            // loading layout. The callback switches it off again. A cancelled result, or a
            // different request code, changes nothing.
            swipeDataContainer.setRefreshing(true);
            getTickets(false);
        }

    }
    /**
     * Looks up each view by id. Each cast assumes the layout declares that view with the matching
     * type.
     */
    private void initView(View view) {
        loadingProgressLY = (LinearLayout) view.findViewById(R.id.loadingProgressLY);
        failGetDataLY = (LinearLayout) view.findViewById(R.id.failGetDataLY);
        failTxt = (TextView) view.findViewById(R.id.failTxt);
        refreshBtn = (LinearLayout) view.findViewById(R.id.refreshBtn);
        dataLY = (LinearLayout) view.findViewById(R.id.dataLY);
        swipeDataContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeDataContainer);
        noDataLY = (LinearLayout) view.findViewById(R.id.noDataLY);
        noDataTxt = (TextView) view.findViewById(R.id.noDataTxt);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        addTicketBtn = (FloatingActionButton) view.findViewById(R.id.addTicketBtn);
    }
}
