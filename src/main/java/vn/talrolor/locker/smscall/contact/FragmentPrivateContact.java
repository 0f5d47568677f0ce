/*
 * Shows the private contact list and drives adding, deleting, exporting, blocking and unblocking
 * those contacts. onResume reloads the list through fetchContact, which builds a new adapter but
 * keeps the old adapter's mode. switchMode moves between normal mode 0 and pick mode 1, swapping
 * the add button for the delete/export bar and clearing picks on the way out. Delete and export
 * first ask for confirmation, then remove picked entries in a background task, ask the hosting
 * activity to refresh page 1 and return to mode 0. Adding opens PickContactActivity only when this
 * app is the default SMS app.
 */
package vn.talrolor.locker.smscall.contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.SecuritySmsCallActivity;
import vn.talrolor.locker.smscall.database.ContactDetail;
import vn.talrolor.locker.smscall.database.ContactHelper;
import vn.talrolor.locker.smscall.database.SMSHelper;

public class FragmentPrivateContact extends Fragment implements ListPrivateContactAdapter.OnItemContactClickListener {
    /**
     * Request code for PickContactActivity; onActivityResult checks it before refreshing.
     */
    private static final int REQUEST_CODE_ADD_PRIVATE_CONTACT = 3365;

    private SecuritySmsCallActivity activity;
    private FloatingActionButton addButton;
    private Button deleteButton;
    private Button exportButton;

    /**
     * Passed to the adapter in fetchContact; the delete and export tasks remove picked entries
     * from it in place, and switchMode indexes it by row position.
     */
    ArrayList<ContactDetail> listContact;
    ListPrivateContactAdapter listContactAdapter;
    RecyclerView listContactRecyclerView;
    LinearLayoutManager listContactLayoutManager;

    private View listContactEmpty;
    private View enableDefaultSmsLayout;

    private View layoutOption;
    private View layoutContent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called, and the
        // menu items that switchMode and checkFullPick depend on are never captured.
        setHasOptionsMenu(true);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the host to be SecuritySmsCallActivity, otherwise this cast throws; the typed
        // reference is needed for refreshPager.
        activity = (SecuritySmsCallActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_contact_private, container, false);
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AppController.loadAds(mAdView);
        enableDefaultSmsLayout = view.findViewById(R.id.enable_sms_default);

        listContactRecyclerView = (RecyclerView) view.findViewById(R.id.list_private_contact);
        listContactEmpty = view.findViewById(R.id.empty_private_contact);
        // Html.fromHtml lets markup inside the string resource render as styled text in the empty
        // placeholder.
        CharSequence emptyText = Html.fromHtml(getString(R.string.contact_empty_private_contact));
        ((TextView) listContactEmpty.findViewById(R.id.empty_status)).setText(emptyText);
        layoutContent = view.findViewById(R.id.layout_content);

