/*
 * Lists the user's rides with paging: ordinary rows show pickup address, booking date and a status
 * label, and a footer bean turns a row into a load-more indicator. The adapter works on the
 * caller's list reference. The footer helpers append or drop the last entry with targeted insert
 * and remove notifications, so the caller must add a footer before loading and remove it
 * afterwards.
 */
package com.telvazo.customer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.RideDataBean;
import com.telvazo.customer.utils.Validation;

import java.util.ArrayList;
import java.util.List;

public class MyRideAdapter extends RecyclerView.Adapter<MyRideAdapter.MyViewHolder> {

    private List<RideDataBean> mItemList;
    private Context context;

    public MyRideAdapter(Context context, List<RideDataBean> mItemList) {
        this.mItemList = mItemList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_item_my_rides, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RideDataBean mItem = mItemList.get(position);
        // Footer rows hide the ride layout entirely, so none of the ride fields are read for them.
        if (mItem.isFooterview()) {
            holder.linear_loadmore.setVisibility(View.VISIBLE);
            holder.linear_ride_item.setVisibility(View.GONE);
        } else {
            holder.linear_loadmore.setVisibility(View.GONE);
            holder.linear_ride_item.setVisibility(View.VISIBLE);
            holder.tvAddress.setText(mItem.getPick_up_address());
            holder.tvDateTime.setText(mItem.getBooking_date() );
            // Status text is compared ignoring case: "customer_cancelled" and "driver_cancelled"
            // get their own labels, and "pending" or "uncovered" show "Uncovered". For example,
            // "PENDING" shows "Uncovered", while a null, blank or any other status hides the
            // label.
            if (!Validation.isStringNullOrBlank(mItem.getStatus()) && mItem.getStatus().equalsIgnoreCase("customer_cancelled")) {
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText("Cancelled by you");
            } else if (!Validation.isStringNullOrBlank(mItem.getStatus()) && mItem.getStatus().equalsIgnoreCase("driver_cancelled")) {
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText("Cancelled by driver");
            } else if (!Validation.isStringNullOrBlank(mItem.getStatus()) && mItem.getStatus().equalsIgnoreCase("pending") || !Validation.isStringNullOrBlank(mItem.getStatus()) && mItem.getStatus().equalsIgnoreCase("uncovered") || !Validation.isStringNullOrBlank(mItem.getStatus()) && mItem.getStatus().equalsIgnoreCase("Uncovered")) {
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText("Uncovered");
            } else
                holder.tvStatus.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvAddress, tvDateTime, tvStatus, tv_ride_id;
        LinearLayout linear_loadmore, linear_ride_item;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvDateTime = (TextView) itemView.findViewById(R.id.tv_datetime);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            tv_ride_id = (TextView) itemView.findViewById(R.id.tv_ride_id);
            linear_loadmore = (LinearLayout) itemView.findViewById(R.id.linear_loadmore);
            linear_ride_item = (LinearLayout) itemView.findViewById(R.id.linear_ride_item);
        }


    }


    /**
     * Drops the last entry, which is taken to be the footer, and animates only that removal. An
     * empty list gives position -1, and a null last entry is left in place.
     */
    public void removeFooter() {
        int position = mItemList.size() - 1;
        RideDataBean item = mItemList.get(position);
        if (item != null) {
            mItemList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void addRange(ArrayList<RideDataBean> items, int itemCount, int visibleThreshold) {
        items.addAll(items);
        notifyItemRangeChanged(itemCount, visibleThreshold);
    }

    /**
     * Appends the footer bean and notifies only its new last position.
     */
    public void addLoadmoreFooter(RideDataBean item) {
        mItemList.add(item);
        notifyItemInserted(mItemList.size() - 1);
    }

    /**
     * Same mechanics as addLoadmoreFooter. The bean passed in decides how the row looks.
     */
    public void addErrorFooter(RideDataBean item) {
        mItemList.add(item);
        notifyItemInserted(mItemList.size() - 1);
    }

    /**
     * Replaces the ride at a position and rebinds only that row. Positions at or past the end are
     * ignored.
     */
    public void updateItem(int position, RideDataBean item) {
        if (position < mItemList.size()) {
            mItemList.set(position, item);
            notifyItemChanged(position);
        }
    }
}
