/*
 * Shows one public contact's SMS messages and call log entries in a single list and lets the user
 * move that contact to the private list. onCreate reads the contact from the intent, puts its name
 * and number in the toolbar, and turns the SMS and call log rows for its number into SmsCallDetail
 * items. It hands these to PublicContactDetailAdapter. All SMS items are added before all call
 * items, so the list is not merged by time across the two kinds.
 */
package vn.talrolor.locker.smscall.contact;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.CallLogDetail;
import vn.talrolor.locker.smscall.database.CallLogHelper;
import vn.talrolor.locker.smscall.database.ContactDetail;
import vn.talrolor.locker.smscall.database.ContactHelper;
import vn.talrolor.locker.smscall.database.SMSHelper;
import vn.talrolor.locker.smscall.database.SmsCallDetail;
import vn.talrolor.locker.smscall.database.SmsDetail;
import vn.talrolor.locker.utils.DateUtils;

public class PublicContactDetailActivity extends AppCompatActivity {
	ContactDetail contact;
	RecyclerView contactListView;
	LinearLayoutManager contactLayoutManager;
	
	ArrayList<SmsCallDetail> listDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The caller must supply this extra; the toolbar text below reads its fields directly.
		contact = (ContactDetail) getIntent().getSerializableExtra("contact");
		
		setContentView(R.layout.activity_contact_public_detail);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		TextView sendername = (TextView) toolbar
				.findViewById(R.id.sender_name);
		TextView sendernumber = (TextView) toolbar
				.findViewById(R.id.sender_number);
		
		
		sendername.setText(contact.display_name);
		sendernumber.setText(contact.number);
		
		// Both queries use the contact's number as stored, and each helper does its own phone
		// number matching.
		ArrayList<SmsDetail> listSMS = SMSHelper.getAllPublicMessageByAddress(getContentResolver(), contact.number);
		ArrayList<CallLogDetail> listCallLog = CallLogHelper.getAllPublicCallLogByNumber(getContentResolver(), contact.number);
		
		listDetail = new ArrayList<SmsCallDetail>();
		for (SmsDetail sms : listSMS) {
			SmsCallDetail detail = new SmsCallDetail();
			// 0 marks an SMS entry
			detail.type = 0;
			detail.detail = sms.body;
			detail.time = DateUtils.convertTime(sms.date);
			
			listDetail.add(detail);
		}
		
		for (CallLogDetail calllog : listCallLog) {
			SmsCallDetail detail = new SmsCallDetail();
			
			// Call items keep the call log's own type code (1 to 6), which the adapter uses to
			// pick an icon.
			detail.type = calllog.type;
			detail.time = DateUtils.convertTime(calllog.date);
			
			String body;
			// Only incoming and outgoing calls show a duration, as "label : duration"; reject and
			// refused-list calls show a label alone. Every other code falls to the missed-call
			// text, so a voicemail entry (type 4) is labelled as missed.
			switch (calllog.type) {
            case CallLogDetail.TYPE_INCOMING_CALL:
            	body = getString(R.string.calllog_incoming_call) + " : " + DateUtils.convertDuration(calllog.duration);
                break;
            case CallLogDetail.TYPE_OUTGOING_CALL:
            	body = getString(R.string.calllog_outgoing_call) + " : " + DateUtils.convertDuration(calllog.duration);
                break;
            case CallLogDetail.TYPE_REJECT_CALL:
            	body = getString(R.string.calllog_reject_call);
                break;
            case CallLogDetail.TYPE_REFUSED_LIST:
            	body = getString(R.string.calllog_refused_call);
                break;
            default:
                body = getString(R.string.calllog_missed_call);
                break;
        	}
			detail.detail = body;
			
			listDetail.add(detail);
		}
		
		contactListView = (RecyclerView) findViewById(R.id.list_detail);
		
		contactLayoutManager = new LinearLayoutManager(this);
		
		contactListView.setLayoutManager(contactLayoutManager);
		// The adapter keeps this same list instance rather than a copy.
		contactListView.setAdapter(new PublicContactDetailAdapter(this,listDetail));
		
		Button hide = (Button) findViewById(R.id.contact_detail_add_to_private);
		
		hide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RESULT_OK is set only on this path, so leaving by back keeps the default result.
				ContactHelper.addContactToPrivate(PublicContactDetailActivity.this,contact);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	

}
