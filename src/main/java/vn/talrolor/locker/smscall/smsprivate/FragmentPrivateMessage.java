/*
 * Shows the private SMS conversations as a list and lets the user pick some of them to delete or
 * to move back to the public message store. onResume registers a high-priority receiver for new
 * private messages and reloads the list through fetchConversation, and onPause unregisters that
 * receiver, so the two calls must stay paired. The fragment and its adapter share one list object.
 * The adapter keeps the pick flags and the detail/edit mode, while switchMode and checkFullPick
 * bring the menu items, the add button and the option bar into line with them. Delete and export
 * do their database work on a background task, then drop the picked entries from the list on the
 * UI thread.
 */
package vn.talrolor.locker.smscall.smsprivate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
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
import vn.talrolor.locker.smscall.ComposeSmsActivity;
import vn.talrolor.locker.smscall.SecuritySmsCallActivity;
import vn.talrolor.locker.smscall.database.ConversationDetail;
import vn.talrolor.locker.smscall.database.SMSHelper;
import vn.talrolor.locker.smscall.database.SmsDetail;

public class FragmentPrivateMessage extends Fragment implements ListPrivateConversationAdapter.OnClickListener {

    /**
     * Set in onCreateView from getActivity(). The cast throws if the fragment is hosted by any
     * other activity type.
     */
    SecuritySmsCallActivity activity;
    /**
     * This is the same object the adapter draws from, so removals and pick flags changed here show
     * after a notify call. fetchConversation and onActivityResult replace it whole.
     */
    ArrayList<ConversationDetail> listConversation;
    ListPrivateConversationAdapter listConversationAdapter;
    RecyclerView listConversationRecyclerView;
    LinearLayoutManager listConversationLayoutManager;
    private View listConversationEmpty;

    private View enableDefaultSmsLayout;
    /**
     * These menu items are assigned only in onPrepareOptionsMenu, and switchMode and checkFullPick
     * dereference them. Those methods may therefore run only after the options menu has been
     * prepared.
     */
    MenuItem selectAllMenu;
    MenuItem deselectallMenu;
    MenuItem deleteMenu;
    MenuItem exportMenu;
    MenuItem syncMenu;

    private FloatingActionButton addButton;
    private View layoutOption;
    private Button deleteButton, exportButton;

    public FragmentPrivateMessage() {
        // Required empty public constructor
    }

    /**
     * onActivityResult matches this code to recognise the result of the conversation picker.
     */
    public static final int REQUEST_CODE_ADD_NEW_PRIVATE_SMS = 3365;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are never invoked and
        // the menu fields stay null.
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (SecuritySmsCallActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_sms_private, container, false);
        AppController.loadAds((AdView) view.findViewById(R.id.adView));

