/*
 * Shows SMS conversations in a RecyclerView as rows with sender, last-message snippet, avatar and
 * relative time, and keeps the order current as messages arrive. The adapter holds the list its
 * caller passes in and changes it in place through newMessage and deleteConversation, while
 * updateConversations swaps in a different list. Contact details are looked up the first time a
 * row is bound, and a flag on the conversation stops later binds from fetching them again. Taps
 * and long presses go from each ViewHolder to the optional OnItemTouchListener, along with the
 * row's adapter position.
 */
package vn.talrolor.locker.smscall.smspublic;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.ConversationDetail;
import vn.talrolor.locker.smscall.database.ConversationHelper;
import vn.talrolor.locker.smscall.database.SMSHelper;
import vn.talrolor.locker.smscall.database.SmsDetail;
import vn.talrolor.locker.view.CircleImageView;

public class ListConversationXAdapter extends RecyclerView.Adapter<ListConversationXAdapter.ViewHolder> {
    Activity activity;
    /**
     * Only the reference is kept, so newMessage and deleteConversation change the caller's own
     * list.
     */
    ArrayList<ConversationDetail> listConversation;
    OnItemTouchListener listener;

    public ListConversationXAdapter(Activity mActivity, ArrayList<ConversationDetail> mListConversation,
                                    @Nullable OnItemTouchListener mListener) {
        this.activity = mActivity;
        this.listConversation = mListConversation;
        this.listener = mListener;
    }

    /**
     * Reloads the incoming SMS's thread through the content resolver and puts it at index 0, so
     * the most recent conversation is listed first. If the thread is already listed, its old entry
     * is removed first so it appears once. For example, with threads [7, 3, 9] and a message for
     * 9, the list becomes [9, 7, 3], where 9 is the freshly loaded object.
     */
    public void newMessage(SmsDetail sms) {
        ConversationDetail newConversation = ConversationHelper.getPublicConversationById(activity.getContentResolver(), sms.thread_id);
        Log.v("XMOB", "New Message update List :" + newConversation.id + " : " + newConversation.snippet);
        int index = -1;
        for (int i = 0; i < listConversation.size(); i++) {
            if (newConversation.id == listConversation.get(i).getThreadId()) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            listConversation.remove(index);
            listConversation.add(0, newConversation);
        } else {
            listConversation.add(0, newConversation);
        }
        // A full refresh is used because both a removal and an insertion at the top may have
        // shifted every row.
        notifyDataSetChanged();
    }

    public void updateConversations(ArrayList<ConversationDetail> mListConversation) {
        this.listConversation = mListConversation;
        notifyDataSetChanged();
    }

    /**
     * Removes the row and animates only that removal; position must be a valid list index, or
     * ArrayList throws.
     */
    public void deleteConversation(int position) {
        listConversation.remove(position);
        notifyItemRemoved(position);
    }

    public ConversationDetail getItem(int position) {
        return listConversation.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.item_sms_conversation, parent, false);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConversationDetail conversation = getItem(position);
        // The contact lookup runs once per conversation object; after it, the flag lets rebinds
        // skip the fetch.
        if (conversation.isFetchContactDetail) {
            // A null or empty name falls back to the sender address.
            holder.sender.setText(conversation.senderName != null && !conversation.senderName.equals("")
                    ? conversation.senderName : conversation.senderAddress);
        } else {
            conversation.fetchLiteDataFromId(activity);
            conversation.isFetchContactDetail = true;
            if (conversation.senderName != null && !conversation.senderName.equals("")) {
                holder.sender.setText(conversation.senderName);
            } else {
                holder.sender.setText(conversation.senderAddress);
            }
        }
        holder.lastmessage.setText(conversation.getSnippet());

        // Without a thumbnail URI the default account icon is set, so a recycled holder does not
        // keep the previous row's picture.
        if (conversation.photo_thumbnail_uri != null) {
            holder.avatar.setImageURI(Uri.parse(conversation.photo_thumbnail_uri));
        } else {
            holder.avatar.setImageResource(R.drawable.ic_account_circle_black_48dp);
        }
        // Unread conversations get a bold black snippet; any other read value resets to normal
        // weight and the secondary color, which a recycled holder needs.
        if (conversation.read == SMSHelper.MESSAGE_IS_NOT_READ) {
            holder.lastmessage.setTypeface(null, Typeface.BOLD);
            holder.lastmessage.setTextColor(Color.BLACK);
        } else {
            holder.lastmessage.setTypeface(null, Typeface.NORMAL);
            holder.lastmessage.setTextColor(ContextCompat.getColor(activity, R.color.textSecondaryDark));
        }
        // Gives the time relative to now; the true flag asks for a preposition when the result is
        // a date or time rather than a span.
        CharSequence timeConvert = DateUtils.getRelativeTimeSpanString(activity, conversation.date, true);
        holder.lasttime.setText(timeConvert);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return listConversation.size();
    }

    public interface OnItemTouchListener {
        void onItemClick(View view, int position);

        void onItemLongPress(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        public TextView sender;
        public TextView lastmessage;
        public TextView lasttime;
        public CircleImageView avatar;
        public OnItemTouchListener listener;

        /**
         * Finds the row's views once and registers itself for both clicks and long clicks on the
         * whole row.
         */
        public ViewHolder(View itemView, @Nullable OnItemTouchListener mListener) {
            super(itemView);
            listener = mListener;
            sender = (TextView) itemView.findViewById(R.id.item_title);
            lastmessage = (TextView) itemView.findViewById(R.id.item_last_message);
            lasttime = (TextView) itemView.findViewById(R.id.item_sms_last_time);
            avatar = (CircleImageView) itemView.findViewById(R.id.item_avatar);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed; the value is passed on unchanged.
            if (listener != null) listener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) listener.onItemLongPress(v, getAdapterPosition());
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }
}
