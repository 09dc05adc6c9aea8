package com.telvazo.customer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.NotificationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description - Recycler view adapter to show notifications.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    private List<NotificationBean> mItemList;
    private Context context;

    /**
     * Initializing NotificationAdapter.
     *
     * @param mItemList    list of notifications.
     */
    public NotificationAdapter(Context context, List<NotificationBean> mItemList) {
        this.mItemList = mItemList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(com.telvazo.customer.R.layout.row_item_notifications, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        NotificationBean data = mItemList.get(position);

        // A footer row uses the same layout with only the load-more block shown; title and date
        // are left unbound because their container is hidden.
        if (data.isFooterview()) {
            holder.linear_loadmore.setVisibility(View.VISIBLE);
            holder.relative_item_notification.setVisibility(View.GONE);
        } else {
            holder.linear_loadmore.setVisibility(View.GONE);
            holder.relative_item_notification.setVisibility(View.VISIBLE);
            holder.tv_title.setText(data.getMessage());
            holder.tvDateTime.setText(data.getCreated_at());
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Removes footer from recycler view.
     */
    public void removeFooter() {
        // Assumes a non-empty list whose last item is the footer added by addLoadmoreFooter or
        // addErrorFooter; on an empty list get(-1) throws. A null last entry is left in place.
        int position = mItemList.size() - 1;
        NotificationBean item = mItemList.get(position);

        if (item != null) {
            mItemList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Adds notifications to recycler view.
     *
     * @param itemList items to be added.
     * @param position index to add from.
     * @param size     total items to be added.
     */
    public void addRange(ArrayList<NotificationBean> itemList, int position, int size) {
        mItemList.addAll(itemList);
        notifyItemRangeInserted(position, size);
    }

    /**
     * Adds footer as loadmore item.
     *
     * @param notificationBean loadmore item.
     */
    public void addLoadmoreFooter(NotificationBean notificationBean) {
        mItemList.add(notificationBean);
        // The footer is always appended, so its index is the new last one: a list of 10 after
        // adding gives index 9.
        notifyItemInserted(mItemList.size() - 1);
    }

    /**
     * Adds footer as error message.
     *
     * @param loadmore error message item.
     */
    public void addErrorFooter(NotificationBean loadmore) {
        mItemList.add(loadmore);
        notifyItemInserted(mItemList.size() - 1);
    }

    /**
     * Updates elements in recycler view.
     *
     * @param position index to be updated.
     * @param item     item to be updated with.
     */
    public void updateItem(int position, NotificationBean item) {
        // Positions at or past the end are ignored rather than appended.
        if (position < mItemList.size()) {
            mItemList.set(position, item);
            notifyItemChanged(position);
        }
    }

    /**
     * Serves both normal rows and the footer row, toggling which block is visible.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvDateTime, tv_title, tv_ride_id;
        LinearLayout linear_loadmore;
        RelativeLayout relative_item_notification;

        public MyViewHolder(View view) {
            super(view);
            tvDateTime = view.findViewById(R.id.tv_datetime);
            tv_title = view.findViewById(R.id.tv_title);
            tv_ride_id = view.findViewById(R.id.tv_ride_id);
            linear_loadmore = view.findViewById(R.id.linear_loadmore);
            relative_item_notification = view.findViewById(R.id.relative_item_notification);
        }
    }
}
