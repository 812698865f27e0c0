/*
 * Collects a new order on a form, sends it to a remote web service, and records accepted orders
 * locally. Submit checks the required fields, then connectivity, then runs SendMsg. The date/time
 * dialog fills the pickup field with a readable string and stores the same moment in
 * pickup_datetime in a database format, which is the value sent to the server. When the server
 * marks the order valid, it is saved through DatabaseHandler. The phone number is kept in the
 * "data" preferences to prefill the next form, and the form is cleared. The success field carries
 * the outcome from the background step to onPostExecute.
 */
package com.norrilio.goban;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.norrilio.goban.model.CustomerOrder;
import com.norrilio.goban.utility.ConnectionDetector;
import com.norrilio.goban.utility.DatabaseHandler;
import com.norrilio.goban.utility.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Fragment {

	private ProgressDialog pDialog;
	private View view;
	private EditText Ename;
	private EditText Edestination;
	private EditText Ephone;
	private EditText Eaddress;
	private EditText Epickupdate;
	private EditText Eremark;
	private Button mPickTime;
	/**
	 * Written in doInBackground, read in onPostExecute, and reset to false after the success
	 * dialog.
	 */
	private boolean success = false;
	ConnectionDetector cd;
	private DatabaseHandler db;
	private SharedPreferences pref;
	/**
	 * Set only by the date/time dialog; clear() does not reset it, so it keeps the last picked
	 * value.
	 */
	private String pickup_datetime = "";
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_order, container, false);
		getActivity().getActionBar().setTitle(R.string.title);
		pref = view.getContext().getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
		db = new DatabaseHandler(view.getContext());
		Ename = (EditText) view.findViewById(R.id.editTextCustomerName);
		Ephone = (EditText) view.findViewById(R.id.editTextPhone);
		Eaddress = (EditText) view.findViewById(R.id.editTextPickupAddress);
		Epickupdate = (EditText) view.findViewById(R.id.editTextPickupDate);
		Edestination = (EditText) view.findViewById(R.id.editTextDestination);
		Eremark = (EditText) view.findViewById(R.id.editTextRemark);
		// Prefills the phone saved after the last accepted order, or "" if none was saved.
		Ephone.setText(pref.getString("phone", ""));
		mPickTime = (Button)view.findViewById(R.id.timepicker);
		mPickTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDatePicker();
			} 
		});
		
		Button submit = (Button) view.findViewById(R.id.button_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Validation comes first, so the connectivity check and request only happen with
				// all required fields filled.
				if(validationRule()){
					// A new detector is created on each submit click.
					cd = new ConnectionDetector(view.getContext()); 
					if (!cd.isConnectingToInternet()) { 
						Toast.makeText(view.getContext(), getResources().getString(R.string.msg_no_connection), Toast.LENGTH_LONG).show();
					} else {
						new SendMsg().execute();
					}	
				}else{
					Toast.makeText(view.getContext(), getResources().getString(R.string.msg_error_mandatory), Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;

	}
	
	public void ShowDatePicker(){
		LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.datetime_picker, null, false); 
		final AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).create(); 

		final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		// The time picker opens in 24-hour mode at the current hour.
		timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		
		dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Two views of one moment: "dd/MMM/yyyy HH:mm:ss" for display and "yyyy-MM-dd
					// HH:mm:ss" for the server; seconds are always 00 because only hour and minute
					// are picked.
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss");
					SimpleDateFormat db_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// DatePicker months and GregorianCalendar months are both zero-based, so the
					// month passes through unchanged.
					GregorianCalendar calendar = new GregorianCalendar(datePicker.getYear(),
							datePicker.getMonth(),
							datePicker.getDayOfMonth(),
							timePicker.getCurrentHour(),
							timePicker.getCurrentMinute());
					pickup_datetime = db_sdf.format(calendar.getTime());
					String datechoosen = sdf.format(calendar.getTime());
					Epickupdate.setText(datechoosen);
		
					alertDialog.dismiss();
				}
		});
			
		alertDialog.setView(dialogView);
		alertDialog.show();
		
	}
	/**
	 * Requires name, phone, pickup address and pickup date; destination and remark may be empty.
	 * The check is for exactly "", so whitespace-only input passes.
	 */
	public boolean validationRule(){
		boolean flag = true;
		
		if(Ename.getText().toString().equals("")){
			flag=false;
		}else if(Ephone.getText().toString().equals("")){
			flag=false;
		}else if(Eaddress.getText().toString().equals("")){
			flag=false;
		}else if(Epickupdate.getText().toString().equals("")){
			flag=false;
		}
		
		return flag;	
	}
	/**
	 * Called only after a successful send; after a failure the form stays filled so it can be
	 * resent.
	 */
	public void clear(){
		Ename.setText("");
		Ephone.setText("");
		Epickupdate.setText("");
		Eaddress.setText("");
		Edestination.setText("");
		Eremark.setText("");
	} 
	class SendMsg extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(view.getContext());
			pDialog.setMessage(getResources().getString(R.string.msg_sending_data));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Read once here, so the same strings go to the server and into the local record.
			String custname = Ename.getText().toString();
			String phone = Ephone.getText().toString();
			String address = Eaddress.getText().toString();
			String destination = Edestination.getText().toString();
			String remark = Eremark.getText().toString();
			String pickuptime = Epickupdate.getText().toString();
			
			params.add(new BasicNameValuePair("customer_name", custname));
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("pickup_address", address));
			// The server gets the database-format time, while the local record below stores the
			// display string pickuptime.
			params.add(new BasicNameValuePair("pickup_datetime", pickup_datetime));
			params.add(new BasicNameValuePair("destination", destination));
			params.add(new BasicNameValuePair("remark", remark));
			params.add(new BasicNameValuePair("tag", "send_order"));
			
			// getting JSON Object
			JSONParser jsonParser = new JSONParser();
			JSONObject jobj = jsonParser.getJSONFromUrl("https://api.orderservice.example/webservice/proses.php", params);

			try {
				if (jobj != null) {
					// Expects a "response" array whose first object has "message" and "valid";
					// only the string "true" counts as accepted.
					JSONArray jarray = jobj.getJSONArray("response");
					JSONObject c = jarray.getJSONObject(0);
					String message = c.getString("message");
					String valid = c.getString("valid");

					if (valid.equals("true")) {
						success = true;

						// The server's message is passed as the first constructor argument of the
						// local record.
						CustomerOrder order = 
								new CustomerOrder
								(message, custname, phone, address, destination, pickuptime, remark);
						db.addCustomerOrder(order);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("phone", phone);
						// commit writes the preference synchronously, before the result dialog
						// appears.
						editor.commit();

					} else {
						success = false;
					}
				} else {
					// A missing response is treated like a rejection, so the error dialog is
					// shown.
					success = false;
				}
			} catch (JSONException e) {
				success = false;
			}

			// The return value is unused; the outcome travels through success instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			if (success) {
				new AlertDialog.Builder(view.getContext()).setTitle(getResources().getString(R.string.msg_data_sent))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id)
		            {
		               
		            }
		    }).show();
				// Reset so the next submission starts from failure until the server accepts it.
				success = false;
				clear();
			} else {

				new AlertDialog.Builder(view.getContext()).setTitle(getResources().getString(R.string.msg_error_happen))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id)
		            { 
		               
		            }
		    }).show();
			}
		}
	}
	

}
