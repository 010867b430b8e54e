/*
 * Loads the driver's orders from the server and shows one of four states: loading, failure, empty
 * or list. onCreateView binds the views, sets up the list, and makes a swipe a quiet reload.
 * onActivityCreated wires the retry button and starts the first full load, and it runs after the
 * views are bound, which the callback needs. getOrders starts the request. Its callback switches
 * panels, keeps the result in allOrdersModel and, when there are items, builds a fresh adapter
 * from it.
 */
package com.belrozo.thorbadriver.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrozo.thorbadriver.Adapter.OrdersAdapter2;
import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Model.AllOrdersModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.R;

public class MyOrders2Fragment extends FragmentBase {
    static final int DElAY_TIME = 300;
    /**
     * Reassigned in onCreateView, onActivityCreated and onResume, so requests and adapters use the
     * current host.
     */
    Activity activity;
    private LinearLayout parent;
    private LinearLayout loadingProgressLY;
    private LinearLayout failGetDataLY;
    private TextView failTxt;
    private LinearLayout refreshBtn;
    private SwipeRefreshLayout swipeDataContainer;
    private LinearLayout noDataLY;
    private TextView noDataTxt;
    private CardView rvLY;
    private RecyclerView rv;
    /**
     * Latest successful result. initAdapter reads its items and also passes the whole model to the
     * adapter.
     */
    AllOrdersModel allOrdersModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_order2, container, false);

        activity = getActivity();

        parent = (LinearLayout) rootView.findViewById(R.id.parent);
        loadingProgressLY = (LinearLayout) rootView.findViewById(R.id.loadingProgressLY);
        failGetDataLY = (LinearLayout) rootView.findViewById(R.id.failGetDataLY);
        failTxt = (TextView) rootView.findViewById(R.id.failTxt);
        refreshBtn = (LinearLayout) rootView.findViewById(R.id.refreshBtn);
        swipeDataContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeDataContainer);
        noDataLY = (LinearLayout) rootView.findViewById(R.id.noDataLY);
        noDataTxt = (TextView) rootView.findViewById(R.id.noDataTxt);
        rvLY = (CardView) rootView.findViewById(R.id.rvLY);
        rv = (RecyclerView) rootView.findViewById(R.id.rv);

        // The swipe spinner uses the app's primary colour.
        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary));
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // false keeps the current panels on screen while only the swipe spinner shows.
                getOrders(false);
            }
        });

        // The list's size may change with its content, so RecyclerView re-measures it on adapter
        // changes.
        rv.setHasFixedSize(false);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);

        noDataTxt.setText(activity.getString(R.string.no_orders));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Retry from the failure panel does a full load with the loading panel.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrders(true);
            }
        });

        // The first load of the screen is a full one.
        getOrders(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    /**
     * Needs allOrdersModel and its items to be non-null. Each call replaces the list's adapter
     * with a new one.
     */
    private void initAdapter() {
        OrdersAdapter2 adapter = new OrdersAdapter2(activity, rv, allOrdersModel.items, allOrdersModel);
        rv.setAdapter(adapter);
    }

    /**
     * showLoadingProgress true shows the loading panel before the request; false leaves the
     * spinner of a swipe as the only sign.
     */
    private void getOrders(boolean showLoadingProgress) {

        // Only a full load hides the list and the failure panel before the call. A swipe refresh
        // leaves both until its result.
        if (showLoadingProgress) {
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            swipeDataContainer.setVisibility(View.GONE);
        }

        // The request starts from getOrders(1, false), chained on this DataFeacher. Result is then
        // called with the outcome, and message is not used.
        new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String message, boolean success) {
                // Every result, good or bad, ends both the loading panel and any swipe spinner.
                loadingProgressLY.setVisibility(View.GONE);
                if (swipeDataContainer.isRefreshing()) {
                    swipeDataContainer.setRefreshing(false);
                }

                // result is cast before success is checked. Its data is read only on success.
                ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                if (success) {
                    //get all orders
                    allOrdersModel = (AllOrdersModel) resultAPIModel.data;

                    failGetDataLY.setVisibility(View.GONE);
                    swipeDataContainer.setVisibility(View.VISIBLE);
                    // For example, three items show the list card and build an adapter. Zero
                    // items, null items or null data show the empty panel.
                    if (allOrdersModel != null && allOrdersModel.items!=null && allOrdersModel.items.size() > 0) {
                        noDataLY.setVisibility(View.GONE);
                        rvLY.setVisibility(View.VISIBLE);
                        initAdapter();
                    } else {
                        rvLY.setVisibility(View.GONE);
                        noDataLY.setVisibility(View.VISIBLE);
                    }

                } else {
                    // The list container is hidden, so after a swipe refresh too only the failure
                    // panel shows.
                    failGetDataLY.setVisibility(View.VISIBLE);
                    swipeDataContainer.setVisibility(View.GONE);
                }


            }
        }).getOrders(1,false);

    }


}