        listConversationRecyclerView = (RecyclerView) view.findViewById(R.id.list_conversation);
        enableDefaultSmsLayout = (View) view.findViewById(R.id.enable_sms_default);
        listConversationEmpty = view.findViewById(R.id.list_sms_empty);
        // Tapping the empty-state view starts the same add flow as the floating button.
        listConversationEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addConversationToPrivate();
            }
        });
        // The string is parsed with Html.fromHtml so the resource can carry markup such as bold
        // text.
        Spanned text = Html.fromHtml(activity.getString(R.string.message_empty_private_sms));
        ((TextView) listConversationEmpty.findViewById(R.id.empty_status)).setText(text);
        ((TextView) listConversationEmpty.findViewById(R.id.empty_suggest_button)).setText(R.string.message_empty_private_sms_suggest_button);

        listConversationLayoutManager = new LinearLayoutManager(getActivity());
        listConversationRecyclerView.setLayoutManager(listConversationLayoutManager);

        addButton = (FloatingActionButton) view.findViewById(R.id.add_private_sms);
        layoutOption = view.findViewById(R.id.option_private_sms);
        deleteButton = (Button) layoutOption.findViewById(R.id.button_delete_private_conversation);
        exportButton = (Button) layoutOption.findViewById(R.id.button_export_private_conversation);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addConversationToPrivate();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListPickedConversation();
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportListPickedConversation();
            }
        });

        return view;
    }

    /**
     * Reloads every private conversation and builds a fresh adapter on the new list. It carries
     * over the old adapter's mode, so a reload in edit mode stays in edit mode.
     */
    public void fetchConversation(){
        listConversation = SMSHelper.getAllPrivateConversation();
        // 0 equals MODE_DETAIL, which is used on the first load when no adapter exists yet.
        int mode = 0;
        if(listConversationAdapter!=null){
            mode = listConversationAdapter.getMode();
        }
        listConversationAdapter = new ListPrivateConversationAdapter(activity, listConversation, this);
        listConversationAdapter.changeMode(mode);
        listConversationRecyclerView.setAdapter(listConversationAdapter);
    }

    /**
     * If this app is not the default SMS app, it only offers a dialog to make it the default.
     * Otherwise it opens the conversation picker, whose result arrives in onActivityResult.
     */
    protected void addConversationToPrivate() {
        boolean isDefault = SMSHelper.isDefaultSms(activity);
        if(!isDefault){
            AppTracker.trackerButton(activity, "add_message_button_no_default_sms");
            new AlertDialog.Builder(activity)
            .setTitle(R.string.title_notice)
            .setMessage(R.string.sms_call_set_my_default_sms)
            .setNegativeButton(R.string.button_cancel, null)
            .setPositiveButton(R.string.button_active, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SMSHelper.setDefaultSms(activity);
                }
            }).show();
        }else{
            AppTracker.trackerButton(activity, "add_message_button_default_sms");
            Intent intent = new Intent(activity, ShowPickerListConversationActivity.class);
            // Started from the fragment rather than the activity, so the result is delivered to
            // this fragment's onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_ADD_NEW_PRIVATE_SMS);
        }
    }

    public void exportListPickedConversation() {
        // The confirmation dialog is built only inside the Runnable handed to
        // SMSHelper.checkDefaultSmsWithAlert. Delete, by contrast, shows its dialog directly.
        SMSHelper.checkDefaultSmsWithAlert(activity, new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog);
                builder.setTitle(R.string.title_notice);
                builder.setMessage(R.string.message_export_conversation);
                builder.setPositiveButton(R.string.button_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppTracker.trackerButton(activity, "export_private_conversation");
                        processExportPickedConversation();
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, null);
                builder.show();
            }
        });
    }

    /**
     * For every picked conversation, each message is written to the public store and then its
     * private copy is deleted. A progress dialog stays up while this runs.
     */
    private void processExportPickedConversation(){
        new AsyncTask<Void, Void, Void>(){

            ProgressDialog progress;
            @Override
            protected void onPreExecute() {
                progress = new ProgressDialog(activity);
                progress.setTitle(R.string.message_export_conversation_title);
                progress.setMessage(activity.getString(R.string.action_processing));
                progress.show();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The background thread only reads the list here. Removing the picked entries is
                // left to onPostExecute on the UI thread, which is the thread the adapter reads
                // from.
                for(int i = listConversation.size() -1; i>=0; i--){
                    if(listConversation.get(i).isPick){
                        ConversationDetail conversation = listConversation.get(i);
                        for(SmsDetail sms : conversation.details){
                            // Each message is added to the public store before its private copy is
                            // deleted.
                            SMSHelper.addMessageToPublic(activity.getContentResolver(), sms);
                            SMSHelper.deletePrivateMessage(sms);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progress.dismiss();
                // The picked rows are removed first, so the notify, the empty check and the
                // full-pick check all see the shortened list. Example: with 3 rows and 2 picked, 1
                // row is left with 0 picks. checkFullPick then sees 1 item against 0 picks, shows
                // select-all and disables both buttons.
                removePickedConversations();
                listConversationAdapter.notifyDataSetChanged();
                checkEmptyListConversation();
                if(listConversation.isEmpty()){
                    // Passing -1 means no row is pre-picked. Leaving edit mode once nothing is
                    // left also hides the option bar.
                    switchMode(-1, ListPrivateConversationAdapter.MODE_DETAIL);
                }else{
                    checkFullPick();
                }
            }
        }.execute();

    }

    /**
     * Drops the picked conversations from the shown list once the background task has exported or
     * deleted them; it runs on the UI thread, which the adapter reads the list from.
     */
    private void removePickedConversations() {
        for (int i = listConversation.size() - 1; i >= 0; i--) {
            if (listConversation.get(i).isPick) listConversation.remove(i);
        }
    }

    /**
     * Asks for confirmation, then runs processDeletePickedConversation. Unlike export, it runs no
     * default-SMS check first.
     */
    public void deleteListPickedConversation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog);
        builder.setTitle(R.string.title_notice);
        builder.setMessage(R.string.message_delete_conversation);
        builder.setPositiveButton(R.string.button_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppTracker.trackerButton(activity, "delete_private_conversation");
                processDeletePickedConversation();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.show();
    }

    /**
     * Same flow as export, except that the private copies are only deleted and nothing is written
     * to the public store.
     */
    private void processDeletePickedConversation(){
        new AsyncTask<Void, Void, Void>(){

            ProgressDialog progress;
            @Override
            protected void onPreExecute() {
                progress = new ProgressDialog(activity);
                progress.setTitle(R.string.message_delete_conversation_title);
                progress.setMessage(activity.getString(R.string.action_processing));
                progress.show();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                for(int i = listConversation.size() -1; i>=0; i--){
                    if(listConversation.get(i).isPick){
                        ConversationDetail conversation = listConversation.get(i);
                        for(SmsDetail sms : conversation.details){
                            SMSHelper.deletePrivateMessage(sms);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progress.dismiss();
                removePickedConversations();
                listConversationAdapter.notifyDataSetChanged();
                checkEmptyListConversation();
                if(listConversation.isEmpty()){
                    switchMode(-1, ListPrivateConversationAdapter.MODE_DETAIL);
                }else{
                    checkFullPick();
                }
            }
        }.execute();

    }

    /**
     * Handles ACTION_NEW_PRIVATE_MESSAGE as follows. The message is marked unseen and unread,
     * saved, and placed at the top of the list, and the empty state is refreshed. abortBroadcast
     * then stops an ordered broadcast from reaching receivers of lower priority.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(ComposeSmsActivity.ACTION_NEW_PRIVATE_MESSAGE.equals(action)){
                // The intent must carry a SmsDetail under "sms". The next line dereferences it.
                SmsDetail sms = (SmsDetail) intent.getSerializableExtra("sms");
                sms.seen = SMSHelper.MESSAGE_IS_NOT_SEEN;
                sms.read = SMSHelper.MESSAGE_IS_NOT_READ;
                SMSHelper.updatePrivateSms(sms);
                listConversationAdapter.addNewMessage(sms);
                checkEmptyListConversation();
                abortBroadcast();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused, or the key listener below never receives
        // the Back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only in edit mode, where it returns the list to detail mode.
                // Otherwise it returns false, so normal back handling goes ahead.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if(listConversationAdapter.isEditMode()){
                        switchMode(-1, ListPrivateConversationAdapter.MODE_DETAIL);
                        return true;
                    }
                }
                return false;
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(ComposeSmsActivity.ACTION_NEW_PRIVATE_MESSAGE);
        // 1000 is the usual highest priority, so this receiver runs before lower-priority
        // receivers of the ordered broadcast and can abort it for them.
        filter.setPriority(1000);
        // Only senders holding the app's signature permission reach this receiver.
        getActivity().registerReceiver(receiver, filter, vn.talrolor.locker.Manifest.permission.LISTEN_NEW_SMS, null);

        // This must run before the branch below, because checkEmptyListConversation reads
        // listConversation.
        fetchConversation();


        // When this app is not the default SMS app, the enable prompt replaces the empty-state
        // view. The list's own visibility is left as it was.
        if(!SMSHelper.isDefaultSms(activity)){
            enableDefaultSmsLayout.setVisibility(View.VISIBLE);
            listConversationEmpty.setVisibility(View.GONE);
            Button button = (Button) enableDefaultSmsLayout.findViewById(R.id.enable_my_sms);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SMSHelper.setDefaultSms(activity);
                }
            });
        }else{
            enableDefaultSmsLayout.setVisibility(View.GONE);
            checkEmptyListConversation();
        }
    }

    public void checkEmptyListConversation() {
        if(listConversation.isEmpty()){
            listConversationRecyclerView.setVisibility(View.GONE);
            listConversationEmpty.setVisibility(View.VISIBLE);
        }else{
            listConversationRecyclerView.setVisibility(View.VISIBLE);
            listConversationEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registerReceiver call in onResume. Each resume registers the receiver again.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * In edit mode a tap toggles the row's pick. Otherwise it opens the conversation's thread as
     * private. The compose screen is started from the host activity with request code 65, so its
     * result goes to the activity, not to this fragment.
     */
    @Override
    public void onTextClick(View view, int position) {
        if(listConversationAdapter.isEditMode()){
            listConversationAdapter.changePick(position);
            checkFullPick();
        }else{
            ConversationDetail conversation = listConversationAdapter.getItem(position);
            Intent intent = new Intent(activity, ComposeSmsActivity.class);
            intent.putExtra("thread_id", conversation.getThreadId());
            intent.putExtra("isprivate", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivityForResult(intent, 65);
        }
    }

    @Override
    public void onPickerOptionClick(View view, int position) {
        listConversationAdapter.changePick(position);
        checkFullPick();
    }

    @Override
    public void onLongPress(View view, int position) {
        // A long press flips the mode. Entering edit mode pre-picks the pressed row, and leaving
        // it clears all picks.
        if(listConversationAdapter.getMode() == ListPrivateConversationAdapter.MODE_DETAIL){
            AppTracker.trackerButton(activity, "long_press_sms_item");
            switchMode(position, ListPrivateConversationAdapter.MODE_EDIT);
        }else{
            switchMode(position, ListPrivateConversationAdapter.MODE_DETAIL);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_private_conversation, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        selectAllMenu = menu.findItem(R.id.menu_message_select_all);
        deselectallMenu = menu.findItem(R.id.menu_message_deselect_all);
        deleteMenu = menu.findItem(R.id.menu_message_delete);
        exportMenu = menu.findItem(R.id.menu_message_export);
        syncMenu = menu.findItem(R.id.menu_message_sync);

        // The menu items may be new objects after a rebuild, so the current mode is applied to
        // them again. The null check covers a menu prepared before the first fetchConversation.
        if(listConversationAdapter != null) switchMode(-1, listConversationAdapter.getMode());
    }

    /**
     * position >= 0 pre-picks that row when entering edit mode, and -1 means none. Leaving edit
     * mode always clears every pick. The adapter is notified at the end, because changeMode alone
     * redraws nothing.
     */
    public void switchMode(int position, int mode){
        listConversationAdapter.changeMode(mode);
        if(mode == ListPrivateConversationAdapter.MODE_EDIT){
            deleteMenu.setVisible(false);
            exportMenu.setVisible(false);
            syncMenu.setVisible(false);
            selectAllMenu.setVisible(true);
            deselectallMenu.setVisible(true);
            addButton.setVisibility(View.GONE);
            layoutOption.setVisibility(View.VISIBLE);
            // Example: a long press on row 2 in detail mode sets listConversation.get(2).isPick,
            // so checkFullPick counts 1 pick and enables delete and export.
            if(position >= 0) listConversation.get(position).isPick = true;
            checkFullPick();
        }else{
            deleteMenu.setVisible(true);
            exportMenu.setVisible(true);
            syncMenu.setVisible(true);
            selectAllMenu.setVisible(false);
            deselectallMenu.setVisible(false);
            listConversationAdapter.unCheckAll();
            addButton.setVisibility(View.VISIBLE);
            layoutOption.setVisibility(View.GONE);
        }
        listConversationAdapter.notifyDataSetChanged();
    }

    /**
     * Shows select-all unless every row is picked, and enables the option bar buttons only when at
     * least one row is picked. Example: 4 rows with 4 picks shows deselect-all. An empty list
     * gives 0 == 0, so deselect-all shows and both buttons are disabled.
     */
    public void checkFullPick(){
        if(listConversationAdapter.getItemCount() == listConversationAdapter.getTotalPick()){
            selectAllMenu.setVisible(false);
            deselectallMenu.setVisible(true);
        }else{
            selectAllMenu.setVisible(true);
            deselectallMenu.setVisible(false);
        }
        if(listConversationAdapter.getTotalPick() == 0){
            deleteButton.setEnabled(false);
            exportButton.setEnabled(false);
        }else{
            deleteButton.setEnabled(true);
            exportButton.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The delete and export menu items only enter edit mode. The actual work starts from
            // the option bar buttons.
            case R.id.menu_message_delete:
                switchMode(-1, ListPrivateConversationAdapter.MODE_EDIT);
                break;
            case R.id.menu_message_export:
                switchMode(-1, ListPrivateConversationAdapter.MODE_EDIT);
                break;
            case R.id.menu_message_sync:
                // The sync runs synchronously on the UI thread, and then refreshPager(0) is called
                // on the host activity.
                SMSHelper.syncPrivateMessage(activity.getContentResolver());
                activity.refreshPager(0);
                break;
            case R.id.menu_message_select_all:
                listConversationAdapter.checkAll();
                checkFullPick();
                break;
            case R.id.menu_message_deselect_all:
                listConversationAdapter.unCheckAll();
                checkFullPick();
                break;
        }
        // Returns the superclass result even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list is reloaded only when the picker returns RESULT_OK with the "change" extra set
        // to true.
        if(requestCode == REQUEST_CODE_ADD_NEW_PRIVATE_SMS && resultCode == Activity.RESULT_OK){
            boolean change = data.getBooleanExtra("change", false);
            if(change){
                try{
                    // The new list is assigned here and also handed to the existing adapter, so
                    // both keep referring to the same object and the current mode is kept. Any
                    // exception is printed and the old list stays shown.
                    listConversation = SMSHelper.getAllPrivateConversation();
                    listConversationAdapter.updateData(listConversation);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
