/*
 * Shows LanguageObject entries as rows of the language_option layout, with each row's title set
 * from the entry's getLanguage value. getItemViewType returns the position itself, so every row
 * has its own view type and a holder is only reused for the same position.
 */
package com.belrozo.thorbadriver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.thorbadriver.Model.LanguageObject;
import com.belrozo.thorbadriver.R;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<LanguageObject> items;
    int LastPostion = 0;
    Context mContext;


    public LanguageAdapter(Context context, ArrayList<LanguageObject> data) {
        this.mContext = context;
        this.items = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Because the type is the position, holders are never shared between positions;
        // onCreateViewHolder ignores the type and inflates the same layout for every value.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_option, parent, false);
        return new LanguageAdapter.MyViewHolder1(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {

        // Assumes the entry at pos is non-null; a null entry would throw NullPointerException on
        // getLanguage.
        LanguageObject item = items.get(pos);

        ((MyViewHolder1) holder).textView.setText(item.getLanguage());

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class MyViewHolder1 extends RecyclerView.ViewHolder {
        public AppCompatTextView textView;
        public AppCompatTextView iconTxt;
        FrameLayout cell;
        View view;

        /**
         * Only the title view is written during binding; the icon and cell views are looked up
         * here but not set by this adapter.
         */
        public MyViewHolder1(View view) {
            super(view);
            this.textView = view.findViewById(R.id.title);
            this.iconTxt = view.findViewById(R.id.icon);
            this.cell = view.findViewById(R.id.cell);
        }
    }
}
