/*
 * Turns a list of CallLogDetail entries into rows for PrivateContactDetailActivity, each showing a
 * time, a type icon and a text built from the call type. Rows are inflated with the activity's
 * layout inflater and strings are resolved through it, so the adapter holds the activity itself.
 * There is no click handling, and the list is only read, never changed here.
 */
package vn.talrolor.locker.smscall.contact;

import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.CallLogDetail;
import vn.talrolor.locker.utils.DateUtils;

public class PrivateContactDetailAdapter extends RecyclerView.Adapter<PrivateContactDetailAdapter.ViewHolder> {
    PrivateContactDetailActivity activity;
    ArrayList<CallLogDetail> listDetail;

    public PrivateContactDetailAdapter(PrivateContactDetailActivity mActivity, ArrayList<CallLogDetail> mListDetail) {
        activity = mActivity;
        listDetail = mListDetail;
    }

    @Override
    public PrivateContactDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = activity.getLayoutInflater().inflate(R.layout.item_contact_detail_private, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final PrivateContactDetailAdapter.ViewHolder holder, int position) {
        CallLogDetail detail = listDetail.get(position);
        // The date text comes from DateUtils.convertTimeWithCheckSameCurrentTime, which decides
        // the format.
        holder.time.setText(DateUtils.convertTimeWithCheckSameCurrentTime(detail.date));
        String resultDetail;
        // Only incoming and outgoing calls append " : " and the converted duration. For example,
        // an incoming call with duration 65 shows the incoming label, " : ", and then
        // DateUtils.convertDuration(65). Missed, rejected and blocked calls show only their label.
        switch (detail.type) {
            case CallLog.Calls.INCOMING_TYPE:
                holder.type.setImageResource(R.drawable.item_calllog_incomming);
                resultDetail = activity.getString(R.string.calllog_incoming_call);
                resultDetail += " : " + DateUtils.convertDuration(detail.duration);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                holder.type.setImageResource(R.drawable.item_calllog_outgoing);
                resultDetail = activity.getString(R.string.calllog_outgoing_call);
                resultDetail += " : " + DateUtils.convertDuration(detail.duration);
                break;
            case CallLog.Calls.MISSED_TYPE:
                holder.type.setImageResource(R.drawable.item_calllog_missed);
                resultDetail = activity.getString(R.string.calllog_missed_call);
                break;
            // The voicemail branch clears the icon a recycled row may still show.
            case CallLog.Calls.VOICEMAIL_TYPE:
                holder.type.setImageDrawable(null);
                resultDetail = activity.getString(R.string.calllog_voice_call);
                break;
            case CallLog.Calls.REJECTED_TYPE:
                holder.type.setImageResource(R.drawable.item_calllog_reject);
                resultDetail = activity.getString(R.string.calllog_reject_call);
                break;
            case CallLog.Calls.BLOCKED_TYPE:
                holder.type.setImageResource(R.drawable.ic_contact_blocking);
                resultDetail = activity.getString(R.string.calllog_refused_call);
                break;
            // Any type value not matched above gets the unknown-call label and no icon.
            default:
                holder.type.setImageDrawable(null);
                resultDetail = activity.getString(R.string.calllog_unknown_call);
        }
        holder.detail.setText(resultDetail);

    }

    @Override
    public int getItemCount() {
        return listDetail.size();
    }

    /**
     * Looks up the three row views once for each inflated row so binding does not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView type;
        public TextView detail;
        public TextView time;

        public ViewHolder(View v) {
            super(v);
            type = (ImageView) v.findViewById(R.id.contact_detail_type);
            detail = (TextView) v.findViewById(R.id.contact_detail_detail);
            time = (TextView) v.findViewById(R.id.contact_detail_time);
        }
    }
}
