/*
 * Shows the driver's trips in a RecyclerView and fetches further pages from the server as the list
 * nears its end. A scroll listener checks the position against a threshold, and the adapter's own
 * OnLoadMoreListener appends a null progress row. After a delay, LoadData requests page nextPage
 * through DataFeacher, and the callback replaces the progress row with the returned trips and
 * stores the new page model. allObjectsModel, nextPage and isLoading are shared across these
 * steps: nextPageUrl decides whether loads may start, and isLoading blocks a second load until
 * setLoaded.
 */
package com.belrozo.thorbadriver.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.thorbadriver.Activity.OrderDetailsActivity;
import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.Constants;
import com.belrozo.thorbadriver.Classes.OnLoadMoreListener;
import com.belrozo.thorbadriver.Model.AllOrdersModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.Model.TripModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.Utils.DateHandler;

import java.util.List;

public class OrdersAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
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
     * showLoadMore reads allObjectsModel on every scroll, so the caller passes the model of the
     * page already shown. The layout manager must be a LinearLayoutManager.
     */
    public OrdersAdapter2(Activity activity, RecyclerView recyclerView, List<TripModel> objectList, AllOrdersModel allObjectsModel) {
        this.activity = activity;
        this.objectList = objectList;
        this.allObjectsModel = allObjectsModel;

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll event in either direction; the check below depends only on
                // positions, not on scroll direction.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                showLoadMore();
                if (show_loading) {

                    // Starts a load when the last visible row is within visibleThreshold of the
                    // end. With 20 items and position 15 visible, 20 <= 20 loads; with position 14
                    // visible, 20 <= 19 does not.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }

                        // Set right after the listener returns. The listener only posts delayed
                        // work, so the flag is up before any result arrives.
                        isLoading = true;
                    }
                }
            }
        });


        // Installs the default page loader on this adapter itself; setOnLoadMoreListener can
        // replace it.
        setOnloadListener();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.row_order,
                    parent, false);
            return new OrdersAdapter2.ProductsHolder(view);
        }
        if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.row_loading,
                    parent, false);
            return new OrdersAdapter2.LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OrdersAdapter2.ProductsHolder) {
            OrdersAdapter2.ProductsHolder orderHolder = (OrdersAdapter2.ProductsHolder) holder;
            // A null entry never reaches this branch, because getItemViewType routes it to the
            // loading holder.
            TripModel item = objectList.get(position);
            // Example: a trip with id 57 is shown as "# 57".
            String tripId = "# " + String.valueOf(item.id);
            orderHolder.tripIdTxt.setText(tripId);
            // Date and time are both derived from createdAt through DateHandler, each with its own
            // pair of patterns.
            orderHolder.dateTxt.setText(DateHandler.FormatDate4(item.createdAt, "yyyy-MM-dd", "yyyy-MM-dd"));
            orderHolder.timeTxt.setText(DateHandler.FormatDate4(item.createdAt, "yyyy-MM-dd HH:mm", "hh:mm aa"));

            // Falls back to "-" when the trip has no client.
            String clientName = "-";
            if (item.client != null) {
                clientName = item.client.name;
            }
            orderHolder.clientNameTxt.setText(clientName);


            // Known status ids get a localized label; any other id shows the raw status string
            // from the trip.
            String status = getStatusText(item.tripStatusId, item.status);
            orderHolder.statusTxt.setText(status);
            int statusColor = getStatusColor(item.tripStatusId);
            // A zero colour resource falls back to the pending colours, both for the text here and
            // for the badge background below.
            if (statusColor != 0) {
                orderHolder.statusTxt.setTextColor(ContextCompat.getColor(activity, statusColor));
            } else {
                orderHolder.statusTxt.setTextColor(ContextCompat.getColor(activity, R.color.order_pending));
            }

            int bgStatusColor = getBgStatusColor(item.tripStatusId);
            if (bgStatusColor != 0) {
                // Setting the colour on the GradientDrawable recolours the status badge while
                // keeping its shape.
                orderHolder.bgShape.setColor(ContextCompat.getColor(activity, bgStatusColor));
            } else {
                orderHolder.bgShape.setColor(ContextCompat.getColor(activity, R.color.order_bg_pending));
            }

            // Price visibility follows the status string, not tripStatusId. It is set in both
            // branches because a recycled holder keeps the visibility of the row it showed before.
            if (item.status != null && item.status.equals("completed")) {
                // Example: an amount of 120 becomes "120", a space, then the currency label.
                String amount = item.amountForDriver + " " + activity.getString(R.string.currency);
                orderHolder.priceTxt.setText(amount);
                orderHolder.priceTxt.setVisibility(View.VISIBLE);
            } else {
                orderHolder.priceTxt.setVisibility(View.GONE);

            }

        } else if (holder instanceof OrdersAdapter2.LoadingViewHolder) {
            ((OrdersAdapter2.LoadingViewHolder) holder).progressBar.setIndeterminate(true);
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
        // A null entry marks the progress row; every other entry is a trip row.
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


                // Delays the request by 3000 ms on the thread that handled the scroll, keeping the
                // progress row on screen in the meantime.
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

    public void showLoadMore() {

        // More loads are allowed only while the latest page model carries a next page URL; this
        // expects allObjectsModel to be set.
        show_loading = (allObjectsModel.nextPageUrl != null);

    }


    /**
     * The outcome comes back through the DataFetcherCallBack handed to DataFeacher, and the fetch
     * itself is started by getOrders with the requested page.
     */
    public void LoadData(int page) {

        DataFeacher feacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object object, String error_message, boolean isSucess) {
                if (isSucess) {

                    //remove loading item
                    objectList.remove(objectList.size() - 1);
                    // After the removal, the size equals the old index of the progress row.
                    notifyItemRemoved(objectList.size());
                    int startInsert = objectList.size();
                    ResultAPIModel model = (ResultAPIModel) object;
                    // Replacing the page model here lets the next showLoadMore read the new page's
                    // nextPageUrl, so loading stops after the last page.
                    allObjectsModel = (AllOrdersModel) model.data;
                    List<TripModel> objs = allObjectsModel.items;

                    // Example: with 20 rows already present and a page of 10 items, startInsert is
                    // 20 and rows 20 to 29 are announced as inserted.
                    objectList.addAll(objs);
                    // Advanced only on success, so a failed page is requested again the next time
                    // a load triggers.
                    nextPage++;
                    notifyItemRangeInserted(startInsert, objectList.size() - startInsert);

                } else {
                    //remove loading item
                    objectList.remove(objectList.size() - 1);
                    // On failure only the progress row is removed; the list contents and nextPage
                    // stay as they were.
                    notifyItemRemoved(objectList.size());

                }
               // Runs for both outcomes, so scrolling can start the next load.
               setLoaded();

            }
        });
        feacher.getOrders(page, false);

    }

    public OrdersAdapter2 getAdapter() {
        return this;
    }

    // ===============================through orderList===============================
    class ProductsHolder extends RecyclerView.ViewHolder {

        private LinearLayout rowLY;
        private TextView dateTxt;
        private TextView timeTxt;
        private TextView divider1LY;
        private TextView clientNameTxt;
        private TextView tripIdTxt;
        private TextView statusTxt;
        private TextView priceTxt;
        GradientDrawable bgShape;

        public ProductsHolder(@NonNull View view) {
            super(view);
            rowLY = view.findViewById(R.id.rowLY);
            dateTxt = view.findViewById(R.id.dateTxt);
            timeTxt = view.findViewById(R.id.timeTxt);
            divider1LY = view.findViewById(R.id.divider1LY);
            clientNameTxt = view.findViewById(R.id.clientNameTxt);
            tripIdTxt = view.findViewById(R.id.tripIdTxt);
            statusTxt = view.findViewById(R.id.statusTxt);
            priceTxt = view.findViewById(R.id.priceTxt);
            // The status TextView's background must be a GradientDrawable; it is kept so binding
            // can change its fill colour.
            bgShape = (GradientDrawable) statusTxt.getBackground();


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's current adapter position picks the trip, whose id is passed to
                    // OrderDetailsActivity under key_trip_id.
                    TripModel item = objectList.get(getAdapterPosition());
                    Intent intent = new Intent(activity, OrderDetailsActivity.class);
                    intent.putExtra("key_trip_id", item.id);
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
    /**
     * Maps the three known status ids to badge background colours; any other id gets
     * order_bg_other.
     */
    private int getBgStatusColor(int tripStatusId) {
        switch (tripStatusId) {
            case Constants.STATUS_NEW:// pending
                return R.color.order_bg_pending;
            case Constants.STATUS_CANCELED:// canceled
                return R.color.order_bg_cancel;
            case Constants.STATUS_COMPLETED:// completed
                return R.color.order_bg_completed;
        }
        return R.color.order_bg_other;

    }
    /**
     * Same mapping for the status text colour; any other id gets order_other.
     */
    private int getStatusColor(int tripStatusId) {
        switch (tripStatusId) {
            case Constants.STATUS_NEW:// pending
                return R.color.order_pending;
            case Constants.STATUS_CANCELED:// canceled
                return R.color.order_cancel;
            case Constants.STATUS_COMPLETED:// completed
                return R.color.order_completed;
        }
        return R.color.order_other;

    }
    /**
     * Only ids outside the three known constants fall through to the status string passed in.
     */
    private String getStatusText(int tripStatusId, String status) {


        switch (tripStatusId) {
            case Constants.STATUS_NEW:// pending
                return activity.getString(R.string.pending);
            case Constants.STATUS_CANCELED:// canceled
                return activity.getString(R.string.canceled);
            case Constants.STATUS_COMPLETED:// completed
                return activity.getString(R.string.completed);
        }

        return status;
    }
}
