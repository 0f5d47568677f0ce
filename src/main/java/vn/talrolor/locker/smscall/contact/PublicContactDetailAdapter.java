/*
 * Binds each SmsCallDetail to one row that shows its text, its time and an icon for its kind.
 * onCreateViewHolder inflates the row and ViewHolder caches its three views. onBindViewHolder then
 * fills them from the list at that position.
 */
package vn.talrolor.locker.smscall.contact;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.CallLogDetail;
import vn.talrolor.locker.smscall.database.SmsCallDetail;

public class PublicContactDetailAdapter extends RecyclerView.Adapter<PublicContactDetailAdapter.ViewHolder>{
	PublicContactDetailActivity activity;
	ArrayList<SmsCallDetail> listDetail;
	
	public PublicContactDetailAdapter(PublicContactDetailActivity mActivity, ArrayList<SmsCallDetail> mListDetail) {
		activity = mActivity;
		listDetail = mListDetail;
	}
	
	@Override
	public PublicContactDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		View view = activity.getLayoutInflater().inflate(R.layout.item_contact_detail_public, parent, false);
		
		return new ViewHolder(view);
		
	}
	
	@Override
	public void onBindViewHolder(PublicContactDetailAdapter.ViewHolder holder, int position) {
		SmsCallDetail detail = listDetail.get(position);
		
		holder.detail.setText(detail.detail);
		holder.time.setText(detail.time);
		// an SMS, or a call of one of the call log's types
		switch (detail.type) {
		case SmsCallDetail.TYPE_SMS:
			holder.type.setImageResource(R.drawable.ic_sms_body);
			break;
		case CallLogDetail.TYPE_INCOMING_CALL:
			holder.type.setImageResource(R.drawable.item_smscall_call_incomming_big);
			break;
		case CallLogDetail.TYPE_OUTGOING_CALL:
			holder.type.setImageResource(R.drawable.item_smscall_call_outgoing);
			break;
		case CallLogDetail.TYPE_MISSED_CALL:
			holder.type.setImageResource(R.drawable.item_smscall_call_missed);
			break;
		
		case CallLogDetail.TYPE_REJECT_CALL:
			holder.type.setImageResource(R.drawable.item_smscall_call_reject_big);
			break;			
		default:
			// The image is cleared because holders are reused, and a recycled row would otherwise
			// keep the previous item's icon.
			holder.type.setImageDrawable(null);
		}
		
	}
	
	@Override
	public int getItemCount() {
		return listDetail.size();
	}

	/**
	 * Looks up the three child views once per inflated row, so binding does not search the view
	 * tree again.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		 public ImageView type;
		 public TextView detail;
		 public TextView time;

	        public ViewHolder(View itemView) {
	            super(itemView);
	            type = (ImageView)itemView.findViewById(R.id.contact_detail_type);
	            detail = (TextView)itemView.findViewById(R.id.contact_detail_detail);
	            time = (TextView)itemView.findViewById(R.id.contact_detail_time);
	    
	        }
	}
}
