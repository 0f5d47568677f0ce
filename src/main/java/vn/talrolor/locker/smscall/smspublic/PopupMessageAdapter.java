/*
 * Lists a popup's SMS messages in a RecyclerView, each row showing the body and a short time from
 * DateUtils.convertTimeShort. A null list from the caller is replaced with an empty one, so
 * addMessage and getItemCount always have a list to work on. Messages are only appended at the
 * end, and each append notifies just the inserted row.
 */
package vn.talrolor.locker.smscall.smspublic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.SmsDetail;
import vn.talrolor.locker.utils.DateUtils;

public class PopupMessageAdapter extends RecyclerView.Adapter<PopupMessageAdapter.ViewHolder> {
    ArrayList<SmsDetail> listMessages;

    public PopupMessageAdapter(ArrayList<SmsDetail> listMessages) {
        this.listMessages = listMessages;
        if (listMessages == null) this.listMessages = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context, so the adapter holds no context of its
        // own.
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_popup_new_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SmsDetail item = listMessages.get(position);
        holder.body.setText(item.body);
        holder.time.setText(DateUtils.convertTimeShort(item.date));
    }

    /**
     * After the add, the new message sits at index size - 1; for example, the third message is
     * inserted at position 2.
     */
    public void addMessage(SmsDetail message) {
        listMessages.add(message);
        notifyItemInserted(listMessages.size() - 1);
    }

    @Override
    public int getItemCount() {
        return listMessages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public TextView body;

        public ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.item_popup_time);
            body = (TextView) itemView.findViewById(R.id.item_popup_body);
        }
    }
}
