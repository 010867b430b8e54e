/*
 * Shows a list of trips in a RecyclerView inside a NestedScrollView and grows it batch by batch as
 * the user scrolls to the bottom. The scroll listener set up in the constructor decides when to
 * load. The adapter's own OnLoadMoreListener then appends a null entry that renders as a progress
 * row, and after a delay LoadData replaces that row with four new TripModel rows. The isLoading
 * flag links these steps: it is raised when a load starts and cleared by setLoaded, so only one
 * load runs at a time.
 */
package com.belrozo.thorbadriver.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.thorbadriver.Activity.OrderDetailsActivity;
import com.belrozo.thorbadriver.Classes.OnLoadMoreListener;
import com.belrozo.thorbadriver.Model.AllOrdersModel;
import com.belrozo.thorbadriver.Model.TripModel;
import com.belrozo.thorbadriver.R;

import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    List<TripModel> objectList;
    LayoutInflater layoutInflater;
    View view;
    AllOrdersModel allObjectsModel;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    OnLoadMoreListener mOnLoadMoreListener;
    List list;
    private boolean isLoading;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    boolean show_loading = false;
    int nextPage = 2;

    /**
     * The RecyclerView must already have a LinearLayoutManager, because its item count and last
     * visible position drive the load check. Scroll events come from the enclosing
     * NestedScrollView rather than from the RecyclerView itself.
     */
    public OrdersAdapter(Activity activity, RecyclerView recyclerView, NestedScrollView nestedScrollView, List<TripModel> objectList, AllOrdersModel allObjectsModel) {
        this.activity = activity;
        this.objectList = objectList;
        this.allObjectsModel = allObjectsModel;

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        nestedScrollView
                .setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (scrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    // if diff is zero, then the bottom has been reached
                    if (scrollView.getChildAt(scrollView.getChildCount() - 1) != null) {
                        // Bottom test example: with a last child 2000 px tall and an 800 px
                        // viewport, any scrollY of 1200 or more counts, but only while moving down
                        // (scrollY above oldScrollY). Scrolling up never triggers a load.
                        if (scrollY >= (scrollView.getChildAt(scrollView.getChildCount() - 1).getMeasuredHeight() - scrollView.getMeasuredHeight()) &&
                                scrollY > oldScrollY) {

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                            showLoadMore();
                            // Loads only when more pages may exist, no load is running and the end
                            // is within visibleThreshold rows. With 10 items and the last visible
                            // row at position 6, 10 <= 11 passes.
                            if (show_loading && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (mOnLoadMoreListener != null) {
                                    mOnLoadMoreListener.onLoadMore();
                                }
                                // Raised even when no listener is set, so later bottom scrolls are
                                // ignored until setLoaded runs.
                                isLoading = true;
                            }
                        }
                    }
                });


        // Installs the default loader on this same adapter; a later setOnLoadMoreListener call
        // replaces it.
        setOnloadListener();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.row_order,
                    parent, false);
            return new OrdersAdapter.ProductsHolder(view);
        }
        if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.row_loading,
                    parent, false);
            return new OrdersAdapter.LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OrdersAdapter.ProductsHolder) {
            OrdersAdapter.ProductsHolder orderHolder = (OrdersAdapter.ProductsHolder) holder;


        } else if (holder instanceof OrdersAdapter.LoadingViewHolder) {
            ((OrdersAdapter.LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        if (objectList != null) {
            return objectList.size();
        }
        return 0;
    }

    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the progress row at the bottom; every other entry is a trip row.
        return (objectList != null && objectList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public void setOnloadListener() {
        getAdapter().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add null , so the adapter will check view_type and show progress bar at bottom
                Log.i(getClass().getName(), "Log load prev items");
                objectList.add(null);
                notifyItemInserted(objectList.size() - 1);


                // A Handler built without a looper posts to the thread running this callback.
                // LoadData runs 3000 ms later, and the progress row stays visible until then.
                new Handler().postDelayed((new Runnable() {
                    @Override
                    public void run() {
                        Log.i(getClass().getName(), "Log load new items");

                        LoadData(nextPage);
                    }
                }), 3000);
            }
        });
    }

    /**
     * Recomputed on every qualifying scroll, so show_loading always reflects the current page
     * model.
     */
    public void showLoadMore() {

        // With no page model, as from MyOrdersFragment, there is always a next page.
        show_loading = allObjectsModel == null || allObjectsModel.nextPageUrl != null;

    }


    public void LoadData(int nextPage) {

        //remove loading item
        objectList.remove(objectList.size() - 1);

        // After the removal, the size equals the old index of the progress row, so notifying at
        // size targets exactly the removed row.
        notifyItemRemoved(objectList.size());

        int startInsert = objectList.size();

        // Four new TripModel objects are appended. With 10 rows before, startInsert is 10 and rows
        // 10 to 13 are announced as inserted.
        objectList.add(new TripModel());
        objectList.add(new TripModel());
        objectList.add(new TripModel());
        objectList.add(new TripModel());

        notifyItemRangeInserted(startInsert, objectList.size() - startInsert);
        // Clears isLoading so the next bottom scroll can start another load.
        setLoaded();
    }

    public OrdersAdapter getAdapter() {
        return this;
    }

    // ===============================through orderList===============================
    class ProductsHolder extends RecyclerView.ViewHolder {


        public ProductsHolder(@NonNull View itemView) {
            super(itemView);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, OrderDetailsActivity.class);
                    activity.startActivity(intent);
                }
            });
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

}
