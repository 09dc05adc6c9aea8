/*
 * Shows chat messages in a RecyclerView and puts each one in a right-hand or left-hand bubble.
 * getItemViewType returns a layout resource ID, and onCreateViewHolder inflates that ID directly,
 * so the view type and the layout are the same value. Messages only accumulate, through addAll or
 * addMsg, and each call rebinds every row.
 */
package com.telvazo.customer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.ChatBean;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    private List<ChatBean> mChatList = new ArrayList<>();
    /**
     * Compared with each message's sender to decide which side its bubble goes on.
     */
    private String iam;

    public ChatAdapter(String iam) {
        this.iam = iam;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is the layout ID chosen by getItemViewType, so no switch is needed here.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int i) {
        ChatBean chatBean = mChatList.get(i);
        holder.mTextView_msg.setText(chatBean.getData().getMessage());
        holder.mTextView_time.setText(chatBean.getData().getDate());
    }

    @Override
    public int getItemCount() {
        return mChatList.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatBean chatBean = mChatList.get(position);
        // A message goes right only when its sender equals iam and either fromType is "customer"
        // or toType is "driver". For example, a message from iam with fromType "driver" and toType
        // "customer" matches neither check and falls through to the left layout.
        if (chatBean.getData().getFrom().equals(iam)) {
            if ("customer".equals(chatBean.getData().getFromType()))
                return R.layout.chat_adapter_right;
            if ("driver".equals(chatBean.getData().getToType()))
                return R.layout.chat_adapter_right;
        }
        return R.layout.chat_adapter_left;
    }

    /**
     * Returns the live backing list, so changes made through it reach the adapter without any
     * notify call.
     */
    public List<ChatBean> getChatList() {
        return mChatList;
    }

    /**
     * Appends to the existing messages rather than replacing them, then rebinds every row.
     */
    public void addAll(List<ChatBean> mChatList) {
        this.mChatList.addAll(mChatList);
        notifyDataSetChanged();
    }

    public void addMsg(ChatBean mChatBean) {
        this.mChatList.add(mChatBean);
        notifyDataSetChanged();
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView_msg, mTextView_time;

        public ChatViewHolder(View itemView) {
            super(itemView);
            mTextView_msg = itemView.findViewById(R.id.msg_tv);
            mTextView_time = itemView.findViewById(R.id.time_tv);
        }
    }
}
