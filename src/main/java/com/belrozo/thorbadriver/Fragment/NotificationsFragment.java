/*
 * Loads the user's notifications from the server and shows one of four states: loading, failure,
 * empty or list. onCreateView binds the views, sets up the list and makes a swipe a quiet reload.
 * onActivityCreated wires the retry button and starts the first full load, and it runs after the
 * views are bound, which the callback needs. getNotifications starts the request. Its callback
 * switches dataLY, the list and the empty panel, keeps the result in allNotificationModel and,
 * when there are items, builds a fresh adapter from it.
 */
package com.belrozo.thorbadriver.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrozo.thorbadriver.Adapter.NotificationsAdapter;
import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Model.AllNotificationModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.R;

public class NotificationsFragment extends FragmentBase {
   /**
    * Reassigned in onCreateView, onActivityCreated and onResume, so requests and adapters use the
    * current host.
    */
   Activity activity;
    private LinearLayout loadingProgressLY;
    private LinearLayout failGetDataLY;
    private TextView failTxt;
    private LinearLayout refreshBtn;
    /**
     * Holds the swipe container and the empty panel, so hiding it hides all of the data views at
     * once.
     */
    private LinearLayout dataLY;
    private SwipeRefreshLayout swipeDataContainer;
    private LinearLayout noDataLY;
    private TextView noDataTxt;
    private RecyclerView rv;

    /**
     * Latest successful result. initAdapter reads its items and also passes the whole model to the
     * adapter.
     */
    AllNotificationModel allNotificationModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        activity = getActivity();

        loadingProgressLY = (LinearLayout) rootView.findViewById(R.id.loadingProgressLY);
        failGetDataLY = (LinearLayout) rootView.findViewById(R.id.failGetDataLY);
        failTxt = (TextView) rootView.findViewById(R.id.failTxt);
        refreshBtn = (LinearLayout) rootView.findViewById(R.id.refreshBtn);
        dataLY = (LinearLayout) rootView.findViewById(R.id.dataLY);
        swipeDataContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeDataContainer);
        noDataLY = (LinearLayout) rootView.findViewById(R.id.noDataLY);
        noDataTxt = (TextView) rootView.findViewById(R.id.noDataTxt);
        rv = (RecyclerView) rootView.findViewById(R.id.rv);
        // The swipe spinner uses the app's primary colour.
        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary));
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // false keeps the current panels on screen while only the swipe spinner shows.
                getNotifications(false);
            }
        });

        // true lets RecyclerView skip re-measuring itself when the adapter's contents change.
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(llm);

        // The empty panel reads the no_posts string.
        noDataTxt.setText(getString(R.string.no_posts));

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
                getNotifications(true);
            }
        });

        // The first load of the screen is a full one.
        getNotifications(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    /**
     * Needs allNotificationModel and its items to be non-null. Each call replaces the list's
     * adapter with a new one.
     */
    private void initAdapter() {
        NotificationsAdapter adapter = new NotificationsAdapter(activity, rv, allNotificationModel.items, allNotificationModel);
        rv.setAdapter(adapter);
    }

    /**
     * showLoadingProgress true shows the loading panel before the request; false leaves the swipe
     * spinner as the only sign.
     */
    private void getNotifications(boolean showLoadingProgress) {
        // Only a full load hides dataLY and the failure panel before the call. A swipe refresh
        // leaves them until its result.
        if (showLoadingProgress) {
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            dataLY.setVisibility(View.GONE);
        }
        // The request starts from getNotifications(1, false), chained on this DataFeacher. Result
        // is then called with the outcome, and message is not used.
        new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String message, boolean success) {
                // Every result ends both the loading panel and any swipe spinner.
                loadingProgressLY.setVisibility(View.GONE);
                if (swipeDataContainer.isRefreshing()) {
                    swipeDataContainer.setRefreshing(false);
                }

                // result is cast before success is checked. Its data is read only on success.
                ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                if (success) {
                    //get all notifications
                    allNotificationModel = (AllNotificationModel) resultAPIModel.data;

                    // dataLY is shown on any success, including an empty result, so the empty
                    // panel inside it can appear. The failure panel of an earlier load goes.
                    failGetDataLY.setVisibility(View.GONE);
                    dataLY.setVisibility(View.VISIBLE);
                    // For example, five items show rv and build an adapter. Zero items, null items
                    // or null data hide rv and show the empty panel.
                    if (allNotificationModel != null && allNotificationModel.items != null && allNotificationModel.items.size() > 0) {
                        noDataLY.setVisibility(View.GONE);
                        // Here rv itself is toggled, because the empty panel and the list share
                        // dataLY.
                        rv.setVisibility(View.VISIBLE);
                        initAdapter();
                    } else {
                        rv.setVisibility(View.GONE);
                        noDataLY.setVisibility(View.VISIBLE);
                    }

                } else {
                    // dataLY is hidden, so after a swipe refresh too only the failure panel is
                    // visible.
                    failGetDataLY.setVisibility(View.VISIBLE);
                    dataLY.setVisibility(View.GONE);
                }


            }
        }).getNotifications(1, false);
    }



}
