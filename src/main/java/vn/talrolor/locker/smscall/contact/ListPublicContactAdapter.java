/*
 * Backs a RecyclerView used to pick public contacts. It keeps a full list plus a filtered view of
 * it, and the rows are drawn from the filtered view. On construction it drops every contact whose
 * number matches a stored private contact, and filter then narrows the view by name or number
 * text. Row and option-icon taps go to an optional listener with the position in the filtered
 * view; the caller toggles picks through updatePickItem and finally takes the picked contacts out
 * with popPickedItem. Positions used by getItem and the pick methods always refer to the filtered
 * list.
 */
package vn.talrolor.locker.smscall.contact;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.ContactDetail;
import vn.talrolor.locker.smscall.database.ContactHelper;
import vn.talrolor.locker.view.CircleImageView;

public class ListPublicContactAdapter extends RecyclerView.Adapter<ListPublicContactAdapter.ViewHolder> {

    Context context;
    ArrayList<ContactDetail> listRawContacts;
    /**
     * Is the same object as listRawContacts until filter runs with non-empty text; from then on it
     * is a new list holding only the matches.
     */
    ArrayList<ContactDetail> listFilterContacts;
    OnItemContactClickListener listener;

    public ContactDetail getItem(int position) {
        return listFilterContacts.get(position);
    }

    /**
     * Null or empty text restores the raw list. Names are matched ignoring case. Numbers are
     * matched with spaces stripped from the stored number but not from the query; for example, a
     * stored "12 34" matches the query "1234" but not "12 34".
     */
    public void filter(String contain) {
        if (contain == null || contain.length() == 0) {
            listFilterContacts = listRawContacts;
        } else {
            String containLowerCase = contain.toLowerCase();
            ArrayList<ContactDetail> listFilters = new ArrayList<>();

            for (ContactDetail contact : listRawContacts) {
                if (contact.display_name.toLowerCase().contains(containLowerCase) ||
                        contact.number.replace(" ", "").contains(contain)) {
                    listFilters.add(contact);
                }
            }
            listFilterContacts = listFilters;
        }
        notifyDataSetChanged();
    }

    /**
     * Both fields start as the same list, so the removals below also shrink listRawContacts and
     * the caller's list.
     */
    public ListPublicContactAdapter(Context mContext, ArrayList<ContactDetail> mListPublicContact, @Nullable OnItemContactClickListener mListener) {
        listFilterContacts = mListPublicContact;
        listRawContacts = mListPublicContact;

        //remove all contact that included in private table from Public
        ArrayList<ContactDetail> listCurrentInPrivateContact = ContactHelper.getAllPrivateContacts();
        for (ContactDetail privateContact : listCurrentInPrivateContact) {
            for (ContactDetail publicContact : listFilterContacts) {
                // PhoneNumberUtils.compare matches numbers loosely, so the same number written in
                // different formats still counts as equal.
                if (PhoneNumberUtils.compare(privateContact.number, publicContact.number)) {
                    // The break runs right after the removal, so the for-each iterator is never
                    // advanced past the change. Only the first match is removed for each private
                    // contact, so a second public entry with the same number stays.
                    listFilterContacts.remove(publicContact);
                    break;
                }
            }
        }
        context = mContext;
        listener = mListener;
    }

    @Override
    public ListPublicContactAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_contact_in_picker, parent, false);
        ViewHolder vh = new ViewHolder(v, listener);
        return vh;
    }

    @Override
    public void onBindViewHolder(ListPublicContactAdapter.ViewHolder holder, int position) {
        ContactDetail detail = listFilterContacts.get(position);
        holder.displayname.setText(detail.display_name);
        holder.number.setText(detail.number);
        // The option icon is always shown here because it serves as the pick mark.
        holder.option.setVisibility(View.VISIBLE);
        if (detail.photo_thumbnail_uri != null) {
            holder.avatar.setImageURI(Uri.parse(detail.photo_thumbnail_uri));
        } else {
            holder.avatar.setImageResource(R.drawable.ic_account_circle_black_48dp);
        }
        if (detail.isPick) {
            holder.option.setImageResource(R.drawable.item_option_selected);
        } else {
            holder.option.setImageResource(R.drawable.item_option_noselect);
        }
    }


    @Override
    public int getItemCount() {
        return listFilterContacts.size();
    }

    public void updatePickItem(int position) {
        ContactDetail contact = listFilterContacts.get(position);
        contact.isPick = !contact.isPick;
        notifyItemChanged(position);
    }

    /**
     * Walks backwards so remove(i) never shifts an index that has not been visited yet. Each
     * picked contact is inserted at index 0 so the original order is kept; for example, picks at 1
     * and 3 are collected as 3, then 1, and end up as [1, 3].
     */
    public ArrayList<ContactDetail> popPickedItem() {
        ArrayList<ContactDetail> listPicked = new ArrayList<>();
        for (int i = listFilterContacts.size() - 1; i >= 0; i--) {
            if (listFilterContacts.get(i).isPick) {
                listPicked.add(0, listFilterContacts.get(i));
                // Under a filter the raw list holds the pick too, so it goes from both.
                if (listFilterContacts != listRawContacts) listRawContacts.remove(listFilterContacts.get(i));
                listFilterContacts.remove(i);
            }
        }
        // Redraws only when something was removed.
        if (!listPicked.isEmpty()) {
            notifyDataSetChanged();
        }
        return listPicked;
    }

    /**
     * Counts picks within the filtered view only, so picked contacts hidden by a filter are not
     * included.
     */
    public int getTotalPicked() {
        int total = 0;
        for (ContactDetail contact : listFilterContacts) {
            if (contact.isPick) {
                total++;
            }
        }
        return total;
    }

    public interface OnItemContactClickListener {
        void onItemClick(View view, int position);

        void onOptionClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                if (view.getId() == R.id.contact_more_option) {
                    listener.onOptionClick(view, getAdapterPosition());
                } else {
                    listener.onItemClick(view, getAdapterPosition());
                }
            }
        }
    }
}
