/*
 * Lists saved places with a name, an address and a delete control on each row. Tapping delete
 * passes the row's adapter position to FavouriteEditListener. The adapter does not remove anything
 * itself, so the listener must change the shared list and notify the adapter.
 */
package com.telvazo.customer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.FavouriteBean;

import java.util.List;

public class MyAddressAdapter extends RecyclerView.Adapter<MyAddressAdapter.MyViewHolder> {

    private List<FavouriteBean> mItemList;
    private Context context;
    FavouriteEditListener favouriteEditListener;

    public MyAddressAdapter(Context context, List<FavouriteBean> mItemList, FavouriteEditListener favouriteEditListener) {
        this.mItemList = mItemList;
        this.context = context;
        this.favouriteEditListener = favouriteEditListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_item_myaddress, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        FavouriteBean mSaveLocationBean = mItemList.get(position);
        // The delete control is made visible on every row at each bind.
        holder.relativeDelete.setVisibility(View.VISIBLE);
        holder.placeName.setText(mSaveLocationBean.getPlaceName());
        holder.placeAddress.setText(mSaveLocationBean.getPlaceAddress());
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView placeName, placeAddress;
        RelativeLayout relativeDelete;

        public MyViewHolder(View itemView) {
            super(itemView);

            placeName = (TextView) itemView.findViewById(R.id.place_name);
            placeAddress = (TextView) itemView.findViewById(R.id.place_address);
            relativeDelete = (RelativeLayout) itemView.findViewById(R.id.relative_delete);
            // The holder acts as its own click listener, so the position is read at click time
            // rather than captured when the row is bound.
            relativeDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns -1 (NO_POSITION) while the row has no current position,
            // for example during a removal, and that value is never passed on.
            if (getAdapterPosition() > -1)
                favouriteEditListener.onDelete(getAdapterPosition());
        }
    }

    /**
     * Receives the adapter position of the row whose delete control was tapped.
     */
    public interface FavouriteEditListener {
        void onDelete(int position);
    }

}
