/*
 * Lists the device's public contacts so the user can choose which ones to move into the private
 * list, inside PickContactActivity. The adapter is built once in onCreateView from
 * ContactHelper.getAllPublicContacts and filtered as the host's search field changes. Ticking rows
 * updates the import button's count; pressing it adds each picked contact to private storage and
 * finishes the host with RESULT_OK. Opening a row shows PublicContactDetailActivity, and a
 * RESULT_OK from it also finishes the host, so either path reports success to the caller.
 */
package vn.talrolor.locker.smscall.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.ContactDetail;
import vn.talrolor.locker.smscall.database.ContactHelper;

public class FragmentPublicContactPicker extends Fragment
        implements ListPublicContactAdapter.OnItemContactClickListener, View.OnClickListener {
    /**
     * Request code for the detail screen; onActivityResult matches it.
     */
    public static final int REQUEST_CODE_ADD_CONTACT_TO_PRIVATE = 11111;

    Button contactAddToPrivate;

    ListPublicContactAdapter contactAdapter;
    LinearLayoutManager contactLayoutManager;
    RecyclerView contactList;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_public_contact_list, container, false);
        contactList = (RecyclerView) view.findViewById(R.id.list_public_contact);

        ArrayList<ContactDetail> listContacts = ContactHelper.getAllPublicContacts(getActivity().getContentResolver());

        contactLayoutManager = new LinearLayoutManager(getActivity());
        contactAdapter = new ListPublicContactAdapter(getActivity(), listContacts, this);
        contactList.setLayoutManager(contactLayoutManager);
        contactList.setAdapter(contactAdapter);

        contactAddToPrivate = (Button) view.findViewById(R.id.contact_add_private);
        contactAddToPrivate.setOnClickListener(this);

        ((PickContactActivity) getActivity()).searching.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contactAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), PublicContactDetailActivity.class);
        ContactDetail detail = contactAdapter.getItem(position);
        // The whole ContactDetail is sent under "contact", not just an id.
        intent.putExtra("contact", detail);
        startActivityForResult(intent, REQUEST_CODE_ADD_CONTACT_TO_PRIVATE);
    }

    @Override
    public void onOptionClick(View view, int position) {

        // Toggles the tapped row, then relabels the button from the picked count: with 3 picked it
        // is enabled and shows the formatted count; with 0 it is disabled and shows the empty
        // label.
        contactAdapter.updatePickItem(position);

        //refresh button state
        int totalPicked = contactAdapter.getTotalPicked();
        if (totalPicked > 0) {
            contactAddToPrivate.setEnabled(true);
            contactAddToPrivate.setText(String.format(
                    getString(R.string.contact_import_private_button), totalPicked));
        } else {
            contactAddToPrivate.setEnabled(false);
            contactAddToPrivate.setText(R.string.contact_import_private_button_empty);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contact_add_private) {
            // popPickedItem supplies the picked contacts; each is added to private storage with
            // the activity as context before the host finishes with RESULT_OK, which lets the
            // private list refresh.
            ArrayList<ContactDetail> listPickedContacts = contactAdapter.popPickedItem();
            for (ContactDetail contact : listPickedContacts) {
                ContactHelper.addContactToPrivate(getActivity(), contact);
            }
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful detail screen also closes the picker with RESULT_OK, so the caller
        // refreshes just as it does after a bulk import.
        if (requestCode == REQUEST_CODE_ADD_CONTACT_TO_PRIVATE && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
