/*
 * Shows an array of review records as rows of the list_row layout. The constructor passes no items
 * to ArrayAdapter, so getCount reports the length of the given array instead. getView inflates a
 * row only when no recycled view is supplied, and it stores a ViewHolder with the row's four
 * TextViews as the row's tag so later calls can reuse them. Each row then gets the transaction ID,
 * description, amount and date of the record at that position, each set in a typeface taken from
 * Fonts.
 */
package gbi.intigate.gbipos.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gbi.intigate.gbipos.R;
import gbi.intigate.gbipos.utils.Fonts;

public class offer_review_adapter extends ArrayAdapter<String>{
	
	Handler_user_review[] mHandler_user_review;
	ViewHolder holder = null;
	Activity context;
	LayoutInflater inflater;
	Fonts mFonts;
	public offer_review_adapter(Activity context,Handler_user_review[] mHandler_user_review) {
		// super invokes ArrayAdapter method to initialize parent properties
		super(context, R.layout.list_row);
		this.mHandler_user_review = mHandler_user_review;
		this.context = context;
		inflater = (LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFonts = new Fonts(context);
	}

	@Override
	public int getCount() {
		// The array must not be null, since its length is the only source of the row count.
		return mHandler_user_review.length;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// create a new view of my layout
		View rowview = convertView;
		// A recycled row already carries its ViewHolder in its tag, so only freshly inflated rows
		// pay for the findViewById lookups.
		if(rowview == null){
			rowview = inflater.inflate(R.layout.list_row, null, true);
			holder = new ViewHolder(rowview);
			rowview.setTag(holder);
		}else{
			holder = (ViewHolder) rowview.getTag();
		}
		
		
		// If any step throws, such as on a null entry in the array, the trace is printed and the
		// row is still returned with whatever text was set before the failure.
		try{
			holder.tv1.setText(mHandler_user_review[position].getTransactionID());
			holder.tv1.setTypeface(mFonts.getRoboto_light());
			
			holder.tv2.setText(mHandler_user_review[position].getDiscription());
			holder.tv2.setTypeface(mFonts.getRobotocondensed_regular());
			
			holder.tv3.setText(mHandler_user_review[position].getAmount());
			holder.tv3.setTypeface(mFonts.getRoboto_light());
			
			
			holder.tv4.setText(mHandler_user_review[position].getDate());
			holder.tv4.setTypeface(mFonts.getRoboto_light());

		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return rowview;
	}

	public class ViewHolder{
		public TextView tv1;
		public TextView tv2;
		public TextView tv3;
		public TextView tv4;
	    
		public ViewHolder(View v){
			tv1 = (TextView)v.findViewById(R.id.lv_1);
			tv2 = (TextView)v.findViewById(R.id.lv_2);
			tv3 = (TextView)v.findViewById(R.id.lv_3);
			tv4 = (TextView)v.findViewById(R.id.lv_4);
		}

	}
	 
}
