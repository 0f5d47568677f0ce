/*
 * Shows the app's private call log as a list, reloading it from CallLogHelper on every resume.
 * When there are no entries, an empty-state view replaces the list. Tapping an entry opens an
 * option dialog: details, call, message, delete, and a final action that blocks or unblocks the
 * caller depending on the private contact's current block flag. Both the options-menu sync and a
 * granted call-log permission copy the system call log into private storage through syncCallLog.
 */
package vn.talrolor.locker.smscall.calllog;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.SecuritySmsCallActivity;
import vn.talrolor.locker.smscall.database.CallLogDetail;
import vn.talrolor.locker.smscall.database.CallLogHelper;
import vn.talrolor.locker.smscall.database.ContactDetail;
import vn.talrolor.locker.smscall.database.ContactHelper;
import vn.talrolor.locker.utils.DateUtils;

public class FragmentCallLog extends Fragment {
    /**
     * Set in onCreateView; the cast assumes the fragment is hosted by SecuritySmsCallActivity.
     */
    SecuritySmsCallActivity activity;
    RecyclerView listCallLogView;
    LinearLayoutManager listCallLogLayoutManager;
    ListCallLogAdapter listCallLogAdapter;
    /**
     * The same list object is handed to the adapter, so adapter removals shrink this list too and
     * checkEmptyList sees the new size.
     */
    ArrayList<CallLogDetail> listPrivateCallLog;
    /**
     * Both looked up in onCreateView; checkEmptyList hides them together with the list when there
     * is nothing to show.
     */
    View listEmptyView, layoutContent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called with the sync action.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (SecuritySmsCallActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_calllog, container, false);
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AppController.loadAds(mAdView);
        // Request code 1 is the one handled in onRequestPermissionsResult, where the sync runs
        // once access is granted.
        if (!CallLogHelper.hasCallLogPermission(getActivity())) {
            CallLogHelper.grantCallLogPermission(getActivity(), 1);
        }
        listCallLogView = (RecyclerView) view.findViewById(R.id.list_calllog);
        // use a linear layout manager
        listCallLogLayoutManager = new LinearLayoutManager(getActivity());
        listCallLogView.setLayoutManager(listCallLogLayoutManager);
        listEmptyView = (View) view.findViewById(R.id.list_empty);
        ((TextView) listEmptyView).setText(Html.fromHtml(getString(R.string.calllog_private_list_empty)));
        layoutContent = view.findViewById(R.id.layout_content);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume so entries moved into the private log while the fragment was
        // paused appear.
        listPrivateCallLog = CallLogHelper.getAllPrivateCallLog();
        checkEmptyList();
        // The adapter and its click listener are built once; later resumes only swap the data,
        // which also clears the adapter's contact cache.
        if (listCallLogAdapter == null) {
            listCallLogAdapter = new ListCallLogAdapter(activity, listPrivateCallLog, new ListCallLogAdapter.OnClickListener() {
                @Override
                public void onTextClick(View v, final int position) {
                    final CallLogDetail detail = listCallLogAdapter.getItem(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog);
                    builder.setTitle(R.string.calllog_title_option);
                    // Looked up on each tap, so a block or unblock done from this dialog changes
                    // which option array the next tap shows.
                    final ContactDetail contact = ContactHelper.getPrivateContactFromAddress(detail.number);
                    if (contact.block == ContactDetail.CONTACT_STATUS_UNBLOCK) {
                        builder.setItems(R.array.calllog_action_option_block, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Indices follow the calllog_action_option_block array: 0 details,
                                // 1 call, 2 message, 3 delete, 4 block.
                                switch (which) {
                                    case 0:
                                        showDetailCallLog(detail);
                                        break;
                                    case 1:
                                        ContactHelper.makePhoneCall(getActivity(), detail.number);
                                        break;
                                    case 2:
                                        ContactHelper.sendMessenger(activity, detail.number, true);
                                        break;
                                    case 3:
                                        // The row is removed from the adapter before the record is
                                        // deleted, using the position captured when the dialog
                                        // opened; checkEmptyList then sees the shared, shortened
                                        // list.
                                        listCallLogAdapter.removeItem(position);
                                        CallLogHelper.deletePrivateCallLog(detail);
                                        checkEmptyList();
                                        break;
                                    case 4:
                                        showAlertBlockContact(contact);
                                        break;
                                }
                            }
                        });
                    } else {
                        builder.setItems(R.array.calllog_action_option_unblock, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same indices as the block variant, except that 4 offers
                                // unblocking.
                                switch (which) {
                                    case 0:
                                        showDetailCallLog(detail);
                                        break;
                                    case 1:
                                        ContactHelper.makePhoneCall(getActivity(), detail.number);
                                        break;
                                    case 2:
                                        ContactHelper.sendMessenger(activity, detail.number, true);
                                        break;
                                    case 3:
                                        listCallLogAdapter.removeItem(position);
                                        CallLogHelper.deletePrivateCallLog(detail);
                                        checkEmptyList();
                                        break;
                                    case 4:
                                        showAlertUnblockContact(contact);
                                        break;
                                }
                            }
                        });
                    }
                    builder.show();
                }

                @Override
                public void onPickerOptionClick(View v, int position) {

                }
            });
            listCallLogView.setAdapter(listCallLogAdapter);
        } else {
            listCallLogAdapter.updateData(listPrivateCallLog);
            listCallLogView.setAdapter(listCallLogAdapter);
        }
    }

    /**
     * Asks for confirmation; only the positive button sets block to 1 and saves the contact, while
     * cancel leaves it unchanged.
     */
    private void showAlertBlockContact(final ContactDetail contact) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog);
        builder.setTitle(R.string.contact_detail_block_title);
        builder.setMessage(R.string.contact_detail_block_message);
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.setPositiveButton(R.string.button_block, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                contact.block = ContactDetail.CONTACT_STATUS_BLOCK;
                ContactHelper.updateContact(contact);
            }
        });
        builder.show();
    }

    /**
     * Mirror of the block dialog: the positive button sets block to 0 and saves the contact.
     */
    private void showAlertUnblockContact(final ContactDetail contact) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog);
        builder.setTitle(R.string.contact_detail_unblock_title);
        builder.setMessage(R.string.contact_detail_unblock_message);
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.setPositiveButton(R.string.button_unblock, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                contact.block = ContactDetail.CONTACT_STATUS_UNBLOCK;
                ContactHelper.updateContact(contact);
            }
        });
        builder.show();
    }

    private void checkEmptyList() {
        // A null list, as well as an empty one, shows the empty view and hides both the list and
        // the content layout.
        if (listPrivateCallLog == null || listPrivateCallLog.isEmpty()) {
            listEmptyView.setVisibility(View.VISIBLE);
            listCallLogView.setVisibility(View.GONE);
            layoutContent.setVisibility(View.GONE);
        } else {
            listEmptyView.setVisibility(View.GONE);
            listCallLogView.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.VISIBLE);
        }
    }

    private void showDetailCallLog(CallLogDetail detail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog);
        builder.setTitle(R.string.calllog_title_detail);
        // The text is built from name, number and formatted date, and then one line for the call
        // type is appended.
        String message = detail.name + "\n" + detail.number + "\n" + DateUtils.convertTimeDetail(detail.date);
        switch (detail.type) {
            case Calls.INCOMING_TYPE:
                message = message + "\nIncomming Call" + "\nDuration:" + DateUtils.convertDuration(detail.duration);
                break;
            case Calls.MISSED_TYPE:
                message = message + "\nMissed Call";
                break;
            case Calls.BLOCKED_TYPE:
                message = message + "\n" + getString(R.string.calllog_refused_call);
                break;
            default:
                // Every type other than incoming, missed and blocked is shown with the outgoing label and a
                // duration line.
                message = message + "\nOutgoing Call" + "\nDuration:" + DateUtils.convertDuration(detail.duration);
                break;
        }
        builder.setMessage(message);
        builder.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_calllog, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_calllog_sync:
                CallLogHelper.syncCallLog(activity.getContentResolver());
                // Calling onResume directly reloads the private list after the sync and rebinds
                // the adapter.
                onResume();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only syncs; the list is reloaded the next time onResume runs.
                    CallLogHelper.syncCallLog(getActivity().getContentResolver());
                }
                break;
        }
    }
}
