/*
 * Backs a RecyclerView of private contacts that has two display modes. In detail mode each row
 * shows an option icon. In edit mode each row shows a selected or unselected mark taken from the
 * ContactDetail's isPick flag. The adapter works directly on the list it is given, so toggling,
 * check-all and removal change the caller's objects, and each change is followed by the matching
 * notify call so the rows redraw. Row clicks, long clicks and option-icon clicks are passed, with
 * the adapter position, to an optional OnItemContactClickListener.
 */
package vn.talrolor.locker.smscall.contact;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.ContactDetail;
import vn.talrolor.locker.view.CircleImageView;

public class ListPrivateContactAdapter extends RecyclerView.Adapter<ListPrivateContactAdapter.ViewHolder> {
    public static final int MODE_DETAIL = 0;
    public static final int MODE_EDIT = 1;

    ArrayList<ContactDetail> listPrivateContact;
    OnItemContactClickListener listener;
    Context context;
    /**
     * Starts in MODE_DETAIL. onBindViewHolder draws any value other than MODE_DETAIL as edit mode.
     */
    int mode = MODE_DETAIL;

    public boolean isEditMode() {
        return mode == MODE_EDIT;
    }

    /**
     * Only stores the mode and issues no notify, so rows already drawn keep their old icon until
     * the adapter is notified.
     */
    public void changeMode(int mMode) {
        mode = mMode;
    }

    public int getMode() {
        return mode;
    }

    public void checkAll() {
        for (ContactDetail contact : listPrivateContact) {
            contact.isPick = true;
        }
        notifyDataSetChanged();
    }

    public void unCheckAll() {
        for (ContactDetail contact : listPrivateContact) {
            contact.isPick = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Flips isPick for one row and redraws only that row. The position must lie inside the current
     * list, or get throws.
     */
    public void changePick(int position) {
        ContactDetail contact = listPrivateContact.get(position);
        contact.isPick = !contact.isPick;
        notifyItemChanged(position);
    }

    /**
     * Counts picked rows in one full pass; for example, three contacts with two picked gives 2.
     */
    public int getTotalPick() {
        int total = 0;
        for (ContactDetail contact : listPrivateContact) {
            if (contact.isPick) total++;
        }
        return total;
    }

    public ContactDetail getItemAtPosition(int index) {
        return listPrivateContact.get(index);
    }

    /**
     * Does the same toggle as changePick and also writes the new state to the verbose log under
     * the XMOB tag.
     */
    public void updatePickItem(int position) {
        ContactDetail contact = listPrivateContact.get(position);
        contact.isPick = !contact.isPick;
        Log.v("XMOB", "update PickItem : " + position + " status : " + contact.isPick);
        notifyItemChanged(position);
    }

    /**
     * Removes from the shared list itself, so the caller's list shrinks too. notifyItemRemoved
     * animates the row out and moves every later row up by one position.
     */
    public void removeItem(int index) {
        listPrivateContact.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Clears every isPick at the start so the list never opens with selections left over from
     * earlier use.
     */
    public ListPrivateContactAdapter(Context mContext, ArrayList<ContactDetail> mListPrivateContact, @Nullable OnItemContactClickListener mListener) {
        listPrivateContact = mListPrivateContact;
        listener = mListener;
        context = mContext;
        for (ContactDetail contact : listPrivateContact) {
            contact.isPick = false;
        }
    }

    @Override
    public ListPrivateContactAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_contact_in_picker, parent, false);
        ViewHolder vh = new ViewHolder(v, listener);
        return vh;
    }

    @Override
    public void onBindViewHolder(ListPrivateContactAdapter.ViewHolder holder, int position) {
        ContactDetail detail = listPrivateContact.get(position);
        holder.displayname.setText(detail.display_name);
        holder.number.setText(detail.number);
        // Uses the default account icon when there is no thumbnail. Setting an image in both
        // branches replaces whatever a recycled holder still shows.
        if (detail.photo_thumbnail_uri != null) {
            holder.avatar.setImageURI(Uri.parse(detail.photo_thumbnail_uri));
        } else {
            holder.avatar.setImageResource(R.drawable.ic_account_circle_black_48dp);
        }
        if (mode == MODE_DETAIL) {
            holder.option.setImageResource(R.drawable.ic_action_contact_option);
        } else {
            if (detail.isPick) {
                holder.option.setImageResource(R.drawable.item_option_selected);
            } else {
                holder.option.setImageResource(R.drawable.item_option_noselect);
            }
        }
    }

    @Override
    public int getItemCount() {
        return listPrivateContact.size();
    }

    /**
     * Swaps in the new list reference and redraws everything. Unlike the constructor, it does not
     * clear the picks.
     */
    public void updateList(ArrayList<ContactDetail> newListPrivateContact) {
        listPrivateContact = newListPrivateContact;
        notifyDataSetChanged();
    }

    public interface OnItemContactClickListener {
        void onItemClick(View view, int position);

        void onLongClick(View view, int position);

        void onOptionClick(View view, int position);
    }

    /**
     * Listens on both the whole row and the option icon; onClick tells the two apart by view id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView displayname;
        public TextView number;
        public CircleImageView avatar;
        public ImageView option;
        private OnItemContactClickListener listener;


        public ViewHolder(View v, @Nullable OnItemContactClickListener mListener) {
            super(v);
            displayname = (TextView) v.findViewById(R.id.item_contact_name);
            number = (TextView) v.findViewById(R.id.item_contact_phone);
            option = (ImageView) v.findViewById(R.id.contact_more_option);
            avatar = (CircleImageView) v.findViewById(R.id.item_avatar);
            listener = mListener;
            v.setOnClickListener(this);
            option.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                if (view.getId() == R.id.contact_more_option) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a row is
                    // being removed, and that value is passed on unchanged.
                    listener.onOptionClick(view, getAdapterPosition());
                } else {
                    listener.onItemClick(view, getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns true only when a listener took the long click. Returning false lets the
            // framework handle the press normally.
            if (listener != null) {
                listener.onLongClick(view, getAdapterPosition());
                return true;
            }
            return false;
        }
    }
}
