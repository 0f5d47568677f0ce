/*
 * Shows one private contact, loaded by the integer "id" extra, with its name, number, block status
 * and private call log, which PrivateContactDetailAdapter lists. The call and message buttons hand
 * the number to ContactHelper, and a long press on the number offers to copy it. The block button
 * asks for confirmation in a dialog before writing the new block value through
 * ContactHelper.updateContact. The toolbar menu switches between a read-only view and an edit mode
 * in which only the name can be changed; saving writes a changed name through ContactHelper and
 * CallLogHelper and sets RESULT_OK. The single isEditMode flag drives the menu items, the field
 * states and the back handling.
 */
package vn.talrolor.locker.smscall.contact;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.CallLogDetail;
import vn.talrolor.locker.smscall.database.CallLogHelper;
import vn.talrolor.locker.smscall.database.ContactDetail;
import vn.talrolor.locker.smscall.database.ContactHelper;

public class PrivateContactDetailActivity extends AppCompatActivity {
    /**
     * Is loaded in onCreate, and every listener and dialog reads or writes this object. onCreate
     * ends the activity early when it is null.
     */
    ContactDetail contact;
    RecyclerView contactListView;
    LinearLayoutManager contactLayoutManager;
    ArrayList<CallLogDetail> listCallLog;
    private EditText contactnameEditText;
    private ImageView blockstatusImageView;

    private View callNow;
    private View sendSms;

    /**
     * Read by showMode, onBackPressed and the home button, and changed only through setMode.
     */
    private boolean isEditMode = false;
    /**
     * Assigned in onPrepareOptionsMenu. showMode uses both items, so it must not run before the
     * menu has been prepared.
     */
    MenuItem editMenuItem;
    MenuItem saveMenuItem;

