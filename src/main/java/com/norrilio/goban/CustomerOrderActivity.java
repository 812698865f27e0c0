/*
 * Lists the customer orders stored in the local database and refreshes their statuses from a
 * remote web service. onCreateView shows the record count, then either renders the stored rows at
 * once (offline, with a toast) or starts SyncStatus. SyncStatus collects order IDs from the
 * database, posts them, and writes each returned status back through updateCustomerOrder. Only
 * after the user taps OK on the result dialog does readRecords redraw the list. The view and db
 * fields are set in onCreateView and must exist before countRecords, readRecords or SyncStatus use
 * them.
 */
package com.norrilio.goban;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilio.goban.model.CustomerOrder;
import com.norrilio.goban.utility.ConnectionDetector;
import com.norrilio.goban.utility.DatabaseHandler;
import com.norrilio.goban.utility.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerOrderActivity extends Fragment{
	private View view;
	ConnectionDetector cd;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; each sync run replaces it.
	 */
	private ProgressDialog pDialog; 
	private DatabaseHandler db;
	private Button mUpdateStatus;
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_customer_order, container, false);
		getActivity().getActionBar().setTitle(R.string.title);
		cd = new ConnectionDetector(view.getContext());
		
		mUpdateStatus = (Button)view.findViewById(R.id.buttonSyncStatus);
		// Runs the same sync as at startup, but only when a connection is detected; otherwise a
		// toast is shown and the list is left as it is.
		mUpdateStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!cd.isConnectingToInternet()) { 
					Toast.makeText(view.getContext(), getResources().getString(R.string.msg_no_connection), Toast.LENGTH_LONG).show();
				} else {
					new SyncStatus().execute();
				} 
			} 
		});
				
		db = new DatabaseHandler(view.getContext());  
		// The count is drawn only here, so it is not recomputed after a sync.
		countRecords();
		if (!cd.isConnectingToInternet()) { 
			Toast.makeText(view.getContext(), getResources().getString(R.string.msg_no_connection), Toast.LENGTH_LONG).show();
			// When offline the list is drawn straight from local data; when online, drawing waits
			// until the sync result dialog is confirmed.
			readRecords(null);
		} else {
			new SyncStatus().execute();
		} 
			
		return view;
	}
	
	 public void countRecords() {       
	        
	        int recordCount = db.countItem("CustomerOrder");
	        TextView textViewRecordCount = (TextView) view.findViewById(R.id.textViewRecordCountItem);
	        textViewRecordCount.setText(recordCount + " record");
	    }
	     
	    public void readRecords(String search) {
	         
	        LinearLayout linearLayoutRecords = (LinearLayout) view.findViewById(R.id.linearLayoutCustomerOrder);
	        // Clearing first means repeated calls after each sync replace the rows instead of
	        // appending duplicates.
	        linearLayoutRecords.removeAllViews();
	                 
	        List<CustomerOrder> mOrder = db.readCustomerOrder();
	        if(mOrder.size()>0){
	        	for (CustomerOrder obj : mOrder) {
	        		String id = obj.getmID();
					String custname = obj.getmCustomerName();
					String dest = obj.getmDestinationAddress();
					String phone = obj.getmPhoneNumber();
					String pickupadd = obj.getmPickupAddress();
					String pickupdate = obj.getmPickupDateTime();
					String remark = obj.getmRemark();
					String status = obj.getmStatus();
					
					// Orders with an empty or PENDING status are shown as WAIT; every other status
					// text is shown as stored.
					if(status.equals("") || status.equals("PENDING")) {
						status = "WAIT";
					}
					
					
					// Builds one line per order as label:value pairs joined by " | ", with labels
					// taken from string resources.
					String textViewContents= 
							getResources().getString(R.string.field_status) + ":" + status + " | " +
							getResources().getString(R.string.field_pickup_date) + ":" + pickupdate + " | " +
							getResources().getString(R.string.field_name) + ":" + custname + " | " +
							getResources().getString(R.string.field_phone) + ":" + phone + " | " +
							getResources().getString(R.string.field_pickup_place) + ":" + pickupadd + " | " +
							getResources().getString(R.string.field_destination) + ":" + dest + " | " +
							getResources().getString(R.string.field_remark) + ":" + remark + "";
				
	                 
	            // create a new TextView
	            TextView textViewItem = new TextView(view.getContext());
	            textViewItem.setPadding(0, 10, 0, 10);
	            textViewItem.setText(textViewContents);
	            // The order id is kept as the row's tag.
	            textViewItem.setTag(id);
	                
	            // add TextView to LinearLayout
	            linearLayoutRecords.addView(textViewItem);
	        }
	        }
	        else{  
	            // Shown in place of rows when the database holds no orders.
	            TextView textViewNoRecord=new TextView(view.getContext());
	            textViewNoRecord.setPadding(8, 8, 8, 8);   
	            textViewNoRecord.setText(R.string.no_record_yet);
	                 
	            linearLayoutRecords.addView(textViewNoRecord);
	        } 
	    }
	    
	   class SyncStatus extends AsyncTask<String, String, String> {

	        @Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(view.getContext());
			pDialog.setMessage(getResources().getString(R.string.msg_get_current_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			List<CustomerOrder> mOrder = db.readStatusOrder();
			// With no orders, no request is sent and the method falls through to the "status
			// updated" message.
			if(mOrder.size()>0){
				// Joins the IDs with commas and wraps them in parentheses, e.g. IDs 4, 7 and 9
				// become "(4,7,9)"; the first flag keeps a leading comma out.
				String set_of_id = "";
				boolean first = true;
				for (CustomerOrder obj : mOrder) {
					if(first){
						set_of_id = set_of_id + obj.getmID();
						first = false;
					}else{
						set_of_id = set_of_id + "," + obj.getmID();
					}
				}
				set_of_id = "(" + set_of_id + ")";
					
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("set_of_id", set_of_id));
				params.add(new BasicNameValuePair("tag", "fetch_current_status"));
			
			//getting JSON Object
				JSONParser jsonParser = new JSONParser();
				JSONObject jobj = jsonParser.getJSONFromUrl("https://api.orderservice.example/webservice/proses.php", params);
				
			if(jobj != null){
				try {
					
					// Expects a "set_of_status" array whose objects carry "status" and "id_order";
					// each object becomes a CustomerOrder(id, status) written back to the
					// database.
					JSONArray jarray = jobj.getJSONArray("set_of_status");
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject c = jarray.getJSONObject(i);
						String status = c.getString("status");
						String id = c.getString("id_order");
						CustomerOrder cust = new CustomerOrder(id, status);
						db.updateCustomerOrder(cust);
					}
				}catch (JSONException e) {
					// Rows handled before the parse error stay updated.
					return getResources().getString(R.string.msg_error_happen);
				}
			}else{
				return getResources().getString(R.string.msg_error_happen);
			}
		}
			return getResources().getString(R.string.msg_status_updated);
		}
		@Override
		protected void onPostExecute(String title) {
			pDialog.dismiss();
			new AlertDialog.Builder(view.getContext()).setTitle(title)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					readRecords(null);
				}
		}).show();
		}
	}
}
