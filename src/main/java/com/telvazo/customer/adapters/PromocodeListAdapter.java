/*
 * Shows promo codes as selectable cards with single selection and lets the list be narrowed by
 * code. categoryList is what is shown and originalList is the full set; both start as the list
 * passed in, and filtering only replaces categoryList, always searching originalList. Selection is
 * a flag on each bean, so it lives in the shared bean objects rather than in the adapter. A tap
 * marks one bean and clears the others in the shown list, and getSelectedPromoCode reads the flag
 * back for the caller.
 */
package com.telvazo.customer.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.PromoCodeBean;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ResourceUtils;

import java.util.ArrayList;

public class PromocodeListAdapter extends BaseAdapter implements Filterable {

    /**
     * Public and swapped for a new list by each filter result, so a reference taken earlier may no
     * longer be the shown list.
     */
    public ArrayList<PromoCodeBean> categoryList = new ArrayList<>();
    Drawable selectedDrawable, nonSelectedDrawable;
    private Context mContext;
    private ArrayList<PromoCodeBean> originalList;

    public PromocodeListAdapter(Context context, ArrayList<PromoCodeBean> list) {
        this.categoryList = list;
        this.originalList = list;
        this.mContext = context;
        // Both backgrounds are loaded once here and reused for every row on each bind.
        selectedDrawable = ResourceUtils.getDrawable(R.drawable.shadow_blue_background_nopadd);
        nonSelectedDrawable = ResourceUtils.getDrawable(R.drawable.shadow_white_background_nopadd);
    }

    @Override
    public int getCount() {

        return categoryList.size();
    }

    @Override
    public Object getItem(int position) {

        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_items_promocode_list, null);
            holder = new ViewHolder();
            holder.framelayoutPromo = convertView.findViewById(R.id.framelayout_promo);
            holder.tvPromoTitle = convertView.findViewById(R.id.tv_promo_title);
            holder.tvPromoDiscountInfo = convertView.findViewById(R.id.tv_promo_discount_info);
            holder.tvPromoCode = convertView.findViewById(R.id.tv_promo_code);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PromoCodeBean categoryListBean = categoryList.get(position);
        // Background is set on every bind, so a reused row never keeps the previous bean's
        // highlight.
        if(categoryListBean.isSelected()){
            holder.framelayoutPromo.setBackground(selectedDrawable);
        }else {
            holder.framelayoutPromo.setBackground(nonSelectedDrawable);
        }
        holder.framelayoutPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position from the tag written on each bind below, so a reused row
                // reports the position it currently shows.
                int mposition = (int) view.getTag();
                // Clears every bean in the shown list and selects only the tapped one; beans left
                // out by a filter keep whatever flag they had.
                for (int i = 0; i < categoryList.size(); i++) {
                    PromoCodeBean categoryBean = categoryList.get(i);
                    categoryBean.setSelected(false);
                    if (i == mposition) {
                        categoryBean.setSelected(true);
                    }
                    categoryList.set(i, categoryBean);
                }
                // Redraw applies the new backgrounds to all visible rows.
                notifyDataSetChanged();
            }
        });
        holder.framelayoutPromo.setTag(position);
        // Title goes through CommonUtils.wordFirstCap; the code is shown as stored.
        holder.tvPromoTitle.setText(CommonUtils.wordFirstCap(categoryListBean.getTitle()));
        holder.tvPromoCode.setText(categoryListBean.getCode());
        // Discount type picks the wording, compared case-insensitively. For example, a
        // "percent_max_discount" bean whose getDiscount(false) gives 10 and getMax_discount(true)
        // gives 5 shows "Get 10% off upto $5"; a "fixed" bean with getDiscount(true) of 5 shows
        // "Get flat $5 off".
        if (categoryListBean.getDiscount_type().equalsIgnoreCase("fixed")) {
            holder.tvPromoDiscountInfo.setText("Get flat $" + categoryListBean.getDiscount(true) + " off");
        } else if (categoryListBean.getDiscount_type().equalsIgnoreCase("percent_max_discount")) {
            holder.tvPromoDiscountInfo.setText("Get " + categoryListBean.getDiscount(false) + "% off upto $" + categoryListBean.getMax_discount(true));
        } else if (categoryListBean.getDiscount_type().equalsIgnoreCase("percent")) {
            holder.tvPromoDiscountInfo.setText("Get " + categoryListBean.getDiscount(false) + "% off");
        } else {
            holder.tvPromoDiscountInfo.setText(""+"");
        }

        return convertView;
    }


    private class ViewHolder {
        FrameLayout framelayoutPromo;
        TextView tvPromoTitle;
        TextView tvPromoCode;
        TextView tvPromoDiscountInfo;
    }

    @Override
    public android.widget.Filter getFilter() {
        return new android.widget.Filter() {

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // The filtered list replaces categoryList, so getSelectedPromoCode works on the
                // narrowed list; later filters start again from the full list.
                categoryList = (ArrayList<PromoCodeBean>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {// Filtering
                FilterResults results = new FilterResults();
                // A null constraint or an empty full list yields an empty result, so the list
                // shown becomes empty.
                if (constraint != null) {
                    if (originalList.size() != 0) {
                        ArrayList<PromoCodeBean> filteredArray = new ArrayList<PromoCodeBean>();
                        for (PromoCodeBean bean : originalList) {
                            // Match is a case-insensitive substring test on the code: "sav"
                            // matches "SAVE10" because both sides are upper-cased first.
                            if (bean.getCode().toUpperCase()
                                    .contains(constraint.toString().toUpperCase())) {
                                filteredArray.add(bean);
                            }
                        }
                        results.values = filteredArray;
                        results.count = filteredArray.size();
                    } else {
                        ArrayList<PromoCodeBean> filteredArray = new ArrayList<PromoCodeBean>();
                        results.values = filteredArray;
                        results.count = filteredArray.size();
                    }

                } else {
                    ArrayList<PromoCodeBean> filteredArray = new ArrayList<PromoCodeBean>();
                    results.values = filteredArray;
                    results.count = filteredArray.size();
                }
                return results;
            }
        };
    }

    /**
     * Returns the first selected bean in the shown list, or null when none is selected or the list
     * is empty.
     */
    public PromoCodeBean getSelectedPromoCode() {
        for (int i = 0; i < categoryList.size(); i++) {
            PromoCodeBean promoCodeBean = categoryList.get(i);
            if (promoCodeBean.isSelected()) {
                return promoCodeBean;
            }
        }
        return null;
    }

}