        // Tapping the empty placeholder starts the same add flow as the floating button.
        listContactEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContactToPrivate();
            }
        });

        listContactLayoutManager = new LinearLayoutManager(getActivity());
        listContactRecyclerView.setLayoutManager(listContactLayoutManager);
        layoutOption = view.findViewById(R.id.option_contact_action);

        addButton = (FloatingActionButton) view.findViewById(R.id.add_private_contact);
        deleteButton = (Button) layoutOption.findViewById(R.id.button_delete_private_contact);
        exportButton = (Button) layoutOption.findViewById(R.id.button_export_private_contact);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContactToPrivate();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListPickedContact();
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportListPickedContact();
            }
        });

        return view;
    }

    /**
     * Reads the current mode before replacing the adapter, so a refresh during pick mode stays in
     * pick mode; on the first call there is no adapter and mode stays 0.
     */
    private void fetchContact() {
        listContact = ContactHelper.getAllPrivateContacts();
        int mode = 0;
        if (null != listContactAdapter) {
            mode = listContactAdapter.getMode();
        }
        listContactAdapter = new ListPrivateContactAdapter(getActivity(), listContact, this);

        listContactAdapter.changeMode(mode);
        listContactRecyclerView.setAdapter(listContactAdapter);
    }

    protected void addContactToPrivate() {
        // Adding is allowed only as the default SMS app; otherwise a dialog offers
        // SMSHelper.setDefaultSms instead of opening the picker, and a different tracker event is
        // logged for each branch.
        if (!SMSHelper.isDefaultSms(activity)) {
            AppTracker.trackerButton(activity, "add_contact_no_default_sms");
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.title_notice)
                    .setMessage(R.string.sms_call_set_my_default_sms)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_active, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SMSHelper.setDefaultSms(activity);
                        }
                    })
                    .show();
        } else {
            AppTracker.trackerButton(activity, "add_contact_default_sms");
            Intent intent = new Intent(getActivity(), PickContactActivity.class);
            // Started from the fragment so the result returns to this fragment's onActivityResult
            // with REQUEST_CODE_ADD_PRIVATE_CONTACT.
            startActivityForResult(intent, REQUEST_CODE_ADD_PRIVATE_CONTACT);
        }
    }

    public void exportListPickedContact() {
        // The confirmation dialog is built inside the Runnable given to checkDefaultSmsWithAlert,
        // so it appears only when that helper runs it; delete has no such check.
        SMSHelper.checkDefaultSmsWithAlert(activity, new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog);
                alertBuilder.setTitle(R.string.title_notice);
                alertBuilder.setMessage(R.string.message_export_contact);
                alertBuilder.setPositiveButton(R.string.button_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AppTracker.trackerButton(activity, "export_private_contact");
                        processExportPickedContact();
                    }
                });
                alertBuilder.setNegativeButton(R.string.button_cancel, null);
                alertBuilder.show();
            }
        });
    }

    private void processExportPickedContact() {


        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progress;

            @Override
            protected void onPreExecute() {
                // The progress dialog is created and shown on the UI thread before the background
                // loop starts, and onPostExecute dismisses it.
                progress = new ProgressDialog(activity);
                progress.setTitle(R.string.contact_export_title);
                progress.setMessage(activity.getString(R.string.action_processing));
                progress.show();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Walks from the end so remove(i) never shifts an index not yet visited: with
                // picks at 1 and 2 in a 3-item list, removing 2 first leaves 1 in place, while a
                // forward walk would move the old 2 into slot 1 and skip it.
                for (int i = listContact.size() - 1; i >= 0; i--) {
                    if (listContact.get(i).isPick) {
                        ContactDetail contact = listContact.get(i);
                        // Each picked contact is handed to publicContactFromPrivate with the
                        // activity as context; removePickedContacts then drops it from the
                        // shared list.
                        ContactHelper.publicContactFromPrivate(activity, contact);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progress.dismiss();
                removePickedContacts();
                // refreshPager(1) has the activity reload page 1; switchMode(-1, 0) then leaves
                // pick mode, unchecks all rows and redraws, with -1 meaning no row is picked.
                activity.refreshPager(1);
                switchMode(-1, 0);
            }
        }.execute();


    }

    /**
     * Drops the picked contacts from the shown list once the background task has exported or
     * deleted them; it runs on the UI thread, which the adapter reads the list from.
     */
    private void removePickedContacts() {
        for (int i = listContact.size() - 1; i >= 0; i--) {
            if (listContact.get(i).isPick) listContact.remove(i);
        }
    }

    public void deleteListPickedContact() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog);
        alertBuilder.setTitle(R.string.title_notice);
        alertBuilder.setMessage(R.string.message_delete_contact);
        alertBuilder.setPositiveButton(R.string.button_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AppTracker.trackerButton(activity, "delete_private_contact");
                processDeletePickedContact();
            }
        });
        alertBuilder.setNegativeButton(R.string.button_cancel, null);
        alertBuilder.show();
    }

    private void processDeletePickedContact() {
        // Mirrors the export task, but calls removeContactFromPrivate, which takes no context.
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progress;

            @Override
            protected void onPreExecute() {
                progress = new ProgressDialog(activity);
                progress.setTitle(R.string.contact_delete_title);
                progress.setMessage(activity.getString(R.string.action_processing));
                progress.show();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Reverse walk for the same reason as export: removal must not shift unvisited
                // indices.
                for (int i = listContact.size() - 1; i >= 0; i--) {
                    if (listContact.get(i).isPick) {
                        ContactDetail contact = listContact.get(i);
                        ContactHelper.removeContactFromPrivate(contact);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progress.dismiss();
                removePickedContacts();
                activity.refreshPager(1);

                switchMode(-1, 0);

            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the picker triggers a refresh; a cancelled pick leaves the
        // list as it is.
        if (requestCode == REQUEST_CODE_ADD_PRIVATE_CONTACT && resultCode == Activity.RESULT_OK) {
            activity.refreshPager(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The menu shows select-all while any row is unpicked and deselect-all once every row is
     * picked; delete and export are enabled only with at least one pick. Example: 5 rows with 5
     * picked shows deselect-all; 5 rows with 0 picked shows select-all with both buttons disabled;
     * an empty list counts as fully picked but still disables the buttons.
     */
    public void checkFullPick() {
        if (listContactAdapter.getItemCount() == listContactAdapter.getTotalPick()) {
            selectAllMenu.setVisible(false);
            deselectallMenu.setVisible(true);
        } else {
            selectAllMenu.setVisible(true);
            deselectallMenu.setVisible(false);
        }

        if (listContactAdapter.getTotalPick() == 0) {
            deleteButton.setEnabled(false);
            exportButton.setEnabled(false);

        } else {
            deleteButton.setEnabled(true);
            exportButton.setEnabled(true);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // In edit mode a tap toggles the row's pick through changePick; otherwise the contact's id
        // is sent to PrivateContactDetailActivity under the key "id".
        if (listContactAdapter.isEditMode()) {
            listContactAdapter.changePick(position);
            checkFullPick();
        } else {
            ContactDetail detail = listContactAdapter.getItemAtPosition(position);
            Intent intent = new Intent(activity, PrivateContactDetailActivity.class);
            intent.putExtra("id", detail.id);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable in touch mode and hold focus, or its key listener never
        // receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on ACTION_UP during edit mode is consumed to leave pick mode; any other
                // key, or back outside edit mode, returns false so the activity handles it.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listContactAdapter.isEditMode()) {
                        switchMode(-1, 0);
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        // Refetched on every resume so changes made in the picker or detail screens appear.
        fetchContact();
        // When this app is not the default SMS app, a banner with a button requesting that role is
        // shown and the empty-state check is skipped.
        if (!SMSHelper.isDefaultSms(activity)) {
            enableDefaultSmsLayout.setVisibility(View.VISIBLE);
            Button button = (Button) enableDefaultSmsLayout.findViewById(R.id.enable_my_sms);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SMSHelper.setDefaultSms(activity);
                }
            });
        } else {
            enableDefaultSmsLayout.setVisibility(View.GONE);
            checkEmptyListContact();
        }
    }

    @Override
    public void onOptionClick(View view, int position) {
        // Unlike onItemClick, edit mode here uses updatePickItem; outside edit mode the option
        // icon opens the action popup.
        if (listContactAdapter.isEditMode()) {
            listContactAdapter.updatePickItem(position);
            checkFullPick();
        } else {
            showContactAction(view, position);
        }
    }

    private void showContactAction(View view, int position) {
        final ContactDetail contact = listContactAdapter.getItemAtPosition(position);
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.getMenuInflater().inflate(R.menu.menu_contact_option, popup.getMenu());
        MenuItem blockMenuItem = popup.getMenu().findItem(R.id.contact_block);
        MenuItem unblockMenuItem = popup.getMenu().findItem(R.id.contact_unblock);

        // Block status is read again from ContactHelper each time, so the popup shows block or
        // unblock according to the stored value; 0 shows block and any other value shows unblock.
        contact.block = ContactHelper.fetchBlockStatusContact(contact.id);
        if (contact.block == ContactDetail.CONTACT_STATUS_UNBLOCK) {
            unblockMenuItem.setVisible(false);
            blockMenuItem.setVisible(true);
        } else {
            unblockMenuItem.setVisible(true);
            blockMenuItem.setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.contact_call:
                        ContactHelper.makePhoneCall(getActivity(), contact.number);
                        break;
                    case R.id.contact_send_sms:
                        ContactHelper.sendMessenger(getActivity(), contact.number, true);
                        break;
                    case R.id.contact_block:
                        showAlertBlockContact(contact);
                        break;
                    case R.id.contact_unblock:
                        showAlertUnblockContact(contact);
                        break;
                }
                // Returns true for every item, including ids not handled by the switch.
                return true;
            }
        });

        popup.show();
    }

    private void showAlertBlockContact(final ContactDetail contact) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog);
        alertDialog.setTitle(R.string.contact_detail_block_title);
        alertDialog.setMessage(R.string.contact_detail_block_message);
        alertDialog.setNegativeButton(R.string.button_cancel, null);
        alertDialog.setPositiveButton(R.string.button_block, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sets block to 1 on the row's ContactDetail and saves it through updateContact;
                // the list is not refetched here.
                contact.block = ContactDetail.CONTACT_STATUS_BLOCK;
                ContactHelper.updateContact(contact);
            }
        });
        alertDialog.show();
    }

    private void showAlertUnblockContact(final ContactDetail contact) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog);
        alertDialog.setTitle(R.string.contact_detail_unblock_title);
        alertDialog.setMessage(R.string.contact_detail_unblock_message);
        alertDialog.setNegativeButton(R.string.button_cancel, null);
        alertDialog.setPositiveButton(R.string.button_unblock, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An exception during unblock is printed, and the dialog still closes.
                try {
                    contact.block = ContactDetail.CONTACT_STATUS_UNBLOCK;
                    ContactHelper.updateContact(contact);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        alertDialog.show();
    }

    @Override
    public void onLongClick(View view, int position) {
        AppTracker.trackerButton(activity, "long_press_contact_item");
        // A long press from mode 0 enters pick mode and picks the pressed row; from any other mode
        // it returns to 0, where position has no effect.
        if (listContactAdapter.getMode() == 0) {
            switchMode(position, 1);
        } else {
            switchMode(position, 0);
        }
    }

    /**
     * Null until onPrepareOptionsMenu captures them; switchMode checks deleteMenu before touching
     * any of them.
     */
    MenuItem selectAllMenu;
    MenuItem deselectallMenu;
    MenuItem deleteMenu;
    MenuItem exportMenu;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contact, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        selectAllMenu = menu.findItem(R.id.menu_contact_select_all);
        deselectallMenu = menu.findItem(R.id.menu_contact_deselect_all);
        deleteMenu = menu.findItem(R.id.menu_contact_delete);
        exportMenu = menu.findItem(R.id.menu_contact_export);
        // Reapplies the adapter's current mode whenever the menu is prepared, so item visibility
        // matches it; this needs fetchContact to have created the adapter.
        switchMode(-1, listContactAdapter.getMode());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both delete and export only enter pick mode with nothing picked; the action itself
            // runs from the bottom bar buttons.
            case R.id.menu_contact_delete:
                switchMode(-1, 1);
                break;
            case R.id.menu_contact_export:
                switchMode(-1, 1);
                break;
            case R.id.menu_contact_select_all:
                listContactAdapter.checkAll();
                checkFullPick();
                break;
            case R.id.menu_contact_deselect_all:
                listContactAdapter.unCheckAll();
                checkFullPick();
                break;
        }
        // Every id, handled or not, ends with the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter mode always changes, but menus and views update only after deleteMenu is set.
     * Edit mode hides the delete/export menu items and the add button, shows the option bar, picks
     * the given row and sets button states through checkFullPick. Any other mode restores the menu
     * items and the add button, hides both select entries and clears every pick.
     */
    public void switchMode(int position, int mode) {
        listContactAdapter.changeMode(mode);
        if (null != deleteMenu) {
            if (mode == ListPrivateContactAdapter.MODE_EDIT) {
                deleteMenu.setVisible(false);
                exportMenu.setVisible(false);
                addButton.setVisibility(View.GONE);
                layoutOption.setVisibility(View.VISIBLE);
                if (position >= 0) {
                    // The position indexes listContact directly, so it must be a row shown by the
                    // current adapter.
                    listContact.get(position).isPick = true;
                }
                checkFullPick();
            } else {

                deleteMenu.setVisible(true);
                exportMenu.setVisible(true);
                selectAllMenu.setVisible(false);
                deselectallMenu.setVisible(false);

                listContactAdapter.unCheckAll();
                addButton.setVisibility(View.VISIBLE);
                layoutOption.setVisibility(View.GONE);
            }
            // Redraws every row so the mode and pick changes become visible.
            listContactAdapter.notifyDataSetChanged();
        }
    }

    public void checkEmptyListContact() {
        // Shows either the content layout or the empty placeholder, never both.
        if (listContact.isEmpty()) {
            layoutContent.setVisibility(View.GONE);
            listContactEmpty.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.VISIBLE);
            listContactEmpty.setVisibility(View.GONE);
        }
    }
}
