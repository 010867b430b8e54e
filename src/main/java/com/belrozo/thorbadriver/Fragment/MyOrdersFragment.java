/*
 * Shows the driver's rating summary above a list of orders inside a scroll view. onCreateView
 * binds the rating views and sets up the list. onActivityCreated then fills the list with three
 * default-constructed TripModel objects, and no request is made.
 */
package com.belrozo.thorbadriver.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.thorbadriver.Adapter.OrdersAdapter;
import com.belrozo.thorbadriver.Model.TripModel;
import com.belrozo.thorbadriver.R;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;
import java.util.List;

/**
 * No data is loaded here; the bound rating and balance views keep whatever the layout gives them.
 */
public class MyOrdersFragment extends FragmentBase {
    static final int DElAY_TIME = 300;

    Activity activity;
    /**
     * The outer scroll view, which is also handed to the adapter.
     */
    private NestedScrollView parent;

    private TextView rateValue;
    private ScaleRatingBar overallRating;
    private Button overallRatingBtn;
    private TextView accptanceValue;
    private ScaleRatingBar acceptanceRating;
    private Button acceptDetailes;
    private TextView totalBalanceTxt;
    private RecyclerView rv;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_order, container, false);

        activity = getActivity();

        parent = (NestedScrollView) rootView.findViewById(R.id.parent);
        rateValue = (TextView) rootView.findViewById(R.id.rateValue);
        overallRating = (ScaleRatingBar) rootView.findViewById(R.id.overallRating);
        overallRatingBtn = (Button) rootView.findViewById(R.id.overallRatingBtn);
        accptanceValue = (TextView) rootView.findViewById(R.id.accptanceValue);
        acceptanceRating = (ScaleRatingBar) rootView.findViewById(R.id.acceptanceRating);
        acceptDetailes = (Button) rootView.findViewById(R.id.accept_detailes);
        totalBalanceTxt = (TextView) rootView.findViewById(R.id.totalBalanceTxt);
        rv = (RecyclerView) rootView.findViewById(R.id.rv);

        rv.setHasFixedSize(false);
        // With nested scrolling off, the list scrolls along with the enclosing NestedScrollView
        // instead of on its own.
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        // Runs after onCreateView, so rv and parent are already bound.
        initAdapter();

    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    /**
     * Each call builds the same three-item list and sets a new adapter. The last adapter argument
     * is null.
     */
    private void initAdapter() {
        List<TripModel> tripModels = new ArrayList<>();
        tripModels.add(new TripModel());
        tripModels.add(new TripModel());
        tripModels.add(new TripModel());


        OrdersAdapter adapter = new OrdersAdapter(activity, rv, parent, tripModels, null);
        rv.setAdapter(adapter);
    }


}
