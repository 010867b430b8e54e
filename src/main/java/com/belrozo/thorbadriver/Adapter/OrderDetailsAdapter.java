/*
 * Lists order detail rows, each showing an icon, a title and a value from an OrderDetailsModel,
 * all in one row layout. A null entry keeps its row but hides it, so it takes up space like an
 * empty row. A non-zero valueColor is used as a colour resource for the value text.
 */
package com.belrozo.thorbadriver.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.thorbadriver.Model.OrderDetailsModel;
import com.belrozo.thorbadriver.R;

import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.MyHolder> {

    private final Activity activity;
    List<OrderDetailsModel> list;
    View view;
    LayoutInflater layoutInflater;
    public OrderDetailsAdapter(Activity activity,List<OrderDetailsModel> list) {
        this.activity = activity;
        this.list = list;

    }





    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the item layout

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_details, parent, false);

        return new MyHolder(view);
    }


    @Override
    public void onBindViewHolder(OrderDetailsAdapter.MyHolder holder, int position) {
        if (list != null) {
            OrderDetailsModel orderDetailsModel = list.get(position);
            if (orderDetailsModel!=null){

                // Both branches set the row's visibility, so a recycled row that was hidden for a
                // null entry is shown again.
                holder.rowLY.setVisibility(View.VISIBLE);
                holder.iconTxt.setText(orderDetailsModel.icon);
                holder.titleTxt.setText(orderDetailsModel.title);
                holder.valueTxt.setText(orderDetailsModel.value);
                // A valueColor of 0 falls back to header4. Any other value is passed to
                // ContextCompat.getColor as a colour resource id, which must exist or the lookup
                // throws.
                if (orderDetailsModel.valueColor!=0){
                    holder.valueTxt.setTextColor(ContextCompat.getColor(activity,orderDetailsModel.valueColor));
                }else {
                    holder.valueTxt.setTextColor(ContextCompat.getColor(activity,R.color.header4));
                }

            }
            else {

                // INVISIBLE rather than GONE keeps the row's height, leaving a blank gap in the
                // list.
                holder.rowLY.setVisibility(View.INVISIBLE);

            }

        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private TextView iconTxt;
        private TextView titleTxt;
        private TextView valueTxt;
        private LinearLayout rowLY;

        public MyHolder(View view) {
            super(view);
            rowLY=view.findViewById(R.id.rowLY);

            iconTxt=view.findViewById(R.id.iconTxt);
            titleTxt = view.findViewById(R.id.titleTxt);
            valueTxt = view.findViewById(R.id.valueTxt);

        }
    }
}
