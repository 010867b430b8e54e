/*
 * Fills the navigation drawer list from NavModel entries: a null entry becomes a divider row and
 * any other entry becomes a title-and-icon row. getView inflates row_drawer_item only when no
 * recycled view is given, and keeps the looked-up views in a ViewHolderItem tag that later calls
 * read back. The entry whose index equals GlobalData.Position is drawn highlighted. An entry of
 * type 1 shows the unread count from UtilityApp.getNotificaionCount when that count is not zero.
 */
package com.belrozo.thorbadriver.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrozo.thorbadriver.Classes.GlobalData;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Model.NavModel;
import com.belrozo.thorbadriver.R;

import java.util.ArrayList;

public class NavAdapter extends ArrayAdapter<NavModel> {
    int cart_postion = 0;
    /**
     * Holds the row for the current getView call; it is overwritten on every call and only read
     * within that call.
     */
    View rowView;
    private final ArrayList<NavModel> navModelArrayList;
    private final Activity activity;

    public NavAdapter(Activity activity, ArrayList<NavModel> navModelArrayList) {
        super(activity, R.layout.row_drawer_item, navModelArrayList);
        this.activity = activity;
        this.navModelArrayList = navModelArrayList;

    }

    static class ViewHolderItem {
        private TextView itemTitle;
        private TextView itemIcon;
        private TextView itemCount;
        private TextView selectorLY;
        private TextView dividerLY;
        private LinearLayout rowLY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        rowView = convertView;
        // reuse views
        ViewHolderItem viewHolder = new ViewHolderItem();
        // A null convertView means no recycled row is available, so the child views are looked up
        // once here and kept in the tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_drawer_item, parent,
                    false);

            viewHolder.itemTitle = rowView
                    .findViewById(R.id.item_title);
            viewHolder.itemIcon = rowView
                    .findViewById(R.id.item_icon);
            viewHolder.itemCount = rowView
                    .findViewById(R.id.item_count);
            viewHolder.selectorLY = rowView
                    .findViewById(R.id.selectorLY);
            viewHolder.dividerLY = rowView
                    .findViewById(R.id.dividerLY);
            viewHolder.rowLY = rowView.findViewById(R.id.rowLY);

            if (navModelArrayList.get(position) != null) {
                NavModel navModel = navModelArrayList.get(position);
                viewHolder.itemTitle.setText(navModel.getTitle());
                viewHolder.itemIcon.setText(navModel.getIcon());
                // The selected entry gets colorPrimary2 text and a visible selector. Other entries
                // get header3 and an INVISIBLE selector, which keeps its space so the row's layout
                // does not shift between the two states.
                if (GlobalData.Position == position) {
                    viewHolder.itemTitle.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary2));
                    viewHolder.itemIcon.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary2));
                    viewHolder.selectorLY.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.itemTitle.setTextColor(ContextCompat.getColor(activity, R.color.header3));
                    viewHolder.itemIcon.setTextColor(ContextCompat.getColor(activity, R.color.header3));
                    viewHolder.selectorLY.setVisibility(View.INVISIBLE);
                }
                // The count is read on every getView call, so redrawing the list shows the
                // currently stored value.
                int unReadCount = UtilityApp.getNotificaionCount();
                if (navModel.getType() == 1 && unReadCount != 0) {
                    viewHolder.itemCount.setText(String.valueOf(unReadCount));
                    viewHolder.itemCount.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.itemCount.setVisibility(View.GONE);
                }
                viewHolder.rowLY.setVisibility(View.VISIBLE);
                viewHolder.dividerLY.setVisibility(View.GONE);
            } else {
                // For a divider entry the row is marked clickable and the item views are hidden,
                // leaving only the divider visible.
                rowView.setClickable(true);
                viewHolder.rowLY.setVisibility(View.GONE);
                viewHolder.dividerLY.setVisibility(View.VISIBLE);
            }

            // The else branch below casts this tag back to ViewHolderItem when the row is
            // recycled.
            rowView.setTag(viewHolder);
        } else {
            // Rows passed back as convertView were tagged in the branch above, so the tag holds
            // their looked-up views.
            ViewHolderItem holder = (ViewHolderItem) rowView.getTag();
            if (navModelArrayList.get(position) != null) {
                NavModel navModel = navModelArrayList.get(position);
                holder.itemTitle.setText(navModel.getTitle());
                holder.itemIcon.setText(navModel.getIcon());
                if (GlobalData.Position == position) {
                    holder.itemTitle.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary2));
                    holder.itemIcon.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary2));
                    holder.selectorLY.setVisibility(View.VISIBLE);
                } else {
                    holder.itemTitle.setTextColor(ContextCompat.getColor(activity, R.color.header3));
                    holder.itemIcon.setTextColor(ContextCompat.getColor(activity, R.color.header3));
                    holder.selectorLY.setVisibility(View.INVISIBLE);
                }
                int unReadCount = UtilityApp.getNotificaionCount();
                if (navModel.getType() == 1 && unReadCount != 0) {
                    holder.itemCount.setText(String.valueOf(unReadCount));
                    holder.itemCount.setVisibility(View.VISIBLE);
                } else {
                    holder.itemCount.setVisibility(View.GONE);
                }
                // Clickability and visibility are set explicitly on reuse because the recycled row
                // may last have shown a divider.
                rowView.setClickable(false);
                holder.rowLY.setVisibility(View.VISIBLE);
                holder.dividerLY.setVisibility(View.GONE);
            } else {
                rowView.setClickable(true);
                holder.rowLY.setVisibility(View.GONE);
                holder.dividerLY.setVisibility(View.VISIBLE);
            }
        }

        return rowView;
    }


}
