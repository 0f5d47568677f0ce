/*
 * Searches conversations in two passes and lists what they find. One pass runs over the in-memory
 * conversations by sender name or number, and the other runs message text through the platform's
 * combined SMS/MMS search provider. Name matches come first, followed by one entry per row the
 * provider returns, so a thread can appear more than once. The constructor starts a background
 * task that fetches contact details for conversations not yet fetched, so name matching has names
 * to compare. performFiltering runs both passes off the UI thread, and publishResults swaps the
 * shown list and refreshes.
 */
package vn.talrolor.locker.smscall.smspublic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.ConversationDetail;
import vn.talrolor.locker.smscall.database.SmsDetail;
import vn.talrolor.locker.utils.StringUtils;

public class ListSearchConversationXAdapter extends BaseAdapter implements Filterable {
    LayoutInflater inflater;
    Context context;
    List<ConversationDetail> listFilterConversation;
    List<ConversationDetail> listConversations;
    private Filter mFilter = new Filter() {
        // A match on either field adds a new result object holding the id, the snippet and a
        // highlighted name, leaving the listed conversation itself untouched.
        private List<ConversationDetail> searchContact(CharSequence constraint) {
            ArrayList<ConversationDetail> listResult = new ArrayList<>();
            String searchTextLowcase = constraint.toString().toLowerCase();
            try {
                for (ConversationDetail conversation : listConversations) {
                    // The name is lower-cased so matching ignores case; the address is compared as
                    // stored.
                    String senderName = conversation.getSenderName(context.getContentResolver()).toString().toLowerCase();
                    String senderNumber = conversation.getSenderAddress().toString();
                    if (senderName.contains(searchTextLowcase) || senderNumber.contains(searchTextLowcase)) {
                        ConversationDetail result = new ConversationDetail();
                        result.id = conversation.id;
                        result.snippet = conversation.snippet;
                        // Any exception ends the scan and returns the matches found so far.
                        result.setSenderName(StringUtils.highlight(context, constraint.toString(), conversation.getSenderName(context.getContentResolver()).toString()));
                        listResult.add(result);
                    }
                }
            } catch (Exception e) {

            }
            return listResult;
        }

        private List<ConversationDetail> searchSms(CharSequence constraint) {
            Cursor searchCursor = null;
            String searchText = constraint.toString().toLowerCase();
            int COLUMN_THREAD_ID, COLUMN_ADDRESS, COLUMN_BODY;
            ArrayList<ConversationDetail> listResult = new ArrayList<>();
            Uri.Builder b;
            // From API 19 the search URI is a platform constant; older versions build the same
            // content path by hand.
            if (Build.VERSION.SDK_INT >= 19) {
                b = Telephony.MmsSms.SEARCH_URI.buildUpon();
            } else {
                b = Uri.parse("content://mms-sms/search").buildUpon();
            }
            // The lower-cased query is sent as the provider's pattern parameter, and which
            // messages match is decided by the provider.
            b.appendQueryParameter("pattern", searchText);
            Uri searchUri = b.build();
            String[] ss = {Telephony.Sms.THREAD_ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY};
            try {
                // A null projection returns all columns; the three needed ones are then found by
                // name.
                searchCursor = context.getContentResolver().query(searchUri, null, null, null, null);
                // moveToFirst returns false on an empty result, which skips the loop and returns
                // an empty list.
                if (searchCursor != null && searchCursor.moveToFirst()) {
                    // Column indexes are looked up once per cursor, not once per row.
                    COLUMN_THREAD_ID = searchCursor.getColumnIndex(Telephony.Sms.THREAD_ID);
                    COLUMN_ADDRESS = searchCursor.getColumnIndex(Telephony.Sms.ADDRESS);
                    COLUMN_BODY = searchCursor.getColumnIndex(Telephony.Sms.BODY);
                    do {
                        SmsDetail sms = new SmsDetail();
                        sms.thread_id = searchCursor.getInt(COLUMN_THREAD_ID);
                        sms.address = searchCursor.getString(COLUMN_ADDRESS);
                        sms.body = searchCursor.getString(COLUMN_BODY);
                        ConversationDetail conversation = new ConversationDetail();
                        // The position of the query's first occurrence in the lower-cased body and
                        // the query length go to StringUtils to cut the shown text, which is then
                        // highlighted.
                        int index = sms.body.toLowerCase().indexOf(searchText);
                        String resultNotHighlighted = StringUtils.subStringContainSearch(sms.body, searchText.length(), index);
                        conversation.setSnippet(StringUtils.highlight(context, searchText, resultNotHighlighted));
                        conversation.id = sms.thread_id;
                        // The sender name is copied from the in-memory conversation with the same
                        // thread id; if none has that id, the name stays as the new object left
                        // it.
                        for (ConversationDetail item : listConversations) {
                            if (item.id == conversation.id) {
                                conversation.senderName = item.senderName;
                                break;
                            }
                        }
                        listResult.add(conversation);
                    } while (searchCursor.moveToNext());
                }
            } finally {
                // The cursor is closed even when reading a row throws, and the exception still
                // reaches the filter.
                if (searchCursor != null) searchCursor.close();
            }
            return listResult;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<ConversationDetail> listFilter;
            FilterResults results;
            listFilter = new ArrayList<>();
            // Empty and one-character queries publish an empty list.
            if (constraint != null && constraint.length() > 1) {
                listFilter.addAll(searchContact(constraint));
                listFilter.addAll(searchSms(constraint));
                results = new FilterResults();
                results.count = listFilter.size();
                results.values = listFilter;
            } else {
                results = new FilterResults();
                results.count = 0;
                results.values = listFilter;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always stores an ArrayList in values.
            listFilterConversation = (ArrayList<ConversationDetail>) results.values;
            notifyDataSetChanged();
        }
    };

    public ListSearchConversationXAdapter(Context mActivity, List<ConversationDetail> listConversations) {
        this.context = mActivity;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listFilterConversation = new ArrayList<>();
        this.listConversations = listConversations;

        // Load contact details in the background so searches can match sender names
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Conversations already flagged are skipped; a search that runs before this loop
                // finishes may find names not yet fetched.
                for (ConversationDetail conversation : listConversations) {
                    if (!conversation.isFetchContactDetail) {
                        conversation.fetchLiteDataFromId(context);
                        conversation.isFetchContactDetail = true;
                    }
                }
                return null;
            }
        }.execute();
    }

    @Override
    public int getCount() {
        // A null result list counts as zero rows.
        return listFilterConversation == null ? 0 : listFilterConversation.size();
    }

    @Override
    public ConversationDetail getItem(int position) {
        return listFilterConversation.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sms_conversation_search, parent, false);
            holder = new ViewHolder();
            holder.sender = (TextView) convertView.findViewById(R.id.item_title);
            holder.searchtext = (TextView) convertView.findViewById(R.id.item_last_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConversationDetail item = getItem(position);
        // Fields are read directly, so each row shows whatever its search pass stored, highlighted
        // or plain.
        holder.sender.setText(item.senderName);
        holder.searchtext.setText(item.snippet);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    class ViewHolder {
        public TextView sender;
        public TextView searchtext;
    }
}
