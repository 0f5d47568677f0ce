/*
 * A RecyclerView adapter that draws one row per private conversation and keeps two kinds of state:
 * the detail/edit mode, and the isPick flag on each ConversationDetail. In edit mode each row
 * shows a pick icon that reflects isPick, and in detail mode the icon is hidden. Taps and long
 * presses go from the ViewHolder to OnClickListener with the row's adapter position. The adapter
 * never changes mode on its own; its owner calls changeMode. The list is held by reference, so the
 * owner's changes to it appear after a notify call.
 */
package vn.talrolor.locker.smscall.smsprivate;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.SecuritySmsCallActivity;
import vn.talrolor.locker.smscall.database.ConversationDetail;
import vn.talrolor.locker.smscall.database.ConversationHelper;
import vn.talrolor.locker.smscall.database.SMSHelper;
import vn.talrolor.locker.smscall.database.SmsDetail;
import vn.talrolor.locker.utils.DateUtils;
import vn.talrolor.locker.view.CircleImageView;

public class ListPrivateConversationAdapter extends RecyclerView.Adapter<ListPrivateConversationAdapter.ViewHolder> {

    public static final int MODE_DETAIL = 0;
    public static final int MODE_EDIT = 1;
    /**
     * changeMode does not validate its value. onBindViewHolder tests only for MODE_DETAIL, so any
     * other value is drawn as edit mode.
     */
    int mode = MODE_DETAIL;

    ArrayList<ConversationDetail> listConversation;
    SecuritySmsCallActivity activity;
    OnClickListener listener;

    public ListPrivateConversationAdapter(SecuritySmsCallActivity mActivity, ArrayList<ConversationDetail> mListConversation, @Nullable OnClickListener onClickListener) {
        listConversation = mListConversation;
        activity = mActivity;
        listener = onClickListener;
    }

    public void updateData(ArrayList<ConversationDetail> list){
        listConversation = list;
        notifyDataSetChanged();
    }

    public void changeMode(int mMode){
        // This call does not notify, so callers must refresh the views themselves.
        mode = mMode;
    }

    public int getMode(){
        return mode;
    }

    public boolean isEditMode(){
        return mode == MODE_EDIT;
    }

    /**
     * Returns a new list of the picked conversations in display order, leaving their flags set.
     */
    public ArrayList<ConversationDetail> getAllPicked() {
        ArrayList<ConversationDetail> listPicked = new ArrayList<>();
        for (ConversationDetail sms : listConversation) {
            if(sms.isPick){
                listPicked.add(sms);
            }
        }
        return listPicked;
    }

    public void checkAll(){
        for(ConversationDetail sms : listConversation){
            sms.isPick = true;
        }
        notifyDataSetChanged();
    }

    public void unCheckAll(){
        for(ConversationDetail sms : listConversation){
            sms.isPick = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Flips one row's pick and redraws only that row.
     */
    public void changePick(int position){
        ConversationDetail conversation = listConversation.get(position);
        conversation.isPick = !conversation.isPick;
        notifyItemChanged(position);
    }

    public int getTotalPick(){
        int count = 0;
        for(ConversationDetail conversation : listConversation){
            if(conversation.isPick){
                count++;
            }
        }
        return count;
    }

    /**
     * Looks up the first conversation with the message's thread id, appends the message, refreshes
     * its shown message and moves it to the top. Example: with threads [5, 8, 2], a message for
     * thread 2 is found at index 2 and the order becomes [2, 5, 8]. If no thread matches, a
     * conversation is built from popIdByAddress for the sender's address and inserted at position
     * 0.
     */
    public void addNewMessage(SmsDetail sms){
        int index = -1;
        for(int i = 0; i<listConversation.size(); i++){
            if(sms.thread_id == listConversation.get(i).getThreadId()){
                index = i;
                break;
            }
        }
        if(index >= 0){
            listConversation.get(index).details.add(sms);
            listConversation.get(index).fetchShowMessage();
            listConversation.add(0, listConversation.remove(index));
        }else{
            ConversationDetail conversation = new ConversationDetail(ConversationHelper.popIdByAddress(sms.address), true).fetchDataFromId(activity);
            conversation.details.add(sms);
            listConversation.add(0, conversation);
        }
        // A full refresh is used because the move or insert shifts the positions of other rows.
        notifyDataSetChanged();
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
        ConversationDetail conversation = listConversation.get(position);
        holder.sender.setText(conversation.getSenderName(activity.getContentResolver()));
        holder.lastmessage.setText(conversation.getSnippet());
        holder.lasttime.setText(DateUtils.convertTime(conversation.getLastDate()));

        // Drafts are tested first, so a draft shows in italics whatever its read state. Non-draft
        // unread messages show bold black.
        if(conversation.getLastMessage().type == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_DRAFT){
            holder.lastmessage.setTypeface(null, Typeface.ITALIC);
            holder.lastmessage.setTextColor(ContextCompat.getColor(activity, R.color.textSecondaryDark));
        }else {
            if(conversation.getLastMessage().read == SMSHelper.MESSAGE_IS_NOT_READ){
                holder.lastmessage.setTypeface(null, Typeface.BOLD);
                holder.lastmessage.setTextColor(Color.BLACK);
            }else{
                holder.lastmessage.setTypeface(null, Typeface.NORMAL);
                holder.lastmessage.setTextColor(ContextCompat.getColor(activity, R.color.textSecondaryDark));
            }
        }

        if (conversation.photo_thumbnail_uri != null) {
            holder.avatar.setImageURI(Uri.parse(conversation.photo_thumbnail_uri));
        } else {
            holder.avatar.setImageResource(R.drawable.ic_account_circle_black_48dp);
        }

        if(mode == MODE_DETAIL){
            holder.option.setVisibility(View.GONE);
        }else{
            holder.option.setVisibility(View.VISIBLE);
            if(conversation.isPick){
                holder.option.setImageResource(R.drawable.item_option_selected);
            }else{
                holder.option.setImageResource(R.drawable.item_option_noselect);
            }
        }
    }

    /**
     * The id equals the position, so a row's id changes whenever rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return listConversation.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView sender, lasttime, lastmessage;
        public ImageView option;
        public CircleImageView avatar;
        public OnClickListener listener;

        public ViewHolder(View itemView, @Nullable OnClickListener mOnClickListener) {
            super(itemView);
            sender = (TextView) itemView.findViewById(R.id.item_title);
            lastmessage = (TextView) itemView.findViewById(R.id.item_last_message);
            lasttime = (TextView) itemView.findViewById(R.id.item_sms_last_time);
            option = (ImageView) itemView.findViewById(R.id.conversation_more_option);
            avatar = (CircleImageView) itemView.findViewById(R.id.item_avatar);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            option.setOnClickListener(this);
            listener = mOnClickListener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                if(v.getId() == R.id.conversation_more_option){
                    listener.onPickerOptionClick(v, getAdapterPosition());
                }else{
                    listener.onTextClick(v, getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true only when a listener exists, which consumes the long press.
            if (listener != null) {
                listener.onLongPress(v, getAdapterPosition());
                return true;
            }
            return false;
        }
    }

    public interface OnClickListener {
        void onTextClick(View view, int position);

        void onPickerOptionClick(View view, int position);

        void onLongPress(View view, int position);
    }
}
