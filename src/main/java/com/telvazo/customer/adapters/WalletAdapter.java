/*
 * Lists saved payment cards in a recycler view, showing brand, last digits, a default label and a
 * delete control per row. Each bind picks the brand icon from the card name, and the booking-page
 * mode hides the default label and the delete control. Taps on the card or its delete area go
 * through the holder's click handler to the listener with the row's adapter position; the adapter
 * itself never changes the list.
 */
package com.telvazo.customer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.WalletBean;

import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.MyViewHolder> {
    private List<WalletBean> myCardsList;
    private Context context;
    /**
     * Called directly on every tap, so it must be non-null.
     */
    WalletEditListener walletEditListener;
    boolean fromBookingPage;

    public WalletAdapter(Context context, List<WalletBean> moviesList, boolean fromBookingPage, WalletEditListener walletEditListener) {
        this.myCardsList = moviesList;
        this.context = context;
        this.walletEditListener = walletEditListener;
        this.fromBookingPage = fromBookingPage;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_wallet, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        WalletBean bean = myCardsList.get(position);
        holder.cardName.setText(bean.getCardName());
        // Only the stored card number is shown after the dots, e.g. "1234" becomes ".... 1234".
        holder.cardNumber.setText(".... " + bean.getCardNumber());
        // The default flag is a string, compared case-insensitively with "true".
        if (bean.getIs_default().equalsIgnoreCase("true")) {
            holder.tvLabelDefault.setVisibility(View.VISIBLE);
        } else {
            holder.tvLabelDefault.setVisibility(View.GONE);
        }
        // Delete is made visible on each bind before booking mode may override it, so a reused
        // holder starts from a known state.
        holder.relativeDelete.setVisibility(View.VISIBLE);
        if (fromBookingPage) {
            holder.tvLabelDefault.setVisibility(View.GONE);
            // INVISIBLE keeps the delete area's layout space, so the row keeps its layout.
            holder.relativeDelete.setVisibility(View.INVISIBLE);
        }
        // Names are matched case-insensitively; a name that matches no branch leaves the icon as
        // the holder last had it.
        if (bean.getCardName().equalsIgnoreCase("Visa")) {
            holder.cardImage.setImageResource(R.mipmap.visa);
        } else if (bean.getCardName().equalsIgnoreCase("American Express") || bean.getCardName().equalsIgnoreCase("American E")) {
            holder.cardImage.setImageResource(R.mipmap.amex);
        } else if (bean.getCardName().equalsIgnoreCase("MasterCard") || bean.getCardName().equalsIgnoreCase("Master Card")) {
            // Both MasterCard spellings are shown as "Master Card".
            holder.cardName.setText("Master Card");
            holder.cardImage.setImageResource(R.mipmap.master_card);
        } else if (bean.getCardName().equalsIgnoreCase("Discover")) {

            holder.cardImage.setImageResource(R.mipmap.discover);
        } else if (bean.getCardName().equalsIgnoreCase("JCB")) {

            holder.cardImage.setImageResource(R.mipmap.jcb);
        } else if (bean.getCardName().equalsIgnoreCase("Diners Club")) {

            holder.cardImage.setImageResource(R.mipmap.dinser_club);
        } else if (bean.getCardName().equalsIgnoreCase("Unknown")) {

            holder.cardImage.setImageResource(R.mipmap.default_cardic);
        }
    }

    @Override
    public int getItemCount() {
        return myCardsList.size();
    }

    /**
     * Receives row taps: onViewClicked for the card, onDelete for the delete area.
     */
    public interface WalletEditListener {
        void onViewClicked(View v, int position);

        void onDelete(View v, int position);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        ImageView cardImage;
        TextView cardName, cardNumber, tvLabelDefault;
        RelativeLayout relativeDelete;

        public MyViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view);
            cardImage = view.findViewById(R.id.card_image);
            cardName = view.findViewById(R.id.card_name);
            cardNumber = view.findViewById(R.id.card_number);
            relativeDelete = view.findViewById(R.id.relative_delete);
            tvLabelDefault = view.findViewById(R.id.tv_label_default);
            relativeDelete.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.relative_delete) {
                // getAdapterPosition returns RecyclerView.NO_POSITION when the holder has no
                // current position, and that value is passed on unchanged.
                walletEditListener.onDelete(v, getAdapterPosition());
            } else if (v.getId() == R.id.card_view) {
                walletEditListener.onViewClicked(v, getAdapterPosition());
            }
        }
    }
}
