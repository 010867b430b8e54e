/*
 * Backs a RecyclerView of OrderObject entries in which a null entry stands for a loading footer.
 * getItemViewType maps null to the progress type and anything else to the order cell, and
 * onCreateViewHolder inflates the matching layout. The list given to the constructor is the one
 * that add, remove, addLoadingFooter and removeLoadingFooter change, and each change is followed
 * by the matching insert or remove notification. format turns a number into text using the default
 * locale's NumberFormat.
 */
package com.belrozo.thorbadriver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.thorbadriver.Model.OrderObject;
import com.belrozo.thorbadriver.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DataAdapter extends RecyclerView.Adapter {
	/**
	 * Stored by reference, so changes made here are seen by the caller holding the same list, and
	 * the caller's own changes reach the adapter without any notification.
	 */
	public List<OrderObject> DataList;
	int visibleItemCount,  totalItemCount, firstVisibleItem;
    private final int VIEW_ITEM = 1;
	private final int VIEW_PROG = 0;
    private int visibleThreshold = 5;
    private boolean loading;
    private int previousTotal = 0;    int lastVisibleItem;
    private Context mContext;


	public DataAdapter(Context context, List<OrderObject> data, RecyclerView recyclerView, NestedScrollView scrollView) {
        DataList = data;
		mContext = context;
		// The cast requires the recycler view's layout manager to be a LinearLayoutManager or a
		// subclass; any other type throws ClassCastException here.
		final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
	}

	@Override
    public int getItemViewType(int position) {

        // A null entry, as appended by addLoadingFooter, gives VIEW_PROG (0); any other entry
        // gives VIEW_ITEM (1).
        return DataList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
        RecyclerView.ViewHolder viewholder;

		if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_myorder, parent, false);

            viewholder = new DataViewHolder(v);
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_progress, parent, false);
	        viewholder = new ProgressViewHolder(v);
		}
		return viewholder;
	}

    @Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {

		// onCreateViewHolder builds only DataViewHolder or ProgressViewHolder, so a holder that is
		// not the first is the second and the cast holds.
		if (!(holder instanceof DataViewHolder)) {
			((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
		}
	}
    public static void AddToArray(int position,List<OrderObject> DataList) {
    }
    public void setLoaded() {
		loading = false;
	}

	@Override
    public int getItemCount() {

        return DataList.size();

	}
    /**
     * Integral types, and a BigInteger whose bitLength is under 64 so that it fits in a long, go
     * through longValue with no loss. Larger BigIntegers and every BigDecimal keep their exact
     * value, and other Number types such as Double go through doubleValue. For example, Integer
     * 1234567 becomes "1,234,567" in an English locale. Anything else, null included, fails every
     * instanceof test and throws IllegalArgumentException.
     */
    public final String format(Object value) {
		if (value instanceof Long || value instanceof Integer
				|| value instanceof Short || value instanceof Byte
				|| value instanceof AtomicInteger || value instanceof AtomicLong
				|| (value instanceof BigInteger && ((BigInteger) value).bitLength() < 64)) {
			return NumberFormat.getInstance().format(((Number) value).longValue());
		} else if (value instanceof BigDecimal) {
			return NumberFormat.getInstance().format((BigDecimal) value);
		} else if (value instanceof BigInteger) {
			return NumberFormat.getInstance().format((BigInteger) value);
		} else if (value instanceof Number) {
			return NumberFormat.getInstance().format(((Number) value).doubleValue());
		} else {
			throw new IllegalArgumentException("Cannot format given Object as a Number");
		}
	}

	public void addLoadingFooter() {
		// The null entry becomes the progress row through getItemViewType.
		add(null);
	}

	public void removeLoadingFooter() {
		// Assumes the footer is still the last entry; on an empty list the index is -1 and remove
		// throws IndexOutOfBoundsException.
		int position = DataList.size() - 1;
        DataList.remove(position);
        notifyItemRemoved(position);    }


	public void add(OrderObject r) {
        DataList.add(r);
        // After the append the new entry sits at size - 1, for example index 5 when the list grows
        // from 5 to 6 entries.
        notifyItemInserted(DataList.size() - 1);
	}

	public void remove(int position) {
        DataList.remove(position);
        notifyItemRemoved(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an entry's id changes when entries before it are added
		// or removed.
		return position;
	}


    /**
     * Looks up the order cell's views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView date;
        public AppCompatTextView time;
        public AppCompatTextView tripId;
        public AppCompatTextView Price;
        ConstraintLayout cell;
        View view;
        public ImageView open;
		public AppCompatTextView status;

		public DataViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date);
            time = view.findViewById(R.id.time);
            tripId = view.findViewById(R.id.tripId);
            Price = view.findViewById(R.id.price);
            cell = view.findViewById(R.id.cell);
            open = view.findViewById(R.id.open_order);
            status = view.findViewById(R.id.status);
		}
	}

	public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;



		public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		}
	}




}
