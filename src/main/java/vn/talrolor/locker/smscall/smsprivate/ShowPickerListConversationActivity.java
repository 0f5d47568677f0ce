package vn.talrolor.locker.smscall.smsprivate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.ContactDetail;
import vn.talrolor.locker.smscall.database.ContactHelper;
import vn.talrolor.locker.smscall.database.ConversationDetail;
import vn.talrolor.locker.smscall.database.SMSHelper;
import vn.talrolor.locker.smscall.smspublic.ListConversationAdapter;

/**
 * Lists the public conversations; tapping one makes its sender a private contact, which moves the
 * conversation into private storage, and returns "change" true with RESULT_OK.
 */
public class ShowPickerListConversationActivity extends AppCompatActivity implements ListConversationAdapter.OnItemTouchListener {

    ListConversationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_conversation);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView list = (RecyclerView) findViewById(R.id.list_conversation);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ListConversationAdapter(this, SMSHelper.getAllPublicConversations(this), this);
        list.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View v, int pos) {
        ConversationDetail conversation = adapter.getItem(pos);
        ContactDetail contact = ContactHelper.getPublicContactFromAddress(getContentResolver(),
                conversation.fetchAddressInListSms());
        ContactHelper.addContactToPrivate(this, contact);
        setResult(RESULT_OK, new Intent().putExtra("change", true));
        finish();
    }

    @Override
    public void onItemLongPress(View v, int pos) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
