/*
 * Feeds a RecyclerView with one row per SMS conversation, showing the sender name, snippet, avatar
 * and last message time. The row style depends on whether the last message is a draft or unread.
 * newMessage files an incoming SmsDetail under its thread or starts a new conversation, and puts
 * that thread first. The list object passed in is edited in place by newMessage and
 * deleteConversation. Taps and long presses on a row reach an optional listener with the adapter
 * position.
 */
package vn.talrolor.locker.smscall.smspublic;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.ConversationDetail;
import vn.talrolor.locker.smscall.database.SMSHelper;
import vn.talrolor.locker.smscall.database.SmsDetail;
import vn.talrolor.locker.utils.DateUtils;
import vn.talrolor.locker.view.CircleImageView;

public class ListConversationAdapter extends RecyclerView.Adapter<ListConversationAdapter.ViewHolder> {
    Activity activity;
    /**
     * This is the caller's list, held by reference; updateConversations swaps it for another.
     */
    ArrayList<ConversationDetail> listConversation;
    OnItemTouchListener listener;

    public ListConversationAdapter(Activity mActivity, ArrayList<ConversationDetail> mListConversation, @Nullable OnItemTouchListener mListener) {
        super();
        this.activity = mActivity;
        this.listConversation = mListConversation;
        this.listener = mListener;
    }

    public void newMessage(SmsDetail sms) {
        int index = -1;
        for (int i = 0; i < listConversation.size(); i++) {
            // Threads are matched by thread id with a linear scan, and the first match wins.
            if (sms.thread_id == listConversation.get(i).getThreadId()) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            ConversationDetail conversation = listConversation.get(index);
            conversation.details.add(sms);
            // Moves the thread to the top; the ones above it each shift down by one.
            listConversation.add(0, listConversation.remove(index));
        } else {
            // When no thread matches, a conversation is built from the message address and its
            // sender name is looked up through the content resolver before insertion at the top.
            ConversationDetail conversation = new ConversationDetail(sms.address, false);
            conversation.fetchPublicSenderName(activity.getContentResolver());
            conversation.details.add(sms);
            listConversation.add(0, conversation);
        }
        // Moving or inserting a row at the top shifts every row above the old spot, so all rows
        // are redrawn.
        notifyDataSetChanged();
    }

    public void updateConversations(ArrayList<ConversationDetail> mListConversation) {
        this.listConversation = mListConversation;
        notifyDataSetChanged();
    }

    /**
     * Removes the row from the adapter's list only; no stored message is touched here.
     */
    public void deleteConversation(int position) {
        listConversation.remove(position);
        notifyItemRemoved(position);
    }

    public ConversationDetail getItem(int position) {
        return listConversation.get(position);
    }

    @NonNull
    @Override
    public ListConversationAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.item_sms_conversation, parent, false);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ListConversationAdapter.ViewHolder holder, int position) {
        ConversationDetail conversation = getItem(position);

        // The sender name is resolved through the content resolver on every bind.
        holder.sender.setText(conversation.getSenderName(activity.getContentResolver()));
        holder.lastmessage.setText(conversation.getSnippet());
        // Both branches set the image so a recycled row never keeps another conversation's avatar.
        if (conversation.photo_thumbnail_uri != null)
            holder.avatar.setImageURI(Uri.parse(conversation.photo_thumbnail_uri));
        else
            holder.avatar.setImageResource(R.drawable.ic_account_circle_black_48dp);

        // A draft is shown italic in the secondary colour.
        if (conversation.getLastMessage().type == Telephony.Sms.MESSAGE_TYPE_DRAFT) {
            holder.lastmessage.setTypeface(null, Typeface.ITALIC);
            holder.lastmessage.setTextColor(ContextCompat.getColor(activity, R.color.textSecondaryDark));
        }
        else
            if (conversation.getLastMessage().read == SMSHelper.MESSAGE_IS_NOT_READ) {
                holder.lastmessage.setTypeface(null, Typeface.BOLD);
                holder.lastmessage.setTextColor(Color.BLACK);
            }
            else {
                holder.lastmessage.setTypeface(null, Typeface.NORMAL);
                holder.lastmessage.setTextColor(ContextCompat.getColor(activity, R.color.textSecondaryDark));
            }

        holder.lasttime.setText(DateUtils.convertTime(conversation.getLastDate()));
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return listConversation.size();
    }

    public interface OnItemTouchListener {
        void onItemClick(View v, int pos);

        void onItemLongPress(View v, int pos);
    }

    /**
     * The whole row is clickable; a long press is consumed even when no listener is set.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView sender;
        public TextView lastmessage;
        public TextView lasttime;
        public CircleImageView avatar;
        public OnItemTouchListener listener;

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null)
                listener.onItemLongPress(v, getAdapterPosition());
            return true;
        }

        public ViewHolder(View itemView, @Nullable OnItemTouchListener mListener) {
            super(itemView);
            listener = mListener;
            sender = itemView.findViewById(R.id.item_title);
            lastmessage = itemView.findViewById(R.id.item_last_message);
            lasttime = itemView.findViewById(R.id.item_sms_last_time);
            avatar = itemView.findViewById(R.id.item_avatar);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
    }
}
