/*
 * Shows support tickets in a list that loads further pages as the user scrolls. The scroll
 * listener added in the constructor checks whether the last server page reported a nextPageUrl
 * and, when the last visible row is within five of the end, fires the load-more listener the
 * adapter registers on itself. That listener appends a null entry, which getItemViewType turns
 * into a spinner row, and three seconds later LoadData asks DataFeacher for page nextPage. Its
 * callback removes the spinner, appends the returned tickets, replaces allObjectsModel and clears
 * isLoading so the next trigger can fire.
 */
package com.belrozo.thorbadriver.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.thorbadriver.Activity.TicketDetailsActivity;
import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.OnLoadMoreListener;
import com.belrozo.thorbadriver.Model.AllTicketsModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.Model.TicketModel;
import com.belrozo.thorbadriver.R;

import java.util.List;

public class TicketsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    List<TicketModel> objectList;
    LayoutInflater layoutInflater;
    View view;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Blocks a second page request while one is pending; it is set in the scroll listener and
     * cleared only by setLoaded at the end of LoadData's callback.
     */
    private boolean isLoading;
    /**
     * Example: with 20 items and the last visible position 15, 20 <= 15 + 5 holds, so a load
     * starts; at position 14 it does not.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    boolean show_loading = false;
    AllTicketsModel allObjectsModel;
    /**
     * Starts at 2 and rises only after a successful load, so a failed request is retried with the
     * same page number on the next trigger.
     */
    int nextPage = 2;

    public TicketsAdapter(Activity activity, RecyclerView recyclerView, List<TicketModel> objectList, AllTicketsModel allObjectsModel) {
        this.activity = activity;
        this.objectList = objectList;
        this.allObjectsModel = allObjectsModel;
        // The RecyclerView must already use a LinearLayoutManager, or this cast throws; the
        // listener reads the item count and last visible position from it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
                // Refreshes show_loading from the newest page model before the check, so after a
                // response without a nextPageUrl scrolling no longer starts loads.
                showLoadMore();
                if (show_loading && !isLoading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
        // Registers the adapter's own load-more handler; a later setOnLoadMoreListener call
        // replaces it.
        setOnloadListener();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Null list entries map to VIEW_TYPE_LOADING and inflate the spinner row; every other
        // entry inflates a ticket row.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_ticket, parent, false);
            return new ProductsHolder(view);

        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_loading, parent, false);
            return new LoadingViewHolder(view);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the holder's class, so the spinner row never reads a model from the list.
        if (holder instanceof ProductsHolder) {
            ProductsHolder productsHolder = (ProductsHolder) holder;
            if (objectList!=null){
                TicketModel model = objectList.get(position);
                productsHolder.titleTxt.setText(model.title);
                productsHolder.descTxt.setText(model.message);
            }

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        if (objectList != null) {
            return objectList.size();
        } else
            return 0;
    }

    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element is the footer placeholder that onLoadMore appends.
        return objectList != null && objectList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    class ProductsHolder extends RecyclerView.ViewHolder {
        private TextView titleTxt;
        private TextView descTxt;

        public ProductsHolder(View itemView) {
            super(itemView);
            titleTxt = itemView.findViewById(R.id.titleTxt);
            descTxt = itemView.findViewById(R.id.descTxt);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so a recycled holder opens the ticket it
                    // shows now.
                    TicketModel mainObject = objectList.get(getAdapterPosition());
                    Intent intent = new Intent(activity,TicketDetailsActivity.class);
                    intent.putExtra("key_ticket_id",mainObject.id);
                    activity.startActivity(intent);
                }
            });

        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view
                    .findViewById(R.id.progressBar1);
        }
    }

    public void setOnloadListener() {
        getAdapter().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Placeholder row shown while the next page loads
                objectList.add(null);
                // Notifying the insert at the last index makes the spinner appear at the end of
                // the list.
                notifyItemInserted(objectList.size() - 1);

                final Handler handler = new Handler();
                // The Handler is tied to the calling thread's Looper, which is the main thread for
                // scroll callbacks, so LoadData runs there after 3000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadData(nextPage);
                    }
                }, 3000);
            }
        });
    }

    public void showLoadMore() {
        if (allObjectsModel != null) {
            // A non-null nextPageUrl in the latest page means more pages remain.
            show_loading = allObjectsModel.nextPageUrl != null;
        } else
            show_loading = false;
    }

    public void LoadData(int page) {
        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object object, String notice_message, boolean success) {
                if (success) {
                    // The last element is the null placeholder; after removal the list size equals
                    // its old index, so notifyItemRemoved(size) targets the right row.
                    objectList.remove(objectList.size() - 1);
                    notifyItemRemoved(objectList.size());
                    // Example: 20 tickets remain after the spinner is removed, so sizeOld is 20; a
                    // page of 10 gives notifyItemRangeInserted(20, 10).
                    int sizeOld=objectList.size();
                    ResultAPIModel resultAPIModel=(ResultAPIModel) object;
                    // Replacing the page model lets the next showLoadMore see this page's
                    // nextPageUrl.
                    allObjectsModel= (AllTicketsModel) resultAPIModel.data;
                    List<TicketModel> newTickets=allObjectsModel.items;
                    objectList.addAll(newTickets);
                    nextPage++;
                    notifyItemRangeInserted(sizeOld,objectList.size() - sizeOld);

                } else {
                    objectList.remove(objectList.size() - 1);
                    notifyItemRemoved(objectList.size());

                }

                // Runs on success and on failure, which enables the scroll trigger again either
                // way.
                setLoaded();
            }
        });
        dataFeacher.getTickets(page,false);
    }



    public TicketsAdapter getAdapter() {
        return this;
    }

}
