package vn.talrolor.locker.smscall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import vn.talrolor.locker.R;

public class ListContactSuggestion extends CursorAdapter implements
		FilterQueryProvider {
	Context context;

	@SuppressLint("InlinedApi")
	private static final String[] PROJECTION = {
			ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER };

	public ListContactSuggestion(Context context) {
		super(context, null, false);
		this.context = context;
		setFilterQueryProvider(this);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.item_contact, parent, false);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		// Get handles to the views we are going to use
		TextView tName = (TextView) view.findViewById(R.id.item_contact_name);
		TextView tPhoneNum = (TextView) view
				.findViewById(R.id.item_contact_phone);

		// Extract columns from cursor
		int COLUMN_NAME = c
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		int COLUMN_NUMBER = c
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

		// Populate widgets with extracted data
		tName.setText(c.getString(COLUMN_NAME));
		tPhoneNum.setText(c.getString(COLUMN_NUMBER));
	}

	public class ViewHolder {
		public TextView name;
		public TextView phone;
	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		if (null == constraint || constraint.length() <= 0) {
			return null;
		}

		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

		try {
			String pattern = "%" + constraint.toString() + "%";
			return context.getContentResolver().query(
					uri,
					PROJECTION,
					" REPLACE(data1,' ', '') LIKE ? OR display_name LIKE ? ",
					new String[] { pattern, pattern },
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
							+ " COLLATE LOCALIZED ASC");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
