/*
 * Binds private call-log entries to rows showing the contact's display name, a type icon and
 * label, an avatar and the call time. Contact records are looked up once per number through
 * ContactHelper and kept in a map until the data set is replaced. Row and option-button clicks go
 * to an optional listener with the row's adapter position, which the caller uses with getItem and
 * removeItem.
 */
package vn.talrolor.locker.smscall.calllog;

import android.net.Uri;
import android.provider.CallLog.Calls;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.SecuritySmsCallActivity;
import vn.talrolor.locker.smscall.database.CallLogDetail;
import vn.talrolor.locker.smscall.database.ContactDetail;
import vn.talrolor.locker.smscall.database.ContactHelper;
import vn.talrolor.locker.utils.DateUtils;
import vn.talrolor.locker.view.CircleImageView;

public class ListCallLogAdapter extends RecyclerView.Adapter<ListCallLogAdapter.ViewHolder> {
    SecuritySmsCallActivity activity;

    /**
     * Position is an index into the current list, as reported by the holder's getAdapterPosition.
     */
    public CallLogDetail getItem(int position) {
        return listCallLog.get(position);
    }

    /**
     * Mutates the list passed in by the caller, since no copy is made; notifyItemRemoved shifts
     * later rows up by one, so positions captured before the removal no longer match them.
     */
    public void removeItem(int position) {
        listCallLog.remove(position);
        notifyItemRemoved(position);
    }

    // Listener
    public interface OnClickListener {
        void onTextClick(View v, int position);

        void onPickerOptionClick(View v, int position);
    }

    /**
     * May be null; the holders then ignore clicks.
     */
    OnClickListener listener;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ListCallLogAdapter(SecuritySmsCallActivity mActivity, ArrayList<CallLogDetail> mListCallLog, @Nullable OnClickListener onClickListener) {
        listCallLog = mListCallLog;
        listContact = new HashMap<>();
        activity = mActivity;
        listener = onClickListener;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView number;
        public ImageView typeicon;
        public TextView typetext;
        public TextView time;
        public ImageView option;
        public CircleImageView avatar;
        /**
         * Copied from the adapter when the holder is created, so replacing the adapter's listener
         * later does not affect existing holders.
         */
        public OnClickListener listener;

        public ViewHolder(View itemView, @Nullable OnClickListener mOnClickListener) {
            super(itemView);
            number = (TextView) itemView.findViewById(R.id.calllog_number);
            typeicon = (ImageView) itemView.findViewById(R.id.calllog_type);
            typetext = (TextView) itemView.findViewById(R.id.calllog_status);
            time = (TextView) itemView.findViewById(R.id.calllog_time);
            option = (ImageView) itemView.findViewById(R.id.calllog_more_option);
            avatar = (CircleImageView) itemView.findViewById(R.id.item_avatar);
            // Both the whole row and the option icon route to onClick below.
            itemView.setOnClickListener(this);
            option.setOnClickListener(this);
            listener = mOnClickListener;
        }

        @Override
        public void onClick(View v) {
            Log.v("XMOB", "Click Id : " + v.getId());
            if (listener != null) {
                // Routing is by view id: a view with the conversation_more_option id goes to
                // onPickerOptionClick, and every other click, including the row itself, goes to
                // onTextClick.
                if (v.getId() == R.id.conversation_more_option) {
                    listener.onPickerOptionClick(v, getAdapterPosition());
                } else {
                    listener.onTextClick(v, getAdapterPosition());
                }
            }
        }
    }

    ArrayList<CallLogDetail> listCallLog;
    /**
     * Cache from phone number to private contact, filled lazily in onBindViewHolder; repeated
     * calls from one number hit the helper once.
     */
    HashMap<String, ContactDetail> listContact;

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = activity.getLayoutInflater()
                .inflate(R.layout.item_calllog, parent, false);

        // The adapter's listener at creation time is passed so the holder can forward clicks.
        ViewHolder vh = new ViewHolder(view, listener);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CallLogDetail calllog = listCallLog.get(position);
        ContactDetail contact;
        // The same number bound again, for example after scrolling back, reuses the cached contact
        // instead of querying the helper.
        if (listContact.containsKey(calllog.number)) {
            contact = listContact.get(calllog.number);
        } else {
            contact = ContactHelper.getPrivateContactFromAddress(calllog.number);
            listContact.put(calllog.number, contact);
        }
        holder.number.setText(contact.display_name);
        // Types are the platform CallLog.Calls values; blocked rows are the ones the receiver
        // relabelled as BLOCKED_TYPE.
        switch (calllog.type) {
            case Calls.INCOMING_TYPE:
                holder.typeicon.setImageResource(R.drawable.item_calllog_incomming);
                holder.typetext.setText(R.string.calllog_incoming_call);
                break;
            case Calls.OUTGOING_TYPE:
                holder.typeicon.setImageResource(R.drawable.item_calllog_outgoing);
                holder.typetext.setText(R.string.calllog_outgoing_call);
                break;
            case Calls.MISSED_TYPE:
                holder.typeicon.setImageResource(R.drawable.item_calllog_missed);
                holder.typetext.setText(R.string.calllog_missed_call);
                break;
            case Calls.VOICEMAIL_TYPE:
                holder.typeicon.setImageDrawable(null);
                holder.typetext.setText(R.string.calllog_voice_call);
                break;
            case Calls.REJECTED_TYPE:
                holder.typeicon.setImageResource(R.drawable.item_calllog_reject);
                holder.typetext.setText(R.string.calllog_reject_call);
                break;
            case Calls.BLOCKED_TYPE:
                holder.typeicon.setImageResource(R.drawable.ic_contact_blocking);
                holder.typetext.setText(R.string.calllog_refused_call);
                break;
            default:
                holder.typeicon.setImageDrawable(null);
                holder.typetext.setText(R.string.calllog_unknown_call);
                break;
        }
        // A contact without a thumbnail URI gets the default account icon, so a recycled row never
        // keeps another caller's photo.
        if (contact != null && contact.photo_thumbnail_uri != null) {
            holder.avatar.setImageURI(Uri.parse(contact.photo_thumbnail_uri));
        } else {
            holder.avatar.setImageResource(R.drawable.ic_account_circle_black_48dp);
        }
        holder.time.setText(DateUtils.convertTime(calllog.date));
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they change whenever items are removed.
        return position;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return listCallLog.size();
    }

    /**
     * Replaces the list reference and drops the contact cache, so renamed or changed contacts are
     * looked up again on the next bind.
     */
    public void updateData(ArrayList<CallLogDetail> listPrivateCallLog) {
        listCallLog = listPrivateCallLog;
        listContact.clear();
        notifyDataSetChanged();
    }
}
