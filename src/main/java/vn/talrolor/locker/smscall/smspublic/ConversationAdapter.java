/*
 * Feeds a RecyclerView with one conversation's messages, grouped by calendar day and ordered
 * oldest day first. The raw message list is bucketed into a map keyed by LocalDate, then flattened
 * into listGroupedMessage. In the flattened list, each day begins with a synthetic header item of
 * type TYPE_MESSAGE_DATE. Every position, view type and bind reads that flattened list, and an
 * item's SmsDetail.type doubles as its view type. Each mutating method edits the raw list, the day
 * map and the flattened list together, so the three must stay consistent. Click and long-press
 * events from message rows go to an optional listener with the adapter position.
 */
package vn.talrolor.locker.smscall.smspublic;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.LocalDate;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.SMSHelper;
import vn.talrolor.locker.smscall.database.SmsDetail;
import vn.talrolor.locker.utils.DateUtils;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * -1 lies outside the Telephony.Sms message type values, so header items never collide with a
     * real message's view type.
     */
    private final static int TYPE_MESSAGE_DATE = -1;
    /**
     * listRawMessage is the caller's list object itself, so addMessage and deleteMessage change
     * the caller's list too; listGroupedMessage is the flattened list that holds header items.
     */
    ArrayList<SmsDetail> listRawMessage, listGroupedMessage;
    Context context;
    OnClickListener listener;
    /**
     * Day buckets; each list keeps messages in the order they were added.
     */
    Map<LocalDate, List<SmsDetail>> groupedMessage;

    public ConversationAdapter(Context mContext, ArrayList<SmsDetail> mListConversation, @Nullable OnClickListener mListener) {
        this.listRawMessage = mListConversation;
        this.context = mContext;
        this.listener = mListener;

        groupConversationByDate();
    }

    /**
     * Rebuilds the day map from scratch out of listRawMessage, then rebuilds the flattened list;
     * neither step notifies the RecyclerView.
     */
    private void groupConversationByDate() {
        groupedMessage = new HashMap<>();
        for (SmsDetail message : listRawMessage) {
            // The message date becomes a calendar day in the default time zone, so two messages on
            // the same local day share one bucket.
            LocalDate date = new LocalDate(message.date);
            List<SmsDetail> dateGroupedMessage = groupedMessage.get(date);
            if (dateGroupedMessage == null) {
                dateGroupedMessage = new ArrayList<>();
                groupedMessage.put(date, dateGroupedMessage);
            }
            dateGroupedMessage.add(message);
        }
        convertMapToList();
    }

    // Flattens the groups into one list, each day headed by a date item
    private void convertMapToList() {
        listGroupedMessage = new ArrayList<>();
        // The HashMap has no order, so the keys are copied into a TreeSet to emit days in
        // ascending order.
        SortedSet<LocalDate> keys = new TreeSet<>(groupedMessage.keySet());
        for (LocalDate date : keys) {
            // The header's body carries the day's LocalDate string, which onBindViewHolder shows
            // as is.
            SmsDetail dateMessage = new SmsDetail();
            dateMessage.type = TYPE_MESSAGE_DATE;
            dateMessage.body = date.toString();
            listGroupedMessage.add(dateMessage);
            // Messages keep their bucket order, which is the order of listRawMessage or of later
            // addMessage calls.
            listGroupedMessage.addAll(groupedMessage.get(date));
        }
    }

    /**
     * Replaces the source list and redraws everything, since every position may change.
     */
    public void updateData(ArrayList<SmsDetail> mListConversation) {
        this.listRawMessage = mListConversation;

        groupConversationByDate();
        notifyDataSetChanged();
    }

    /**
     * Searches the flattened list for the first item with the same _id and copies status, type,
     * seen and read onto it. If nothing matches, nothing happens.
     */
    public void updateItem(SmsDetail sms) {
        int position = -1;
        for (int i = 0; i < listGroupedMessage.size(); i++)
            if (listGroupedMessage.get(i)._id == sms._id) {
                Log.v("XMOB", "Catch update Item - position : " + i);
                position = i;
                break;
            }

        if (position >= 0) {
            SmsDetail needUpdateItem = getItem(position);
            needUpdateItem.status = sms.status;
            // Because type is also the view type, this can move a row to another layout. An OUTBOX
            // item that becomes SENT rebinds with its time in place of the sending text.
            needUpdateItem.type = sms.type;
            needUpdateItem.seen = sms.seen;
            needUpdateItem.read = sms.read;
            notifyItemChanged(position);
        }
    }

    /**
     * Appends to the raw list and to the end of the message's day bucket, then re-flattens. The
     * new message lands last within its day, whatever its time.
     */
    public void addMessage(SmsDetail message) {
        listRawMessage.add(message);

        LocalDate date = new LocalDate(message.date);
        List<SmsDetail> dateGroupedMessage = groupedMessage.get(date);
        if (dateGroupedMessage == null) {
            dateGroupedMessage = new ArrayList<>();
            groupedMessage.put(date, dateGroupedMessage);
        }
        dateGroupedMessage.add(message);
        // Inserting a new day header shifts later positions, so the whole list is re-flattened and
        // redrawn.
        convertMapToList();
        notifyDataSetChanged();
    }

    /**
     * Deletes the message from storage first, from the private store or through the content
     * resolver, then from all three in-memory collections.
     */
    public void deleteMessage(int position, boolean isPrivate) {
        if (isPrivate)
            SMSHelper.deletePrivateMessage(getItem(position));
        else
            SMSHelper.deletePublicMessage(context.getContentResolver(), getItem(position));

        // The item is removed by position from the flattened list, but by object from its day
        // bucket and the raw list.
        SmsDetail item = listGroupedMessage.remove(position);
        LocalDate date = new LocalDate(item.date);
        groupedMessage.get(date).remove(item);
        listRawMessage.remove(item);

        // If the day still has messages, only this row changes; otherwise its header would stand
        // alone.
        if (!groupedMessage.get(date).isEmpty())
            notifyItemRemoved(position);
        else {
            // The emptied day is dropped and everything is rebuilt from the raw list, which
            // removes the orphan header and shifts positions.
            groupedMessage.remove(date);
            groupConversationByDate();

            notifyDataSetChanged();
        }
    }

    public SmsDetail getItem(int position) {
        return listGroupedMessage.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        View v;
        // Only the header type and the six listed message types get a holder.
        switch (viewType) {
            case TYPE_MESSAGE_DATE:
                v = inflater.inflate(R.layout.item_conversation_message_date, parent, false);
                holder = new DateViewHolder(v);
                break;
            // Received messages use the sender layout; all outgoing types below share the "me"
            // layout.
            case Telephony.Sms.MESSAGE_TYPE_INBOX:
                v = inflater.inflate(R.layout.item_conversation_message_sender, parent, false);
                holder = new SenderViewHolder(v, listener);
                break;
            case Telephony.Sms.MESSAGE_TYPE_SENT:
                v = inflater.inflate(R.layout.item_conversation_message_me, parent, false);
                holder = new MeViewHolder(v, listener);
                break;
            case Telephony.Sms.MESSAGE_TYPE_DRAFT:
                v = inflater.inflate(R.layout.item_conversation_message_me, parent, false);
                holder = new MeViewHolder(v, listener);
                break;
            case Telephony.Sms.MESSAGE_TYPE_OUTBOX:
                v = inflater.inflate(R.layout.item_conversation_message_me, parent, false);
                holder = new MeViewHolder(v, listener);
                break;
            case Telephony.Sms.MESSAGE_TYPE_FAILED:
                v = inflater.inflate(R.layout.item_conversation_message_me, parent, false);
                holder = new MeViewHolder(v, listener);
                break;
            case Telephony.Sms.MESSAGE_TYPE_QUEUED:
                v = inflater.inflate(R.layout.item_conversation_message_me, parent, false);
                holder = new MeViewHolder(v, listener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SmsDetail item = getItem(position);
        // Time text is formatted for every item, headers included, though headers do not use it.
        String time = DateUtils.convertTimeShort(item.date);

        // Holders are recycled, so the send-fail icon is hidden or shown in every outgoing branch
        // to clear state left by an earlier bind.
        switch (getItemViewType(position)) {
            case TYPE_MESSAGE_DATE:
                ((DateViewHolder) holder).date.setText(item.body);
                break;
            case Telephony.Sms.MESSAGE_TYPE_INBOX:
                ((SenderViewHolder) holder).body.setText(item.body);
                ((SenderViewHolder) holder).time.setText(Html.fromHtml(time));
                // Unseen incoming messages are bold; the else resets recycled rows to normal.
                if (item.seen == SMSHelper.MESSAGE_IS_NOT_SEEN)
                    ((SenderViewHolder) holder).body.setTypeface(null, Typeface.BOLD);
                else
                    ((SenderViewHolder) holder).body.setTypeface(null, Typeface.NORMAL);
                break;
            case Telephony.Sms.MESSAGE_TYPE_SENT:
                ((MeViewHolder) holder).body.setText(item.body);
                ((MeViewHolder) holder).time.setText(Html.fromHtml(time));
                ((MeViewHolder) holder).sendfail.setVisibility(View.GONE);
                break;
            // Drafts are shown italic.
            case Telephony.Sms.MESSAGE_TYPE_DRAFT:
                ((MeViewHolder) holder).body.setText(item.body);
                ((MeViewHolder) holder).body.setTypeface(null, Typeface.ITALIC);
                ((MeViewHolder) holder).time.setText(Html.fromHtml(time));
                ((MeViewHolder) holder).sendfail.setVisibility(View.GONE);
                break;
            // Outgoing messages still in the outbox show a sending label instead of a time.
            case Telephony.Sms.MESSAGE_TYPE_OUTBOX:
                ((MeViewHolder) holder).body.setText(item.body);
                ((MeViewHolder) holder).time.setText(R.string.message_sms_sending);
                ((MeViewHolder) holder).sendfail.setVisibility(View.GONE);
                break;
            // Failed messages show a failure label and the send-fail icon, which routes clicks to
            // onItemClick.
            case Telephony.Sms.MESSAGE_TYPE_FAILED:
                ((MeViewHolder) holder).body.setText(item.body);
                ((MeViewHolder) holder).time.setText(R.string.sms_call_sms_send_fail);
                ((MeViewHolder) holder).sendfail.setVisibility(View.VISIBLE);
                break;
            case Telephony.Sms.MESSAGE_TYPE_QUEUED:
                ((MeViewHolder) holder).body.setText(item.body);
                ((MeViewHolder) holder).time.setText(Html.fromHtml(time));
                ((MeViewHolder) holder).sendfail.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return listGroupedMessage.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header items report -1 here, which onCreateViewHolder and onBindViewHolder turn into a
        // date row.
        return getItem(position).type;
    }

    public interface OnClickListener {
        void onItemClick(View v, int pos);
        void onItemLongPress(View v, int pos);
    }

    /**
     * Taps on the body or the fail icon become onItemClick, and long presses on the layout or body
     * become onItemLongPress. The position comes from getAdapterPosition and can be
     * RecyclerView.NO_POSITION while a layout is pending.
     */
    public class MeViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
        public TextView body, time;
        public View layout;
        public ImageView sendfail;
        public ConversationAdapter.OnClickListener listener;

        public MeViewHolder(View v, @Nullable OnClickListener mListener) {
            super(v);
            body = v.findViewById(R.id.sms_body);
            time = v.findViewById(R.id.sms_time);
            sendfail = v.findViewById(R.id.message_send_fail);

            body.setOnClickListener(this);
            v.findViewById(R.id.sms_layout).setOnLongClickListener(this);
            body.setOnLongClickListener(this);
            sendfail.setOnClickListener(this);

            listener = mListener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }

        /**
         * The long press is always consumed, even when no listener is set.
         */
        @Override
        public boolean onLongClick(View v) {
            if (listener != null)
                listener.onItemLongPress(v, getAdapterPosition());
            return true;
        }
    }

    /**
     * Same routing as MeViewHolder, without a fail icon.
     */
    public class SenderViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
        public TextView body, time;
        public OnClickListener listener;

        public SenderViewHolder(View v, @Nullable OnClickListener mListener) {
            super(v);
            body = v.findViewById(R.id.sms_body);
            time = v.findViewById(R.id.sms_time);
            listener = mListener;

            body.setOnClickListener(this);
            v.findViewById(R.id.sms_layout).setOnLongClickListener(this);
            body.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }

        /**
         * Unlike MeViewHolder, a long press is left unconsumed when no listener is set.
         */
        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongPress(v, getAdapterPosition());
                return true;
            }
            return false;
        }
    }

    /**
     * Shows the header's day text and takes no clicks.
     */
    public class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public DateViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.message_date);
        }
    }
}