    /**
     * Builds a list dialog from the contact_phone_option_list array. Only the first entry has an
     * action, copying the number; any other choice just closes the dialog. Returning true marks
     * the long press as handled.
     */
    private View.OnLongClickListener phoneNumberLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PrivateContactDetailActivity.this, R.style.AppTheme_AlertDialog);
            builder.setTitle(contact.number);
            builder.setItems(R.array.contact_phone_option_list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            // The clip label is empty; only the clip text carries the number.
                            ClipData clip = ClipData.newPlainText("", contact.number);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(PrivateContactDetailActivity.this, R.string.contact_detail_number_copied, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
            builder.show();
            return true;
        }
    };

    private View.OnClickListener callNowListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ContactHelper.makePhoneCall(PrivateContactDetailActivity.this, contact.number);
        }
    };

    private View.OnClickListener messageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ContactHelper.sendMessenger(PrivateContactDetailActivity.this, contact.number, true);
        }
    };

    private View.OnClickListener addblockListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A block value of 1 means blocked. Any other value is treated as not blocked and
            // offers blocking.
            if (contact.block == ContactDetail.CONTACT_STATUS_BLOCK) {
                showAlertUnblockContact();
            } else {
                showAlertBlockContact();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which is looked up like any other id.
        int id = getIntent().getIntExtra("id", 0);
        contact = ContactHelper.getPrivateContactById(id);
        // Finishing happens before setContentView, so no view field is set yet. The return keeps
        // the rest of onCreate from running against those unset views.
        if (contact == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_contact_private_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.contact_detail_title);

        contactnameEditText = (EditText) findViewById(R.id.contact_name);
        TextView sendernumber = ((TextView) findViewById(R.id.contact_number));
        sendernumber.setOnLongClickListener(phoneNumberLongClickListener);
        contactnameEditText.setText(contact.display_name);
        sendernumber.setText(contact.number);

        callNow = findViewById(R.id.button_call);
        sendSms = findViewById(R.id.button_message);

        callNow.setOnClickListener(callNowListener);
        sendSms.setOnClickListener(messageListener);
        // This second pair of call and message buttons shares the same listeners but, unlike
        // callNow and sendSms, stays visible in edit mode.
        findViewById(R.id.button_call_1).setOnClickListener(callNowListener);
        findViewById(R.id.button_message_1).setOnClickListener(messageListener);


        blockstatusImageView = (ImageView) findViewById(R.id.contact_status_blocking);
        if (contact.block == ContactDetail.CONTACT_STATUS_BLOCK) {
            blockstatusImageView.setVisibility(View.VISIBLE);
        } else {
            blockstatusImageView.setVisibility(View.GONE);
        }
        findViewById(R.id.button_add_to_block).setOnClickListener(addblockListener);


        // The call log is fetched once by the contact's number and is not reloaded while the
        // activity stays open.
        listCallLog = CallLogHelper.getAllPrivateCallLogByNumber(contact.number);
        contactListView = (RecyclerView) findViewById(R.id.list_calllog);
        contactLayoutManager = new LinearLayoutManager(this);
        contactListView.setLayoutManager(contactLayoutManager);
        contactListView.setAdapter(new PrivateContactDetailAdapter(this, listCallLog));
    }

    /**
     * Nothing changes until the positive button is pressed. At that point the field, the store and
     * the icon are updated together, and cancel leaves everything as it was.
     */
    private void showAlertBlockContact() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
        builder.setTitle(R.string.contact_detail_block_title);
        builder.setMessage(R.string.contact_detail_block_message);
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.setPositiveButton(R.string.button_block, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                contact.block = ContactDetail.CONTACT_STATUS_BLOCK;
                ContactHelper.updateContact(contact);
                blockstatusImageView.setVisibility(View.VISIBLE);
            }
        });
        builder.show();
    }

    /**
     * Works the same way as showAlertBlockContact, but writes 0 and hides the blocking icon.
     */
    private void showAlertUnblockContact() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
        builder.setTitle(R.string.contact_detail_unblock_title);
        builder.setMessage(R.string.contact_detail_unblock_message);
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.setPositiveButton(R.string.button_unblock, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                contact.block = ContactDetail.CONTACT_STATUS_UNBLOCK;
                ContactHelper.updateContact(contact);
                blockstatusImageView.setVisibility(View.GONE);

            }
        });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_detail_option, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs each time the menu is prepared, so the visible items always follow isEditMode. This is
     * also where the cached menu items are assigned before showMode uses them.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        editMenuItem = menu.findItem(R.id.contact_edit);
        saveMenuItem = menu.findItem(R.id.contact_edit_save);
        showMode();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * In edit mode, enables the name field with suggestions turned off, puts the cursor after the
     * last character, hides the call and message buttons and asks for the keyboard. View mode
     * reverses each step and blocks text input with TYPE_NULL.
     */
    private void showMode() {
        if (isEditMode) {
            editMenuItem.setVisible(false);
            saveMenuItem.setVisible(true);
            contactnameEditText.setEnabled(true);
            contactnameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            contactnameEditText.setSelection(contactnameEditText.getText().length());

            contactnameEditText.setFocusable(true);
            getSupportActionBar().setTitle(R.string.contact_edit_title);
            callNow.setVisibility(View.INVISIBLE);
            sendSms.setVisibility(View.INVISIBLE);
            showKeyboard();
        } else {
            editMenuItem.setVisible(true);
            saveMenuItem.setVisible(false);
            contactnameEditText.setEnabled(false);
            contactnameEditText.setInputType(InputType.TYPE_NULL);
            getSupportActionBar().setTitle(R.string.contact_detail_title);
            callNow.setVisibility(View.VISIBLE);
            sendSms.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }

    /**
     * Goes through showMode on every change so the flag and what the screen shows never differ.
     */
    private void setMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        showMode();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is only a request, and the system may choose not to show the keyboard.
        imm.showSoftInput(contactnameEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contactnameEditText.getWindowToken(), 0);
    }

    /**
     * In edit mode, the back key asks before leaving so an unsaved name edit is not dropped
     * silently.
     */
    @Override
    public void onBackPressed() {
        if (isEditMode) {
            showAlert();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Discard finishes without saving. The negative Edit button only closes the dialog and stays
     * in edit mode.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PrivateContactDetailActivity.this, R.style.AppTheme_AlertDialog);
        builder.setTitle(R.string.contact_edit_discard_change_title);
        builder.setMessage(R.string.contact_edit_save_message);
        builder.setPositiveButton(R.string.button_discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.button_edit, null);
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow follows the same rule as the back key.
            case android.R.id.home:
                if (isEditMode) {
                    showAlert();
                } else {
                    finish();
                }
                break;
            case R.id.contact_edit:
                setMode(true);
                break;
            case R.id.contact_edit_save:
                // setMode(false) runs first but leaves the typed text in the field, so changeName
                // still reads the edited name.
                setMode(false);
                changeName();
                break;
            default:
                break;
        }
        // super is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves only when the text differs from the stored name, so an unchanged save writes nothing
     * and sets no result. Otherwise RESULT_OK is set, and the updated contact is passed to
     * ContactHelper.updateContact and CallLogHelper.updateContactDetail.
     */
    private void changeName() {
        if (!contact.display_name.equals(contactnameEditText.getText().toString())) {
            setResult(RESULT_OK);
            contact.display_name = contactnameEditText.getText().toString();
            ContactHelper.updateContact(contact);
            CallLogHelper.updateContactDetail(contact);
        }
    }
}
