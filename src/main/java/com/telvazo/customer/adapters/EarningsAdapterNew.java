/*
 * Lists either referral earnings or payouts in one RecyclerView, chosen once by the from value
 * passed to the constructor. getItemViewType maps from to a view type, onCreateViewHolder inflates
 * the matching row layout and holder, and onBindViewHolder casts the holder back by that same
 * type. The adapter keeps the caller's list reference, so the caller and the footer helpers work
 * on one shared list. Paging works by appending a footer bean: isFooterview() makes a payout row
 * show only its load-more area, and removeFooter later drops the last entry.
 */
package com.telvazo.customer.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.EarningsBean;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.util.ArrayList;
import java.util.List;

public class EarningsAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<EarningsBean> earningsList;
    private Context context;
    /**
     * Applies to every row: 0 gives referral rows, and any other value gives payout rows.
     */
    int from = 0;
    /**
     * Only the exception path of getItemViewType returns this value, and onCreateViewHolder has no
     * case for it, so it would return a null holder.
     */
    public static final int NONE = -1;
    public static final int REFERRRAL = 0;
    public static final int PAYOUT = 1;

    public EarningsAdapterNew(Context context, List<EarningsBean> earningsList, int from) {
        this.from = from;
        this.earningsList = earningsList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder vh = null;
        // Each case pairs a layout with the holder class whose findViewById calls expect that
        // layout's IDs.
        switch (viewType) {
            case REFERRRAL:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item_earnings, viewGroup, false);
                vh = new MyReferralViewHolder(view);
                break;
            case PAYOUT:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item_payouts, viewGroup, false);
                vh = new MyPayoutViewHolder(view);
                break;
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // The position is ignored, so all rows share one type. For example, from = 1 or from =
            // 5 both give PAYOUT.
            switch (from) {
                case REFERRRAL:
                    return REFERRRAL;
                default:
                    return PAYOUT;
            }
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
            return NONE;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        // Nothing can be bound without a holder, such as the null holder created for an unmatched
        // view type.
        if (viewHolder == null)
            return;

        EarningsBean mEarningDataBean = earningsList.get(i);
        // Switches on the holder's own type, so each cast below matches the holder built in
        // onCreateViewHolder.
        switch (viewHolder.getItemViewType()) {
            case REFERRRAL:
                MyReferralViewHolder holder = (MyReferralViewHolder) viewHolder;
                holder.tv_label_default.setVisibility(View.VISIBLE);
                holder.tv_label_default.setText("" + CommonUtils.wordFirstCap(mEarningDataBean.getType()));
                holder.card_name.setText("" + mEarningDataBean.getName());
                holder.card_price.setText(ResourceUtils.getString(R.string.default_currency) + mEarningDataBean.getTotalEarn());
                holder.card_date.setVisibility(View.GONE);
                holder.payment_type.setVisibility(View.GONE);
                holder.linear_referral_bonus.setVisibility(View.VISIBLE);
                // relative_amount is given FrameLayout params, right-aligned with a 7dp top
                // margin, which assumes its parent in row_item_earnings is a FrameLayout. They are
                // rebuilt on every bind.
                FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                mLayoutParams.gravity = Gravity.RIGHT;
                mLayoutParams.topMargin = ResourceUtils.dpToPx(7);
                holder.relative_amount.setLayoutParams(mLayoutParams);
                // A null or blank commission shows as the currency string followed by "0" instead
                // of being left empty.
                if (!Validation.isStringNullOrBlank(mEarningDataBean.getRefer_earning())) {
                    holder.tv_referral_commission.setText(ResourceUtils.getString(R.string.default_currency) + mEarningDataBean.getRefer_earning());
                } else {
                    holder.tv_referral_commission.setText(ResourceUtils.getString(R.string.default_currency) + "0");
                }
                if (!Validation.isStringNullOrBlank(mEarningDataBean.getBonus_earning())) {
                    holder.tv_referral_bonus.setText(ResourceUtils.getString(R.string.default_currency) + mEarningDataBean.getBonus_earning());
                } else {
                    holder.tv_referral_bonus.setText(ResourceUtils.getString(R.string.default_currency) + "0");
                }
                break;
            case PAYOUT:
                MyPayoutViewHolder holder2 = (MyPayoutViewHolder) viewHolder;
                // A footer bean swaps the whole row for the load-more area, so its payout fields
                // are never read.
                if (mEarningDataBean.isFooterview()) {
                    holder2.linear_loadmore.setVisibility(View.VISIBLE);
                    holder2.frame_payout_item.setVisibility(View.GONE);
                } else {
                    holder2.linear_loadmore.setVisibility(View.GONE);
                    holder2.frame_payout_item.setVisibility(View.VISIBLE);
                    // The plain branch sets every field and visibility on each bind because
                    // recycled holders may still carry footer state.
                    holder2.tv_title.setText("ID - " + mEarningDataBean.getId());
                    holder2.tv_amount.setText(ResourceUtils.getString(R.string.default_currency) + mEarningDataBean.getAmount());
                    holder2.tv_date.setVisibility(View.VISIBLE);
                    holder2.tv_date.setText("Transferred On: " + mEarningDataBean.getCreated_at());
                    holder2.tv_estimation_arrival.setVisibility(View.VISIBLE);
                    holder2.tv_estimation_arrival.setText("Est. Arrival: " + mEarningDataBean.getEst_arrival_date());
                    holder2.tv_status.setVisibility(View.VISIBLE);
                    holder2.tv_status.setText(CommonUtils.wordFirstCap(mEarningDataBean.getStatus()));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return earningsList.size();
    }

    /**
     * Treats the last entry as the footer. The list must not be empty, because position would be
     * -1, and a null last entry is left in place.
     */
    public void removeFooter() {
        int position = earningsList.size() - 1;
        EarningsBean item = earningsList.get(position);
        if (item != null) {
            earningsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void addRange(ArrayList<EarningsBean> items, int itemCount, int visibleThreshold) {
        items.addAll(items);
        notifyItemRangeChanged(itemCount, visibleThreshold);
    }

    /**
     * Appends the footer at the end and notifies only that slot, so existing rows are not rebound.
     */
    public void addLoadmoreFooter(EarningsBean item) {
        earningsList.add(item);
        notifyItemInserted(earningsList.size() - 1);
    }

    /**
     * Same mechanics as addLoadmoreFooter. The bean passed in decides how the row looks.
     */
    public void addErrorFooter(EarningsBean item) {
        earningsList.add(item);
        notifyItemInserted(earningsList.size() - 1);
    }

    public class MyReferralViewHolder extends RecyclerView.ViewHolder {
        TextView card_price, card_name, card_date, payment_type, tv_label_default, tv_referral_commission, tv_referral_bonus;
        LinearLayout linear_item_wallet, linear_referral_bonus, linear_loadmore;
        ImageView imageview_info;
        RelativeLayout relative_amount;
        FrameLayout frame_wallet_item;

        public MyReferralViewHolder(View itemView) {
            super(itemView);
            card_price = (TextView) itemView.findViewById(R.id.card_price);
            card_name = (TextView) itemView.findViewById(R.id.card_name);
            card_date = (TextView) itemView.findViewById(R.id.card_date);
            tv_label_default = (TextView) itemView.findViewById(R.id.tv_label_default);
            payment_type = (TextView) itemView.findViewById(R.id.payment_type);
            tv_referral_commission = (TextView) itemView.findViewById(R.id.tv_referral_commission);
            tv_referral_bonus = (TextView) itemView.findViewById(R.id.tv_referral_bonus);
            linear_item_wallet = (LinearLayout) itemView.findViewById(R.id.linear_item_wallet);
            imageview_info = (ImageView) itemView.findViewById(R.id.imageview_info);
            linear_referral_bonus = (LinearLayout) itemView.findViewById(R.id.linear_referral_bonus);
            relative_amount = (RelativeLayout) itemView.findViewById(R.id.relative_amount);
            linear_loadmore = (LinearLayout) itemView.findViewById(R.id.linear_loadmore);
            frame_wallet_item = (FrameLayout) itemView.findViewById(R.id.frame_wallet_item);
        }


    }

    public class MyPayoutViewHolder extends RecyclerView.ViewHolder {
        TextView tv_amount, tv_title, tv_date, tv_status, tv_estimation_arrival;
        LinearLayout linear_item_payout, linear_loadmore, linear_estimation_arrival;
        FrameLayout frame_payout_item;

        public MyPayoutViewHolder(View itemView) {
            super(itemView);
            tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_estimation_arrival = (TextView) itemView.findViewById(R.id.tv_estimation_arrival);
            linear_estimation_arrival = (LinearLayout) itemView.findViewById(R.id.linear_estimation_arrival);
            linear_item_payout = (LinearLayout) itemView.findViewById(R.id.linear_item_payout);
            linear_loadmore = (LinearLayout) itemView.findViewById(R.id.linear_loadmore);
            frame_payout_item = (FrameLayout) itemView.findViewById(R.id.frame_payout_item);
        }
    }

    /**
     * Positions at or past the end are ignored instead of throwing.
     */
    public void updateItem(int position, EarningsBean item) {
        if (position < earningsList.size()) {
            earningsList.set(position, item);
            notifyItemChanged(position);
        }
    }
}
