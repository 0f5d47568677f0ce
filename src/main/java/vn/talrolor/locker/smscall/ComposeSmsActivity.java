/*
 * Shows one SMS conversation, either a public thread from the device's SMS provider or a private
 * one kept through SMSHelper, and lets the user write and send replies. The activity has two
 * states: the address is known, or the user picks a recipient through a contact-suggestion field
 * in the toolbar. onCreate resolves the conversation from the intent, updateStateConversation
 * marks messages read and pulls out any draft, and initViewConversation (run on resume, on a new
 * intent and after a recipient is confirmed) builds or refreshes the message list. sendSMS stores
 * an outgoing message before handing it to SmsManager with per-part sent and delivered
 * PendingIntents. Two receivers, live only between onResume and onPause, add incoming messages of
 * the open thread and refresh the status of sent ones. Leaving through back or up saves, updates
 * or deletes a draft; the thread id is reported through setResult at most once, guarded by
 * isUpdatedConversation.
 */
package vn.talrolor.locker.smscall;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.ContactHelper;
import vn.talrolor.locker.smscall.database.ConversationDetail;
import vn.talrolor.locker.smscall.database.SMSHelper;
import vn.talrolor.locker.smscall.database.SmsDetail;
import vn.talrolor.locker.smscall.smspublic.ConversationAdapter;
import vn.talrolor.locker.smscall.smspublic.DeliveryBroadcastReceiver;
import vn.talrolor.locker.utils.DateUtils;
import vn.talrolor.locker.utils.SoundUtils;

public class ComposeSmsActivity extends AppCompatActivity {
    /**
     * Broadcast actions handled by receiveSmsBroadcastReceiver: a public message arrives with a
     * Uri under "uri", a private one with a serialized SmsDetail under "sms".
     */
    public static final String ACTION_NEW_PRIVATE_MESSAGE = "vn.talrolor.locker.action.NEW_PRIVATE_MESSAGE";
    public static final String ACTION_NEW_PUBLIC_MESSAGE = "vn.talrolor.locker.action.NEW_PUBLIC_MESSAGE";
    /**
     * Handled by updateSendMessageReceiver, which reads "isprivate" and a serialized SmsDetail
     * under "sms" and refreshes the matching row.
     */
    public static final String ACTION_UPDATE_SEND_MESSAGE = "vn.talrolor.locker.action.UPDATE_MESSAGE";

    /**
     * Base of the remaining-characters counter. For example, if divideMessage splits a text into
     * parts of 153 and 47 characters, the counter shows 160 - 47 = 113 and the part count, as
     * "113/2".
     */
    public static final int SMS_MAX_LENGTH = 160;
    /**
     * EXIST_ADDRESS shows the sender header and the message list; PICK_PHONE shows the search
     * field and builds no list until an address is confirmed.
     */
    private static final int STATE_SMS_EXIST_ADDRESS = 1, STATE_SMS_PICK_PHONE = 2;

    /**
     * Read by the send button, the body touch listener, confirmSender and confirmExitCompose to
     * choose their path, so it must be changed before updateStateConversation runs.
     */
    private int state;

    RecyclerView listMessage;
    ConversationAdapter adapter;

    View searchLayout;
    AutoCompleteTextView senderSearchView;
    View senderInfoLayout;
    TextView senderName, senderNumber;

    ImageView inputTypeChangeView, inputCheckView, send;
    EditText smsbody;
    TextView smssize;
    ImageView smsemoji;

    ConversationDetail conversation;

    ListContactSuggestion listSuggestAdapter;
    /**
     * Tracks which input type the recipient field uses; the toolbar toggle flips it together with
     * the field's input type and icon.
     */
    boolean isTypingNumber = false;
    LinearLayoutManager listManager;

    /**
     * Draft found among the conversation's messages; it is taken out of the list, its text loaded
     * into the body, and it is then updated or deleted on exit instead of a second draft being
     * added.
     */
    SmsDetail draftMessage;

