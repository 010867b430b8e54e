/*
 * Shows a settings list in which String entries render as section headers and other entries as
 * rows bound from SettingModel. Each row shows a name, an icon text and either a text value or an
 * image loaded with Glide, depending on the setting's type. Tapping a row reports its adapter
 * position to the DataFetcherCallBack given to the constructor.
 */
package com.belrozo.thorbadriver.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Model.PlaceModel;
import com.belrozo.thorbadriver.Model.SettingModel;
import com.belrozo.thorbadriver.R;

import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    List objectsModelList;
    DataFetcherCallBack dataFetcherCallBack;
    private final int VIEW_TYPE_ITEM_HEADER = 0;
    private final int VIEW_TYPE_ITEM_CHILD = 1;

    /**
     * objectsModelList holds header strings and row objects in display order. dataFetcherCallBack
     * may be null, in which case taps do nothing.
     */
    public ProfileAdapter(Activity activity, List objectsModelList, DataFetcherCallBack dataFetcherCallBack) {
        this.activity = activity;
        this.objectsModelList = objectsModelList;
        this.dataFetcherCallBack=dataFetcherCallBack;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM_HEADER) {
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.row_setting_header,
                    parent, false);
            return new HeaderViewHolder(view);
        }
        if (viewType == VIEW_TYPE_ITEM_CHILD) {
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.row_setting_child,
                    parent, false);
            return new ChildViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Header positions hold String entries, because getItemViewType picks the header type
            // only for strings.
            String header = (String) objectsModelList.get(position);
            headerViewHolder.titleTxt.setText(header);


        } else if (holder instanceof ChildViewHolder) {
                ChildViewHolder childViewHolder = (ChildViewHolder) holder;

                if (objectsModelList != null) {
                    // Every non-String entry reaches this cast, so child entries must be
                    // SettingModel objects.
                    SettingModel setting = (SettingModel) objectsModelList.get(position);
                    childViewHolder.nameTxt.setText(setting.name);
                    // Image settings hide the text value and show the image. The other branch sets
                    // both visibilities back, because a recycled holder may still show the
                    // previous row's choice.
                    if (setting.type.equals("image")) {
                        childViewHolder.valueTxt.setVisibility(View.GONE);
                        childViewHolder.valueImg.setVisibility(View.VISIBLE);

                        // The setting's value is appended as a path to a fixed image base address,
                        // and the error logo is shown as a placeholder while loading.
                        String logoPath = "https://images.example/" + setting.value;
                        Glide.with(activity).asBitmap().load(logoPath)
                                .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                                .into(childViewHolder.valueImg);

                    } else {
                        childViewHolder.valueTxt.setVisibility(View.VISIBLE);
                        childViewHolder.valueImg.setVisibility(View.GONE);
                        // A null value hides the text view entirely instead of showing empty text.
                        if (setting.value != null) {
                            childViewHolder.valueTxt.setVisibility(View.VISIBLE);
                            childViewHolder.valueTxt.setText(setting.value);
                        } else {
                            childViewHolder.valueTxt.setVisibility(View.GONE);

                        }
                    }

                    childViewHolder.iconTxt.setText(setting.icon);
                    // valueColor is a colour resource id resolved through ContextCompat; it is
                    // applied even when the text value is hidden.
                    childViewHolder.valueTxt.setTextColor(ContextCompat.getColor(activity,setting.valueColor));

                }

        }
    }

    @Override
    public int getItemCount() {
        if (objectsModelList != null) {

            return objectsModelList.size();

        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // Strings become headers; every other entry, PlaceModel or not, becomes a child row.
        if (objectsModelList != null && objectsModelList.get(position) instanceof String) {
            return VIEW_TYPE_ITEM_HEADER;
        }
        if (objectsModelList != null && objectsModelList.get(position) instanceof PlaceModel) {
            return VIEW_TYPE_ITEM_CHILD;
        }
        return VIEW_TYPE_ITEM_CHILD;
    }

    public ProfileAdapter getAdapter() {
        return this;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTxt;

        public HeaderViewHolder(@NonNull View view) {
            super(view);
            titleTxt = view.findViewById(R.id.titleTxt);
        }
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout rowLY;
        private TextView iconTxt;
        private TextView nameTxt;
        private ImageView valueImg;
        private TextView valueTxt;

        public ChildViewHolder(@NonNull View view) {
            super(view);
            rowLY = view.findViewById(R.id.rowLY);
            iconTxt = view.findViewById(R.id.iconTxt);
            nameTxt = view.findViewById(R.id.nameTxt);
            valueImg = view.findViewById(R.id.valueImg);
            valueTxt = view.findViewById(R.id.valueTxt);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dataFetcherCallBack!=null){
                        // Sends the tapped position as the result object, with an empty message
                        // and success set to true; the receiver reads the position from that
                        // object.
                        dataFetcherCallBack.Result(getAdapterPosition(),"",true);
                    }
                }
            });
        }

    }
}
