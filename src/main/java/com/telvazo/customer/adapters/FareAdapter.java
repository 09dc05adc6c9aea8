/*
 * Shows fare groups in an ExpandableListView, each with a list of child rows held as string maps.
 * Group rows show title, time, optional amount and description, plus an up or down arrow that
 * follows the expanded state. Child rows show a name, an optional amount and two connector lines
 * that are trimmed at the ends of each group. Both row kinds store their holder in the view tag so
 * recycled views skip findViewById.
 */
package com.telvazo.customer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.FareBean;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.util.ArrayList;
import java.util.HashMap;

public class FareAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<FareBean> listParent;
    /**
     * Overwritten on every getGroupView or getChildView call, so each field only holds the holder
     * of the row bound most recently.
     */
    GroupViewHolder groupViewHolder;
    ChildViewHolder childViewHolder;

    public FareAdapter(Context context, ArrayList<FareBean> listDataHeader) {
        this.context = context;
        this.listParent = listDataHeader;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Children come from the group's own child list, so child counts differ per group.
        return listParent.get(groupPosition).getChildList().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are plain positions, which is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        // Each child entry must be a HashMap of strings keyed by "name" and "amount". Any other
        // element type fails this cast.
        HashMap<String, String> child = (HashMap<String, String>) getChild(groupPosition, childPosition);
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_fares_child_new, viewGroup, false);
            childViewHolder = new ChildViewHolder(view);
            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }
        // The "" + concatenation turns a missing name into the text "null" rather than passing
        // null to setText.
        childViewHolder.tv_title.setText("" + child.get("name"));
        if (!Validation.isStringNullOrBlank(child.get("amount"))) {
            childViewHolder.tv_amount.setVisibility(View.VISIBLE);
            // A trailing space follows the amount. For example, amount "2.50" is shown as gbp_text
            // + " 2.50 ".
            childViewHolder.tv_amount.setText(ResourceUtils.getString(R.string.gbp_text) + " " + child.get("amount") + " ");
        } else {
            childViewHolder.tv_amount.setVisibility(View.GONE);
        }
        // viewline1 is hidden on the first child and viewline2 on the last. For a group with one
        // child, position 0 hits the first branch, so its bottom line stays visible even though it
        // is also the last child.
        if (childPosition == 0) {
            childViewHolder.viewline1.setVisibility(View.INVISIBLE);
            childViewHolder.viewline2.setVisibility(View.VISIBLE);
        } else if (childPosition == listParent.get(groupPosition).getChildList().size() - 1) {
            childViewHolder.viewline1.setVisibility(View.VISIBLE);
            childViewHolder.viewline2.setVisibility(View.INVISIBLE);
        } else {
            childViewHolder.viewline1.setVisibility(View.VISIBLE);
            childViewHolder.viewline2.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listParent.get(groupPosition).getChildList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listParent.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listParent.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_fares_group, viewGroup, false);
            groupViewHolder = new GroupViewHolder(view);
            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }
        // The icon is set on every bind because a recycled view may come from a group in the other
        // state.
        if (isExpanded) {
            groupViewHolder.lblListHeaderImage.setImageResource(R.mipmap.dropup);
        } else {
            groupViewHolder.lblListHeaderImage.setImageResource(R.mipmap.dropdown);
        }
        groupViewHolder.tvTime.setText(listParent.get(groupPosition).getTime());
        groupViewHolder.tvTitle.setText(listParent.get(groupPosition).getName());
        if (!Validation.isStringNullOrBlank(listParent.get(groupPosition).getAmount())) {
            groupViewHolder.tvAmount.setVisibility(View.VISIBLE);
            groupViewHolder.tvAmount.setText(ResourceUtils.getString(R.string.gbp_text) + " " + listParent.get(groupPosition).getAmount());
        } else {
            groupViewHolder.tvAmount.setVisibility(View.GONE);
        }

        // The arrow is shown only when a description exists, so groups without one show no expand
        // indicator even though the icon was set above.
        if (!Validation.isStringNullOrBlank(listParent.get(groupPosition).getDescription())) {
            groupViewHolder.lblListHeaderImage.setVisibility(View.VISIBLE);
            groupViewHolder.tvDescription.setVisibility(View.VISIBLE);
            groupViewHolder.tvDescription.setText(listParent.get(groupPosition).getDescription());
        } else {
            groupViewHolder.lblListHeaderImage.setVisibility(View.GONE);
            groupViewHolder.tvDescription.setVisibility(View.GONE);

        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    public class GroupViewHolder {
        TextView tvTitle, tvAmount, tvDescription, tvTime;
        ImageView lblListHeaderImage;

        public GroupViewHolder(View itemView) {
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvDescription = itemView.findViewById(R.id.tv_description);
            tvTime = itemView.findViewById(R.id.tv_time);
            lblListHeaderImage = itemView.findViewById(R.id.lblListHeaderImage);
        }
    }

    public class ChildViewHolder {
        TextView tv_title, tv_amount;
        View viewline1, viewline2;

        public ChildViewHolder(View itemView) {
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            viewline1 = itemView.findViewById(R.id.viewline1);
            viewline2 = itemView.findViewById(R.id.viewline2);
        }
    }

    public interface ResetAllListener {
        void onResetAll();
    }
}