    /**
     * Set once any result intent has been given, so later sends, arrivals or seen changes do not
     * call setResult again.
     */
    private boolean isUpdatedConversation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_sms);

        AppTracker.trackerScreen(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listMessage = (RecyclerView) findViewById(R.id.conversation);
        listManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages, which sit last in the list, in view
        // when the conversation opens.
        listManager.setStackFromEnd(true);
        listMessage.setLayoutManager(listManager);

        searchLayout = toolbar.findViewById(R.id.search_layout);
        senderSearchView = (AutoCompleteTextView) toolbar.findViewById(R.id.sms_sender);

        senderInfoLayout = toolbar.findViewById(R.id.sender_layout);
        senderName = (TextView) senderInfoLayout.findViewById(R.id.sender_name);
        senderNumber = (TextView) senderInfoLayout.findViewById(R.id.sender_number);

        inputTypeChangeView = (ImageView) toolbar.findViewById(R.id.compose_sms_keyboard_layout);
        inputCheckView = (ImageView) toolbar.findViewById(R.id.compose_sms_check_sender);

        smsbody = (EditText) findViewById(R.id.sms_body);
        smssize = (TextView) findViewById(R.id.sms_size);
        smsemoji = (ImageView) findViewById(R.id.sms_emoticon);
        smsemoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        send = (ImageView) findViewById(R.id.sms_send);

        // handle from open intent send sms.
        if (getIntent().getData() != null) {
            // Started by another app with a data Uri; the recipient is the Uri's scheme-specific
            // part, so "smsto:12345" yields "12345", and an empty part leaves the user to pick a
            // number.
            Log.v("XMOB", "Has Data from another App");
            // Preset so the activity opens in picking mode if the address cannot be read.
            state = STATE_SMS_PICK_PHONE;
            String scheme;
            Uri schemedata;
            // This local shadows the smsbody field, which is reached through this.smsbody below.
            String smsbody;

            scheme = getIntent().getScheme();
            schemedata = getIntent().getData();
            smsbody = getIntent().getStringExtra("sms_body");

            try {
                // A missing "sms_body" extra becomes an empty string so setText and the logging
                // below get a value.
                if (smsbody == null)
                    smsbody = "";
                Log.v("XMOB", scheme);
                Log.v("XMOB", schemedata.getSchemeSpecificPart());
                Log.v("XMOB", smsbody);
                String address = schemedata.getSchemeSpecificPart();
                if (address != null && !address.isEmpty()) {
                    state = STATE_SMS_EXIST_ADDRESS;
                    // Privacy comes from whether the address is one of the private contacts, not
                    // from any extra.
                    boolean isPrivate = ContactHelper.containPrivateContact(address);

                    conversation = new ConversationDetail(address, isPrivate).fetchDataFromAddress(ComposeSmsActivity.this);
                } else {
                    state = STATE_SMS_PICK_PHONE;
                    conversation = new ConversationDetail(false);
                }

                this.smsbody.setText(smsbody);

            } catch (Exception ex) {
                ex.printStackTrace();
            }


        } else {
            // Started inside the app: a positive "thread_id" takes precedence over "address", and
            // with neither the activity opens in picking mode, keeping the "isprivate" extra for
            // the new conversation.
            int thread_id = getIntent().getIntExtra("thread_id", -1);
            String address = getIntent().getStringExtra("address");
            String smsbody = getIntent().getStringExtra("sms_body");
            if (smsbody == null)
                smsbody = "";
            this.smsbody.setText(smsbody);

            boolean isPrivate = getIntent().getBooleanExtra("isprivate", false);
            if (thread_id > 0) {
                conversation = new ConversationDetail(thread_id, isPrivate).fetchDataFromId(ComposeSmsActivity.this);
                state = STATE_SMS_EXIST_ADDRESS;
            } else if (address != null) {
                conversation = new ConversationDetail(address, isPrivate).fetchDataFromAddress(ComposeSmsActivity.this);
                state = STATE_SMS_EXIST_ADDRESS;
            } else {
                state = STATE_SMS_PICK_PHONE;
                conversation = new ConversationDetail(isPrivate);
            }
        }

        listSuggestAdapter = new ListContactSuggestion(this);
        senderSearchView.setAdapter(listSuggestAdapter);
        // The suggestion drop-down is anchored to the toolbar so it opens below the whole bar
        // rather than the narrow field.
        senderSearchView.setDropDownAnchor(R.id.toolbar);

        // The message list is not built here; onResume runs after onCreate and calls
        // initViewConversation.
        setupListenerView();
        updateStateConversation();
    }

    /**
     * PICK_PHONE only swaps the toolbar views; EXIST_ADDRESS fills the header, re-derives privacy,
     * makes sure the conversation has data and a thread id, writes unread messages back as read
     * and extracts the draft.
     */
    private void updateStateConversation() {
        switch (state) {
            case STATE_SMS_PICK_PHONE:
                searchLayout.setVisibility(View.VISIBLE);
                senderInfoLayout.setVisibility(View.GONE);
                break;
            case STATE_SMS_EXIST_ADDRESS:
                searchLayout.setVisibility(View.GONE);
                senderInfoLayout.setVisibility(View.VISIBLE);
                senderName.setText(conversation.getSenderName());
                senderNumber.setText(conversation.getSenderAddress());

                // Privacy is recomputed from the private contacts whenever an address is known,
                // overriding what the intent said.
                if (conversation.getSenderAddress() != null) {
                    if (ContactHelper.containPrivateContact(conversation.getSenderAddress().toString())) {
                        conversation.type(true);
                    } else
                        conversation.type(false);
                }

                // A public conversation without a thread id reloads its data from the address; a
                // private one only fetches its id below.
                if (!(conversation.getThreadId() > 0) && !conversation.isPrivate) {
                    conversation.fetchDataFromAddress(this);
                }
                if (!(conversation.getThreadId() > 0)) {
                    conversation.fetchId();
                }

                // The number line is hidden when there is no address or the name is the same text
                // as the address, so it is not shown twice.
                if (conversation.getSenderAddress() == null
                        || conversation.getSenderAddress().equals(conversation.getSenderName())) {
                    senderNumber.setVisibility(View.GONE);
                }

                // Each unread message is marked read in memory and written back to the private
                // store or the public provider according to the conversation type.
                for (SmsDetail sms : conversation.details) {
                    if (sms.read == SMSHelper.MESSAGE_IS_NOT_READ) {
                        sms.read = SMSHelper.MESSAGE_IS_READ;
                        if (conversation.isPrivate) {
                            SMSHelper.updatePrivateSms(sms);
                        } else
                            SMSHelper.updatePublicMessage(getContentResolver(), sms);
                    }
                    // If several drafts exist, the last one in the list is the one kept.
                    if (sms.type == Telephony.Sms.MESSAGE_TYPE_DRAFT) {
                        draftMessage = sms;
                    }
                }
                // The draft is removed after the loop, not inside it, since removing from the list
                // while iterating it would throw; it then appears only as editable text.
                if (draftMessage != null) {
                    smsbody.setText(draftMessage.body);
                    conversation.details.remove(draftMessage);
                }
                break;
        }
    }

    private void setupListenerView() {
        // Switches the recipient field between free text and a numeric keypad, with suggestions
        // off in both, and swaps the icon with it.
        inputTypeChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTypingNumber) {
                    inputTypeChangeView.setImageResource(R.drawable.ic_keyboard_white_36dp);
                    senderSearchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    isTypingNumber = false;
                } else {
                    inputTypeChangeView.setImageResource(R.drawable.ic_dialpad_white_36dp);
                    senderSearchView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    isTypingNumber = true;
                }
            }
        });
        inputCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSender();
            }
        });
        send.setOnClickListener(onSendClick);
        // A chosen suggestion row supplies DISPLAY_NAME and the phone NUMBER; the thread id is
        // then looked up in the public provider by that number before the state changes and the
        // list is built.
        senderSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor senderCursor = (Cursor) parent.getItemAtPosition(position);
                int COLUMN_NAME = senderCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int COLUMN_NUMBER = senderCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String name = senderCursor.getString(COLUMN_NAME);
                String number = senderCursor.getString(COLUMN_NUMBER);

                conversation.setSenderAddress(number);
                conversation.setSenderName(name);

                // Re-runs onCreateOptionsMenu so the call action reflects the new address.
                supportInvalidateOptionsMenu();

                searchLayout.setVisibility(View.GONE);

                conversation.id = SMSHelper.getPublicConversationThreadIdByAddress(getContentResolver(), conversation.getSenderAddress().toString());
                state = STATE_SMS_EXIST_ADDRESS;
                updateStateConversation();
                initViewConversation();
            }
        });
        senderSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Suggestions are requeried on each change, and the confirm icon shows only for
                // text PhoneNumberUtils accepts as a global number: "+84123" shows it, "Ann" hides
                // it, and an empty field hides it.
                if (s.length() > 0) {
                    listSuggestAdapter.getFilterQueryProvider().runQuery(s);
                    if (PhoneNumberUtils.isGlobalPhoneNumber(s.toString())) {
                        inputCheckView.setVisibility(View.VISIBLE);
                    } else {
                        inputCheckView.setVisibility(View.GONE);
                    }
                } else {
                    inputCheckView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Touching the body while a recipient is still being picked confirms whatever is typed;
        // returning false lets the EditText still take focus and place the cursor.
        smsbody.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (state == STATE_SMS_PICK_PHONE) {
                    confirmSender();
                }
                return false;
            }
        });
        smsbody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is visible only while the text needs more than one SMS; a
                // single-part message hides it.
                SmsManager sms = SmsManager.getDefault();
                ArrayList<String> parts = sms.divideMessage(s.toString());
                if (parts.size() > 1) {
                    if (smssize.getVisibility() == View.GONE)
                        smssize.setVisibility(View.VISIBLE);

                    int countdown = SMS_MAX_LENGTH - parts.get(parts.size() - 1).length();
                    smssize.setText(countdown + "/" + parts.size());
                } else {
                    if (smssize.getVisibility() == View.VISIBLE)
                        smssize.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Does nothing unless text is typed and the state is PICK_PHONE, so a call after the state has
     * moved on is a no-op; the name comes from public contacts by address.
     */
    private void confirmSender() {
        String address = senderSearchView.getText().toString();
        if (!address.isEmpty() && state == STATE_SMS_PICK_PHONE) {
            String name = ContactHelper.getPublicContactNameByAddress(getContentResolver(), address);

            conversation.setSenderAddress(address);
            conversation.setSenderName(name);
            getSupportActionBar().setTitle(conversation.getSenderName());

            supportInvalidateOptionsMenu();

            state = STATE_SMS_EXIST_ADDRESS;
            updateStateConversation();
            // initViewConversation must follow the state change, since it builds nothing while the
            // state is PICK_PHONE.
            initViewConversation();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's extras are not read; only the current conversation's list is refreshed.
        initViewConversation();
    }

    /** Each sent or delivered report gets its own pending intent, so its extras are never replaced. */
    private static int requestCode;

    //utility method
    private void sendSMS(int id, String phoneNumber, String message) {
        // A negative id means a new message: it is stored and shown first so its row id goes into
        // the broadcast extras; resendSms passes an existing id and nothing is added.
        if (id < 0)
            id = addMessageToSending(phoneNumber, message);
        if (!isUpdatedConversation) {
            isUpdatedConversation = true;
            Intent changeIntent = new Intent();
            changeIntent.putExtra("id", conversation.getThreadId());
            setResult(Activity.RESULT_OK, changeIntent);
        }
        SmsManager smsManager = SmsManager.getDefault();

        // Nothing is sent unless this app is the default SMS app.
        if (smsManager != null && SMSHelper.isDefaultSms(this)) {
            Log.v("XMOB", "Phone phone : " + phoneNumber + "\nMessage :" + message + "\nId : " + id);
            // divide Msg is Multi part
            ArrayList<String> parts = smsManager.divideMessage(message);
            // One part: a single sent and a single delivered PendingIntent, each with "totalpart"
            // 1 and no "part" extra.
            if (parts.size() <= 1) {
                // send one message
                Intent sentIntent = new Intent("vn.talrolor.locker.action.SMS_SENT");
                sentIntent.putExtra("id", id);
                sentIntent.putExtra("isprivate", conversation.isPrivate);
                sentIntent.putExtra("totalpart", 1);
                PendingIntent sentPI = PendingIntent.getBroadcast(this, requestCode++, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent deliveredIntent = new Intent(DeliveryBroadcastReceiver.SMS_DELIVERED);
                deliveredIntent.putExtra("id", id);
                deliveredIntent.putExtra("totalpart", 1);
                PendingIntent deliveredPI = PendingIntent.getBroadcast(this, requestCode++, deliveredIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                smsManager.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
            } else {
                // send multi part
                ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>(parts.size()),
                        deliveredPIs = new ArrayList<PendingIntent>(parts.size());
                // Each part gets its own sent and delivered PendingIntent with id, part index and
                // total count, so three parts take six request codes.
                int totalParts = parts.size();
                // Must send for each part
                for (int i = 0; i < totalParts; i++) {
                    Intent sentIntent = new Intent("vn.talrolor.locker.action.SMS_SENT");
                    sentIntent.putExtra("id", id);
                    sentIntent.putExtra("isprivate", conversation.isPrivate);
                    sentIntent.putExtra("part", i);
                    sentIntent.putExtra("totalpart", totalParts);
                    sentPIs.add(PendingIntent.getBroadcast(this, requestCode++, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                    Intent deliveredIntent = new Intent(DeliveryBroadcastReceiver.SMS_DELIVERED);
                    deliveredIntent.putExtra("id", id);
                    deliveredIntent.putExtra("isprivate", conversation.isPrivate);
                    deliveredIntent.putExtra("part", i);
                    deliveredIntent.putExtra("totalpart", totalParts);
                    deliveredPIs.add(PendingIntent.getBroadcast(this, requestCode++, deliveredIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
                smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentPIs, deliveredPIs);
            }
        }
    }

    /**
     * The message's stored type is switched back to outbox and its row refreshed before being sent
     * again under the same id.
     */
    public void resendSms(SmsDetail sms) {
        // an outbox message is one being sent again
        sms.type = Telephony.Sms.MESSAGE_TYPE_OUTBOX;
        if (conversation.isPrivate)
            SMSHelper.updatePrivateSms(sms);
        else
            SMSHelper.updatePublicMessage(getContentResolver(), sms);
        adapter.updateItem(sms);
        sendSMS(sms._id, sms.address, sms.body);
    }

    /**
     * Inserts the outgoing message into the public provider or the private store, depending on the
     * conversation, appends it to the list and returns the new row id.
     */
    private int addMessageToSending(String telNumber, String messageBody) {
        SmsDetail sms;
        if (!conversation.isPrivate) {
            sms = (SMSHelper.addSendMessageToPublic(getContentResolver(), telNumber, messageBody));
        } else {
            sms = (SMSHelper.addSendMessageToPrivate(telNumber, messageBody));
        }
        adapter.addMessage(sms);
        // A conversation that had no thread id yet fetches it after the insert, so later sends,
        // result intents and receiver checks have an id to compare with.
        if (!(conversation.getThreadId() > 0)) {
            conversation.fetchId();
        }
        // Scrolls to the last item, which is the message just appended.
        listMessage.scrollToPosition(adapter.getItemCount() - 1);
        Log.v("XMOB", "addMessageToSending , sendding sms id :" + sms._id + " , date : " + sms.date);
        return sms._id;
    }

    private View.OnClickListener onSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When this app is not the default SMS app, a dialog offers to make it the default;
            // the typed text stays in the field.
            if (!SMSHelper.isDefaultSms(ComposeSmsActivity.this)) {
                new AlertDialog.Builder(ComposeSmsActivity.this).setTitle(R.string.title_notice)
                        .setMessage(R.string.sms_call_set_my_default_sms)
                        .setNegativeButton(R.string.button_cancel, null)
                        .setPositiveButton(R.string.button_active, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SMSHelper.setDefaultSms(ComposeSmsActivity.this);
                            }
                        }).show();
            } else {
                String message = smsbody.getText().toString();
                switch (state) {
                    case STATE_SMS_EXIST_ADDRESS:
                        // An empty body sends nothing; the field is cleared only after a send.
                        if (!message.equals("")) {
                            sendSMS(-1, conversation.getSenderAddress().toString(), message);
                            smsbody.setText("");
                        }
                        break;
                    case STATE_SMS_PICK_PHONE:
                        // Picking mode: an empty recipient shows a toast; otherwise any draft is
                        // deleted and confirmSender sets the address and switches the state before
                        // the send uses it.
                        String address = senderSearchView.getText().toString();
                        if (address.isEmpty()) {
                            Toast.makeText(ComposeSmsActivity.this, R.string.message_empty_address, Toast.LENGTH_SHORT).show();
                        } else {
                            if (draftMessage != null) {
                                SMSHelper.deleteDraftMessage(getContentResolver(), conversation.isPrivate, draftMessage);
                            }
                            confirmSender();
                            if (!message.equals("")) {
                                sendSMS(-1, conversation.getSenderAddress().toString(), message);
                                smsbody.setText("");
                            }
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the registration in onResume; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(receiveSmsBroadcastReceiver);
        unregisterReceiver(updateSendMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter receiveFilter = new IntentFilter();
        receiveFilter.addAction(ACTION_NEW_PUBLIC_MESSAGE);
        receiveFilter.addAction(ACTION_NEW_PRIVATE_MESSAGE);
        // Priority 1000 places this receiver ahead of lower-priority ones for an ordered
        // broadcast, which lets abortBroadcast below stop them.
        receiveFilter.setPriority(1000);
        // Only senders holding the app's signature permission reach this receiver.
        registerReceiver(receiveSmsBroadcastReceiver, receiveFilter, vn.talrolor.locker.Manifest.permission.LISTEN_NEW_SMS, null);
        IntentFilter sendFilter = new IntentFilter();
        sendFilter.addAction(ACTION_UPDATE_SEND_MESSAGE);
        registerReceiver(updateSendMessageReceiver, sendFilter);
        // Runs on every resume: the first call builds the adapter, later ones hand it the
        // conversation's current messages.
        initViewConversation();
    }

    private BroadcastReceiver receiveSmsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Update conversation listview
            Log.v("XMOB", "ComposeSmsActivity Action : " + action);
            // Check action
            if (ACTION_NEW_PUBLIC_MESSAGE.equals(action)) {
                // The sound plays for every public message, whichever thread it belongs to.
                SoundUtils.makeSound(context);
                if (!isUpdatedConversation) {
                    isUpdatedConversation = true;
                    Intent changeIntent = new Intent();
                    changeIntent.putExtra("id", conversation.getThreadId());
                    ComposeSmsActivity.this.setResult(Activity.RESULT_OK, changeIntent);
                }
                SmsDetail sms = null;
                try {
                    // If the Uri or its lookup fails, sms stays null and the message is ignored
                    // here.
                    Uri uri = (Uri) intent.getParcelableExtra("uri");
                    sms = SMSHelper.getPublicSmsByUri(getContentResolver(), uri);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Only a message for the open thread is consumed: the broadcast is aborted, the
                // message marked seen and read in the provider, appended and scrolled into view.
                if (sms != null && conversation.getThreadId() == sms.thread_id) {
                    this.abortBroadcast();
                    sms.seen = SMSHelper.MESSAGE_IS_SEEN;
                    sms.read = SMSHelper.MESSAGE_IS_READ;
                    SMSHelper.updatePublicMessage(getContentResolver(), sms);
                    adapter.addMessage(sms);
                    listMessage.scrollToPosition(adapter.getItemCount() - 1);
                }
            } else if (ACTION_NEW_PRIVATE_MESSAGE.equals(action)) {
                // Private messages arrive fully serialized, so no lookup is needed; only the open
                // thread's messages are consumed.
                SmsDetail sms = (SmsDetail) intent.getSerializableExtra("sms");
                if (conversation.getThreadId() == sms.thread_id) {
                    this.abortBroadcast();
                    sms.seen = SMSHelper.MESSAGE_IS_SEEN;
                    sms.read = SMSHelper.MESSAGE_IS_READ;
                    SMSHelper.updatePrivateSms(sms);
                    adapter.addMessage(sms);
                    listMessage.scrollToPosition(adapter.getItemCount() - 1);
                }
            }
        }
    };

    private BroadcastReceiver updateSendMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isprivate = intent.getBooleanExtra("isprivate", false);
            SmsDetail sms = (SmsDetail) intent.getSerializableExtra("sms");
            // The row is refreshed only when both the privacy flag and the thread id match the
            // open conversation.
            if (isprivate == conversation.isPrivate && sms.thread_id == conversation.getThreadId()) {
                adapter.updateItem(sms);
            }
        }

    };

    private void initViewConversation() {
        Log.v("XMOB", "initViewConversation");
        // Nothing is built while picking a recipient; confirmSender or a chosen suggestion calls
        // this again after switching state.
        if (state != STATE_SMS_PICK_PHONE) {
            if (adapter == null) {

                // On first build, every unseen message is marked seen and written back; if any
                // changed, the thread id is returned as the result once.
                boolean isChangeSeen = false;
                for (SmsDetail sms : conversation.details) {
                    if (sms.seen == SMSHelper.MESSAGE_IS_NOT_SEEN) {
                        isChangeSeen = true;
                        sms.seen = SMSHelper.MESSAGE_IS_SEEN;
                        if (conversation.isPrivate)
                            SMSHelper.updatePrivateSms(sms);
                        else
                            SMSHelper.updatePublicMessage(getContentResolver(), sms);
                    }
                }
                if (isChangeSeen && !isUpdatedConversation) {
                    isUpdatedConversation = true;
                    Intent intent = new Intent();
                    intent.putExtra("id", conversation.getThreadId());
                    setResult(Activity.RESULT_OK, intent);
                }

                adapter = new ConversationAdapter(this, conversation.details, new ConversationAdapter.OnClickListener() {
                    @Override
                    public void onItemClick(View v, final int position) {
                        final SmsDetail sms = adapter.getItem(position);
                        // Only a tap on the failure icon opens options: 0 resends the message, 1
                        // deletes it from the list and its store.
                        if (v.getId() == R.id.message_send_fail) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ComposeSmsActivity.this);
                            builder.setTitle(R.string.message_title_option);
                            builder.setItems(R.array.message_error_option, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            resendSms(sms);
                                            break;
                                        case 1:
                                            adapter.deleteMessage(position, conversation.isPrivate);
                                            break;
                                    }
                                }
                            });
                            builder.show();
                        }
                    }

                    @Override
                    public void onItemLongPress(View v, final int position) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ComposeSmsActivity.this);
                        builder.setTitle(R.string.message_title_option);
                        // Long-press options: 0 shows details, 1 copies the body, 2 forwards it, 3
                        // deletes it.
                        builder.setItems(R.array.message_option, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final SmsDetail detail = adapter.getItem(position);
                                switch (which) {
                                    case 0:
                                        showMessageDetail(detail);
                                        break;
                                    case 1:
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("", detail.body);
                                        clipboard.setPrimaryClip(clip);
                                        break;
                                    case 2:
                                        // Forwarding opens a new compose screen with only the body
                                        // and privacy flag, so with no thread id or address it
                                        // starts in picking mode.
                                        Intent intent = new Intent(ComposeSmsActivity.this, ComposeSmsActivity.class);
                                        intent.putExtra("sms_body", detail.body);
                                        intent.putExtra("isprivate", conversation.isPrivate);
                                        startActivity(intent);
                                        break;
                                    case 3:
                                        adapter.deleteMessage(position, conversation.isPrivate);
                                        break;

                                }
                            }
                        });
                        builder.show();
                    }
                });
                listMessage.setAdapter(adapter);
            } else {
                adapter.updateData(conversation.details);
            }
        }
    }

    private void showMessageDetail(SmsDetail sms) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.message_title_detail);
        String message;
        // type 1 is a received message
        if (sms.type == 1)
            message = "From:" + sms.address;
        else
            message = "To:" + sms.address;

        // Sender or recipient line followed by the date formatted by DateUtils.
        message += "\nDate : " + DateUtils.convertTimeDetail(sms.date);
        builder.setMessage(message);
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_compose_sms, menu);
        MenuItem callItem = menu.findItem(R.id.ic_action_compose_sms_call);
        // The call action shows only for an address PhoneNumberUtils accepts as a global number; a
        // name-like sender such as "Bank" hides it.
        if (conversation != null && conversation.getSenderAddress() != null && PhoneNumberUtils.isGlobalPhoneNumber(conversation.getSenderAddress().toString())) {
            callItem.setVisible(true);
        } else
            callItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through the same draft handling as back, since it may finish the
                // activity.
                confirmExitCompose();
                break;
            case R.id.ic_action_compose_sms_call:
                ContactHelper.makePhoneCall(this, conversation.getSenderAddress().toString());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-empty text while picking asks before discarding, as there is no address to save a draft
     * for; with an address it updates the existing draft's body and time or adds a new draft, and
     * empty text deletes a leftover draft.
     */
    public void confirmExitCompose() {
        String text = smsbody.getText().toString();
        if (!text.isEmpty()) {
            if (state == STATE_SMS_PICK_PHONE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ComposeSmsActivity.this);
                builder.setTitle(R.string.title_notice);
                builder.setMessage(R.string.message_notice_discard_compose);
                builder.setPositiveButton(R.string.button_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ComposeSmsActivity.this.finish();
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, null);
                builder.show();
            } else {
                if (draftMessage != null) {
                    draftMessage.body = smsbody.getText().toString();
                    // The draft time is refreshed so its date reflects the latest edit.
                    draftMessage.date = System.currentTimeMillis();
                    if (conversation.isPrivate)
                        SMSHelper.updatePrivateSms(draftMessage);
                    else
                        SMSHelper.updatePublicMessage(getContentResolver(), draftMessage);
                } else {
                    if (conversation.isPrivate)
                        SMSHelper.addDraftMessageToPrivate(conversation.getSenderAddress().toString(), text);
                    else
                        SMSHelper.addDraftMessageToPublic(getContentResolver(), conversation.getSenderAddress().toString(), text);
                }
                this.finish();
            }
        } else {
            if (draftMessage != null) {
                if (conversation.isPrivate)
                    SMSHelper.deletePrivateMessage(draftMessage);
                else
                    SMSHelper.deletePublicMessage(getContentResolver(), draftMessage);
            }
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the draft handling instead of finishing directly.
        confirmExitCompose();
    }
}
