/*
 * Shows a list of replies in a RecyclerView, one row_replay row per ReplayModel, with each row's
 * author label chosen by comparing its userableId with the logged-in user read once in the
 * constructor. Each row shows the comment, a reformatted creation time and, when a photo path is
 * present, a Glide-loaded thumbnail. Tapping the thumbnail opens ZoomImageActivity with the image
 * address. A null list is treated as empty by both binding and item counting.
 */
package com.belrozo.thorbadriver.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrozo.thorbadriver.Activity.ZoomImageActivity;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.ReplayModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.Utils.DateHandler;

import java.util.List;

public class ReplaiesAdapter extends RecyclerView.Adapter<ReplaiesAdapter.MyHolder> {
    List<ReplayModel> list;
    MemberModel user;
    View view;
    LayoutInflater layoutInflater;
    private final Activity activity;

    public ReplaiesAdapter(Activity activity, List<ReplayModel> list) {
        this.activity = activity;
        this.list = list;
        // Read once here, so every row is compared against the account active when the adapter was
        // built; binding dereferences user.id for each row.
        user = UtilityApp.getUserData();
    }

    @NonNull
    @Override
    public ReplaiesAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_replay, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(ReplaiesAdapter.MyHolder holder, int position) {
        if (list != null) {
            ReplayModel mainObject = list.get(position);
            // Only a userableId equal to the current user's id gets the "me" label; any other
            // author gets the admin label.
            holder.nameTxt.setText(mainObject.userableId== user.id?activity.getString(R.string.me): activity.getString(R.string.admin));
            holder.descTxt.setText(mainObject.comment);
            // A 24-hour timestamp is parsed and shown again in 12-hour form with an AM/PM marker.
            holder.dateTxt.setText(DateHandler.FormatDate4(mainObject.createdAt, "yyyy-MM-dd HH:mm", "yyyy-MM-dd hh:mm aa"));
            // Visibility is set on both branches because holders are recycled; without the GONE
            // branch a reply without a photo could keep a thumbnail slot from an earlier row.
            if (mainObject.photo!=null){
                holder.replayImg.setVisibility(View.VISIBLE);
                // The stored photo path is appended to a fixed server base, and the placeholder
                // drawable shows while the bitmap loads.
                Glide.with(activity).asBitmap().load("https://backend.example/" + mainObject.photo).apply(new RequestOptions()
                        .placeholder(R.drawable.error_logo

                        )).into(holder.replayImg);

            }else {
                holder.replayImg.setVisibility(View.GONE);
            }


        }
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        } else
            return 0;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private TextView nameTxt;
        private TextView descTxt;
        private ImageView replayImg;
        private TextView dateTxt;

        public MyHolder(View itemView) {
            super(itemView);
            nameTxt = itemView.findViewById(R.id.nameTxt);
            descTxt = itemView.findViewById(R.id.descTxt);
            replayImg = itemView.findViewById(R.id.replayImg);
            dateTxt = itemView.findViewById(R.id.dateTxt);
            replayImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so a recycled holder opens the photo of
                    // the row it shows now; the same base prefix gives the zoom screen the address
                    // Glide loaded.
                    String url= "https://backend.example/" + list.get(getAdapterPosition()).photo;
                    Intent intent =new Intent(activity, ZoomImageActivity.class);
                    intent.putExtra("key_image_url",url);
                    activity.startActivity(intent);
                }
            });
        }
    }


}
