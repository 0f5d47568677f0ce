/*
 * Backs a searchable list of conversations for an AdapterView. A Filter builds highlighted copies
 * of the conversations whose sender name or message bodies contain the typed text, and the adapter
 * shows only those copies. The raw list is the source of the search, and the filtered list is what
 * getCount, getItem and getView read. The filtered list starts empty until a result is published.
 * Filtering runs on the Filter's worker thread, and publishResults swaps the filtered list on the
 * UI thread and redraws.
 */
package vn.talrolor.locker.smscall.smspublic;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.ConversationDetail;
import vn.talrolor.locker.smscall.database.SmsDetail;
import vn.talrolor.locker.utils.StringUtils;

public class ListSearchConversationAdapter extends BaseAdapter implements Filterable {
    AppCompatActivity activity;
    ArrayList<ConversationDetail> listRawConversation;
    ArrayList<ConversationDetail> listFilterConversation;
    private Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results;
            // Empty and one-character queries return no results rather than every conversation.
            if (constraint != null && constraint.length() > 1) {
                ArrayList<ConversationDetail> listFilter = new ArrayList<>();
                // Lower-cased once; names and bodies are lower-cased the same way below, so
                // matching ignores case.
                String searchText = constraint.toString().toLowerCase();
                // Walks a copy, as the UI thread may add to the raw list meanwhile, and highlights
                // fresh result objects, so the shared conversations keep their own name and snippet.
                for (ConversationDetail shared : new ArrayList<>(listRawConversation)) {
                    ConversationDetail conversation = new ConversationDetail();
                    conversation.id = shared.id;
                    conversation.isPrivate = shared.isPrivate;
                    conversation.details = shared.details;
                    conversation.senderAddress = shared.senderAddress;
                    conversation.setSenderName(shared.getSenderName(activity.getContentResolver()));
                    conversation.snippet = shared.getSnippet();
                    boolean isContain = false;
                    // Reads back the name just set on the copy and lower-cases it for the
                    // comparison.
                    String senderName = conversation.getSenderName(activity.getContentResolver()).toString().toLowerCase();
                    if (senderName.contains(searchText)) {
                        isContain = true;
                        // The name highlight is given the constraint as typed, while the snippet
                        // highlight below is given the lower-cased text.
                        conversation.setSenderName(StringUtils.highlight(activity, constraint.toString(),
                                conversation.getSenderName(activity.getContentResolver()).toString()));
                    }
                    // Only the first message whose body contains the text becomes the snippet; if
                    // none match, the copy keeps the conversation's own snippet.
                    for (SmsDetail sms : conversation.details) {
                        if (sms.body.toLowerCase().contains(searchText)) {
                            isContain = true;
                            // The match position and the query length are passed to StringUtils to
                            // cut out the part of the body shown around the match.
                            int index = sms.body.toLowerCase().indexOf(searchText);
                            String resultNotHighlighted = StringUtils.subStringContainSearch(sms.body, searchText.length(), index);
                            conversation.setSnippet(StringUtils.highlight(activity, searchText, resultNotHighlighted));
                            break;
                        }
                    }
                    // A conversation matching on both name and body is added once and carries both
                    // highlights.
                    if (isContain) listFilter.add(conversation);
                }
                results = new FilterResults();
                results.count = listFilter.size();
                results.values = listFilter;
            } else {
                results = new FilterResults();
                results.count = 0;
                results.values = new ArrayList<ConversationDetail>();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering stores an ArrayList<ConversationDetail> in
            // values on both branches.
            listFilterConversation = (ArrayList<ConversationDetail>) results.values;
            notifyDataSetChanged();
        }
    };

    public ListSearchConversationAdapter(AppCompatActivity mActivity, ArrayList<ConversationDetail> mListConversation) {
        this.activity = mActivity;
        this.listRawConversation = mListConversation;
        this.listFilterConversation = new ArrayList<>();
    }

    /**
     * If the thread is among the current results, the SMS is appended to its details and the
     * thread is moved to the top. Otherwise a new conversation for the sender address goes to the
     * head of the raw list only, so it can show up in the results only after the next filtering
     * pass.
     */
    public void newMessage(SmsDetail sms) {
        int index = -1;
        for (int i = 0; i < listFilterConversation.size(); i++) {
            if (sms.thread_id == listFilterConversation.get(i).getThreadId()) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            listFilterConversation.get(index).details.add(sms);
            // Moves the thread to the top; the ones above it each shift down by one.
            listFilterConversation.add(0, listFilterConversation.remove(index));
        } else {
            ConversationDetail conversation = new ConversationDetail(sms.address);
            conversation.details.add(sms);
            listRawConversation.add(0, conversation);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the search source; the results on screen stay as they are until the filter runs
     * again.
     */
    public void updateConversations(ArrayList<ConversationDetail> mListConversation) {
        this.listRawConversation = mListConversation;
        notifyDataSetChanged();
    }

    /**
     * Removes by raw-list index from the raw list only; the displayed results and the views are
     * left as they are.
     */
    public void deleteConversation(int position) {
        listRawConversation.remove(position);
    }

    @Override
    public int getCount() {
        return listFilterConversation.size();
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
        // Views are inflated and looked up only for a new row; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_sms_conversation_search, parent, false);
            holder = new ViewHolder();
            holder.sender = (TextView) convertView.findViewById(R.id.item_title);
            holder.searchtext = (TextView) convertView.findViewById(R.id.item_last_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConversationDetail conversation = getItem(position);
        holder.sender.setText(conversation.getSenderName());
        holder.searchtext.setText(conversation.getSnippet());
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
