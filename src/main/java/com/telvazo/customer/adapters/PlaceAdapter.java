/*
 * Feeds a list view with place rows, each showing an optional name, an address and a location
 * icon. Row views are reused through a holder stored as the view's tag, so the child lookups run
 * only when a new row is inflated. The type string fixed at construction decides whether the icon
 * is shown, while each place's own type picks the icon and whether the short address replaces the
 * formatted one. The divider under each row is shown except under the last.
 */
package com.telvazo.customer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.Place;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Validation;

import java.util.ArrayList;

/**
 * Description - Adapter to show list of places.
 */
public class PlaceAdapter extends BaseAdapter {
    /**
     * Kept as passed in, not copied, so count and binding read the caller's list directly.
     */
    ArrayList<Place> searchPlaceList;
    @SuppressWarnings("FieldCanBeLocal")
    Context mContext;
    /**
     * Compared case-insensitively with "pickup" and "drop" when a row is inflated.
     */
    String type;

    /**
     * Initialize PlaceAdapter.
     *
     * @param mContext        context of activity to show items in.
     * @param searchPlaceList list of places.
     * @param type            type of place.
     */
    public PlaceAdapter(Context mContext, ArrayList<Place> searchPlaceList, String type) {
        this.mContext = mContext;
        this.searchPlaceList = searchPlaceList;
        this.type = type;
    }

    @Override
    public int getCount() {
        return searchPlaceList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolderItem viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolderItem();
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_item_location, parent, false);
            viewHolder.ivLocationIndicator = convertView.findViewById(R.id.iv_location_indicator);
            viewHolder.locName = convertView.findViewById(R.id.loc_name);
            viewHolder.locAddress = convertView.findViewById(R.id.loc_address);
            viewHolder.viewBottomLine = convertView.findViewById(R.id.view_bottom_line);
            convertView.setTag(viewHolder);

            // Icon visibility is set only when a row is inflated; since type never changes after
            // construction, recycled rows keep the right setting.
            if (type.equalsIgnoreCase("pickup") || type.equalsIgnoreCase("drop")) {
                viewHolder.ivLocationIndicator.setVisibility(View.VISIBLE);
                viewHolder.viewBottomLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivLocationIndicator.setVisibility(View.GONE);
                viewHolder.viewBottomLine.setVisibility(View.VISIBLE);
            }

        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }
        try {
            String address = searchPlaceList.get(position).getFormattendAddress();
            String name = searchPlaceList.get(position).getName();
            String shortAddress = searchPlaceList.get(position).getShortAddress();

            // Trimming is skipped for null or blank values, so trim is never called on null.
            if (!Validation.isStringNullOrBlank(address)) {
                address = address.trim();
            }
            viewHolder.locAddress.setText(address);

            if (!Validation.isStringNullOrBlank(name)) {
                name = name.trim();
            }

            // After trimming, a blank name hides the name view, so only the address shows in that
            // row.
            if (!Validation.isStringNullOrBlank(name)) {
                viewHolder.locName.setVisibility(View.VISIBLE);
                viewHolder.locName.setText(name);

            } else {
                viewHolder.locName.setVisibility(View.GONE);
            }

            // Types "1", "2" and "4" each replace the formatted address with the short address and
            // set their own icon; any other type keeps the formatted address with the
            // place_location icon. A null type throws here and the catch below skips the rest of
            // the bind, divider included.
            if (searchPlaceList.get(position).getType().equalsIgnoreCase("1")) {
                viewHolder.locName.setText(name);
                viewHolder.locAddress.setText(shortAddress);
                viewHolder.ivLocationIndicator.setImageResource(R.mipmap.home_location);
            } else if (searchPlaceList.get(position).getType().equalsIgnoreCase("2")) {
                viewHolder.locName.setText(name);
                viewHolder.locAddress.setText(shortAddress);
                viewHolder.ivLocationIndicator.setImageResource(R.mipmap.work_location);
            } else if (searchPlaceList.get(position).getType().equalsIgnoreCase("4")) {
                viewHolder.locName.setText(name);
                viewHolder.locAddress.setText(shortAddress);
                viewHolder.ivLocationIndicator.setImageResource(R.mipmap.place_location);
            } else {
                viewHolder.ivLocationIndicator.setImageResource(R.mipmap.place_location);
            }
            // Hides the divider only under the last row; every other row shows it, whatever an
            // earlier bind set.
            if (viewHolder.viewBottomLine.getVisibility() == View.VISIBLE) {
                // For example, with 5 places only position 4 hides its divider.
                if (position == searchPlaceList.size() - 1) {
                    viewHolder.viewBottomLine.setVisibility(View.GONE);
                } else {
                    viewHolder.viewBottomLine.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.viewBottomLine.setVisibility(position == searchPlaceList.size() - 1 ? View.GONE : View.VISIBLE);
            }
        } catch (Exception ex) {
            // Any failure while binding is logged and the row is still returned, holding whatever
            // was set before the failure.
            ExceptionHandler.printStackTrace(ex);
        }

        return convertView;

    }

    /**
     * Caches the row's child views so getView can skip findViewById on reused rows.
     */
    public static class ViewHolderItem {
        TextView locAddress, locName;
        ImageView ivLocationIndicator;
        View viewBottomLine;
    }
}
