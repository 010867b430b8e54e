/*
 * Shows notifications in a RecyclerView and loads further pages as the user nears the end. A
 * scroll listener set in the constructor checks whether the current page model has a next page and
 * whether the last visible row is within five of the end. If so, it calls the load-more listener
 * that this adapter installs on itself. That listener appends a null entry shown as a loading row,
 * and after three seconds LoadData fetches page nextPage, removes the null entry, appends the new
 * items and clears the loading flag through setLoaded. Tapping a row marks it read, lowers the
 * stored unread count and opens the details screen.
 */
package com.belrozo.thorbadriver.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrozo.thorbadriver.Activity.NotificationDetailsActivity;
import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.OnLoadMoreListener;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Model.AllNotificationModel;
import com.belrozo.thorbadriver.Model.NotificationModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.R;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    LayoutInflater layoutInflater;
    View view;
    List<NotificationModel> objectList;
    /**
     * The page model that came with the current list; its nextPageUrl decides whether more pages
     * exist, and LoadData replaces it with each fetched page.
     */
    AllNotificationModel allObjectsModel;
    boolean show_loading=false;
    private final Activity activity;
    OnLoadMoreListener mOnLoadMoreListener;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;
    /**
     * Starts at 2 because the list given to the constructor already holds the first page; it only
     * advances after a successful fetch.
     */
    int nextPage=2;
    /**
     * Copy of the stored unread count taken when the adapter is built; row clicks lower this copy
     * and write it back.
     */
    int notifiyCount;
    public NotificationsAdapter(Activity ctx,RecyclerView recyclerView, List<NotificationModel> objectList,AllNotificationModel allObjectsModel) {
        this.activity = ctx;
        this.objectList = objectList;
        this.allObjectsModel = allObjectsModel;
        notifiyCount= UtilityApp.getNotificaionCount();
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                showLoadMore();
                // Loading starts when more pages exist, no load is running and the end is near.
                // With 20 items and visibleThreshold 5, a last visible position of 15 gives 20 <=
                // 20 and triggers, while 14 gives 20 <= 19 and does not. isLoading then blocks
                // repeats until setLoaded runs.
                if (show_loading&&!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }

        });
        // Installs the adapter's own load-more listener; a later setOnLoadMoreListener call
        // replaces it.
        setOnloadListener();

    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_notification, parent, false);
            return new ProductsHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_loading, parent, false);
            return new LoadingViewHolder(view);
        } else {
            // getItemViewType returns only the two types above, so this branch is not reached.
            return null;
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ProductsHolder) {
            ProductsHolder productsHolder = (ProductsHolder) holder;
           if (objectList!=null) {

                final NotificationModel notificationModel = objectList.get(position);

                productsHolder.titleTxt.setText(notificationModel.title);
               // The overload of Html.fromHtml that takes flags exists from API 24 (N); older
               // devices use the one-argument form.
               if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                   productsHolder.descTxt.setText(Html.fromHtml(notificationModel.story, Html.FROM_HTML_MODE_LEGACY));
               } else {
                   productsHolder.descTxt.setText(Html.fromHtml(notificationModel.story));
               }

                // Read notifications get the plain background and unread ones the primary-bordered
                // background; both branches set it, so a recycled row does not keep the old state.
                if (notificationModel.getIsRead()) {
                    productsHolder.rowLY.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corner_white_fill2));
                }else {
                    productsHolder.rowLY.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corner_white_fill_border_primary));
                }
                // The image path is the notification's photo value appended to a fixed base
                // address.
                Glide.with(activity)
                        .load("https://images.example/"+notificationModel.photo)
                        .apply(new RequestOptions())
                        .into(productsHolder.postImg);



            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return objectList != null ? objectList.size() : 0;
    }
    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row added by the load-more listener; every other entry is a
        // notification row.
        return objectList != null && objectList.get(position) == null?  VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public void setOnloadListener() {
        this.getAdapter().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The loading entry must stay last, because LoadData removes the last element when
                // the fetch returns.
                objectList.add(null);
                notifyItemInserted(objectList.size() - 1);

                // Handler() binds to the current thread's Looper; onLoadMore is called from
                // onScrolled on the UI thread, so LoadData starts there after a 3000 ms delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadData(nextPage);
                    }
                }, 3000);
            }
        });
    }

    public void showLoadMore(){
        if(allObjectsModel != null){
            // A null nextPageUrl means the current page is the last, which turns off further
            // loading in the scroll check.
            show_loading = allObjectsModel.nextPageUrl != null;
        } else{
            show_loading = false;
        }
    }
    public void LoadData(final int page) {

        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object data, String message, boolean success) {
                if (success) {
                    // Removes the loading row. With 10 items plus the null entry, index 10 is
                    // removed, the size becomes 10, and notifyItemRemoved(10) names the same
                    // index.
                    objectList.remove(objectList.size() - 1);
                    notifyItemRemoved(objectList.size());

                    // Continuing the example, 10 new items are appended from start 10, and
                    // notifyItemRangeInserted(10, 10) reports them.
                    int start = objectList.size();
                    ResultAPIModel resultAPIModel = ((ResultAPIModel) data);
                    // Keeping the new page model lets the next showLoadMore see whether yet
                    // another page exists.
                    allObjectsModel = (AllNotificationModel) resultAPIModel.data;
                    List<NotificationModel> newItems = allObjectsModel.items;
                    objectList.addAll(newItems);
                    nextPage++;
                    notifyItemRangeInserted(start, objectList.size() - start);
                } else {
                    // On failure only the loading row goes; nextPage and the page model stay as
                    // they were, so the next scroll near the end asks for the same page again.
                    objectList.remove(objectList.size() - 1);
                    notifyItemRemoved(objectList.size());


                }
                // Runs in both outcomes, so the scroll listener may start another load afterwards.
                setLoaded();
            }
        });
        dataFeacher.getNotifications(page,false);


    }
    /**
     * Returns this adapter; setOnloadListener uses it to set its own listener.
     */
    public NotificationsAdapter getAdapter() {

        return this;
    }

    class ProductsHolder extends RecyclerView.ViewHolder {
        private ImageView postImg;
        private TextView titleTxt;
        private TextView descTxt;
        private LinearLayout rowLY;
        public ProductsHolder(View view) {
            super(view);
            rowLY=view.findViewById(R.id.rowLY);


            postImg = view.findViewById(R.id.postImg);

            titleTxt = view.findViewById(R.id.titleTxt);

            descTxt =  view.findViewById(R.id.descTxt);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens. The item is marked read locally
                    // and its row redrawn, and the stored unread count is decremented, only for an
                    // item that was unread and never below zero. Then the details screen opens
                    // with the notification id.
                    NotificationModel notificationModel = objectList.get(getAdapterPosition());
                    boolean wasRead = notificationModel.getIsRead();
                    objectList.get(getAdapterPosition()).isRead=true;
                    notifyItemChanged(getAdapterPosition());
                    if (!wasRead && notifiyCount>0){
                        notifiyCount--;
                       UtilityApp.setNotificaionCount( notifiyCount);
                    }

                            Intent intent = new Intent(activity, NotificationDetailsActivity.class);
                            intent.putExtra("key_notification_id", notificationModel.id);
                            activity.startActivity(intent);

                }
            });
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

}
