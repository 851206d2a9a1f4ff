/*
 * Home screen that shows a web page, schedules a repeating broadcast to BroadcastManager and
 * routes to the states, alarms, about and nearest-market screens. Its state lives in the
 * rythubazarSettings preferences: one flag and the stored versionCode decide whether the alarm is
 * set again, another flag decides whether the data update runs at creation, and the install date
 * marks the first start, when MainDbAdapter creates its tables. Two AsyncTasks share the dialog
 * field, showing it before their work and dismissing it after. The location task stores the
 * nearest market in preferences, fetches its prices if none exist for today, then starts whatever
 * activity the intent field holds.
 */
package com.lorvario.rythubazar;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {
	
	/**
	 * Set to this activity in onCreate; the tasks and Showappinfo read preferences and show
	 * dialogs through it, so they must not run before onCreate.
	 */
	Context context;
	/**
	 * Holds the most recently shown progress dialog of either task; each onPostExecute dismisses
	 * it and sets it to null.
	 */
	ProgressDialog dialog;
	/**
	 * AsyncCallGPSWS.onPostExecute starts this intent, so its value when that task finishes
	 * decides the screen opened; every navigation handler overwrites it.
	 */
	Intent intent;
	TextView tv;
	EditText et;
	String editText;
	private PendingIntent pendingIntent;
	private AlarmManager manager;
	GPSTracker mGPS;
	WebView myWebView;
	String urlmain;
	
	/**
	 * Written by AsyncCallWS on the background thread and read in its onPostExecute, which runs
	 * only after doInBackground has returned.
	 */
	String displayText;
	
	/**
	 * A stored value of 0, the default, means the first start has not been recorded yet.
	 */
	private static final String KEY_INSTALL_DATE = "rta_install_date";
	private static final String PREF_NAME = "rythubazarSettings";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		
		
		final SharedPreferences settings = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		
		intent = new Intent(this, RybStates.class);
		
		 mGPS = new GPSTracker(this);
	        tv = (TextView) findViewById(R.id.tv_result);
	        
		Showappinfo();
		
		
		StartBroadCast();
		// Stays 1 if the package lookup throws, so the comparison below then uses 1 as the
		// installed version.
		int version=1; 
		try {
		    PackageManager manager = getPackageManager();
		    PackageInfo info = manager.getPackageInfo(
		        getPackageName(), 0);
		     version = info.versionCode;
		} catch (Exception e) {
		}
		
		// Sets the alarm on the first run and again whenever the installed versionCode differs
		// from the stored one; for example stored 5 and installed 6 reschedules and stores 6.
		// Otherwise no alarm is set here.
		if(!settings.getBoolean("pr_alaram_alarmregisterd", false) || settings.getInt("appVersionCode",0)!=version)
        {
			StartSheduler();
			editor.putBoolean("pr_alaram_alarmregisterd", true);
			editor.putInt("appVersionCode", version);
            editor.commit();
        }
		
		// The flag is set only in AsyncCallWS.onPostExecute, so every creation starts the update
		// until one update task has finished, whatever message it returned.
		if(!settings.getBoolean("RythuBazarDBUpdated", false))
        {
			   
				  AsyncCallWS task = new AsyncCallWS();
			        task.execute();
		
        }
		
		
		
	}

	@Override
	   protected void onStart() {
		
	    super.onStart();
	    
		final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	    final SharedPreferences.Editor editor = pref.edit();

	        // Get date of first launch
	        long date_firstLaunch = pref.getLong(KEY_INSTALL_DATE, 0);
	        if (date_firstLaunch == 0) {
	            // On first launch create the remaining tables
	    	    MainDbAdapter ManDBA = new MainDbAdapter(context);
	            // The install date is written only after CreateAllTables returns, so if table
	            // creation throws, the date stays 0 and the step runs again on the next start.
	            ManDBA.open();
	            ManDBA.CreateAllTables();
	            ManDBA.close();
	            
	            editor.putLong(KEY_INSTALL_DATE, new Date().getTime());
	            editor.commit(); 
	        }
	        
	        RateThisApp.onStart(this);
	        // Show a dialog if criteria is satisfied
	        RateThisApp.showRateDialogIfNeeded(this);
	        
	 }
	
	/**
	 * Both this handler and ContinueToUpdate run the same update task with its progress dialog.
	 */
	public void updatedata(View view)
	{
		  AsyncCallWS task = new AsyncCallWS();
	        task.execute();
	}
	
	public void ContinueTostate(View view)
	{
		intent = new Intent(this, RybStates.class);
		startActivity(intent);
	}
	
	public void ContinueToAlarams(View view)
	{
		intent = new Intent(this, Alarams.class);
		startActivity(intent);
	}
	
	public void ContinueToUpdate(View view)
	{
			AsyncCallWS task = new AsyncCallWS();
	        task.execute();		
	}
	
	public void ContinueToAboutUs(View view)
	{
		intent = new Intent(this, AboutUs.class);
		startActivity(intent);		
	}
	
	public void ContinueToMyloc(View view)
	{
		// Set before the task starts because AsyncCallGPSWS launches whatever intent holds when it
		// finishes; if no location is available, no task runs and no screen opens.
		intent = new Intent(this , RybVegetables.class);

		 if(mGPS.canGetLocation ){
	        	mGPS.getLocation();
	        	// The text has no separators, so latitude 1.5 and longitude 2.5 show as
	        	// "Lat1.5Lon2.5".
	        	tv.setText("Lat"+mGPS.getLatitude()+"Lon"+mGPS.getLongitude());
	        	AsyncCallGPSWS Gpstask = new AsyncCallGPSWS();
				Gpstask.execute();
	        
	        }else{
	        	tv.setText("Unable to find location");
	        	mGPS.showSettingsAlert();
	        	
	        	System.out.println("Unable");
	        }
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
		case R.id.action_mylocation:
			// Same flow as ContinueToMyloc.
			intent = new Intent(this , RybVegetables.class);

	        if(mGPS.canGetLocation ){
	        	mGPS.getLocation();
	        	tv.setText("Lat"+mGPS.getLatitude()+"Lon"+mGPS.getLongitude());
	        	AsyncCallGPSWS Gpstask = new AsyncCallGPSWS();
				Gpstask.execute();
	        
	        }else{
	        	tv.setText("Unable to find location");
	        	mGPS.showSettingsAlert();
	        	
	        	System.out.println("Unable");
	        }
		   		
			return true;
		case R.id.action_States:
			intent = new Intent(this, RybStates.class);
			startActivity(intent);
			return true;
		case R.id.action_update:
			
			AsyncCallWS task = new AsyncCallWS();
	        task.execute();
			return true;
		case R.id.action_Alarms:
			  intent = new Intent(this, Alarams.class);
			startActivity(intent);
			return true;
		case R.id.action_Aboutus:
			intent = new Intent(this, AboutUs.class);
			startActivity(intent);
			return true;
		// Consumed without any action.
		case R.id.action_settings:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	 // Posts a notification that opens RybVegetables
    @SuppressWarnings("deprecation")
	private void Notify(String notificationTitle, String notificationMessage, int msgId){
    	   
		// Uses the old Notification constructor and setLatestEventInfo; posting again with the
		// same msgId replaces the earlier notification with that id.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        @SuppressWarnings("deprecation")
		Notification notification = new Notification(R.drawable.ic_launcher, "New Message", System.currentTimeMillis());
        Intent notificationIntent = new Intent(this,RybVegetables.class);
        
        // With request code 0 and no flags, repeated calls get an equivalent existing
        // PendingIntent back instead of a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.setLatestEventInfo(this, notificationTitle, notificationMessage, pendingIntent);
        notificationManager.notify(msgId, notification);
    }
    
    private void StartBroadCast() {
        PackageManager pm = this.getPackageManager();
        ComponentName componentName = new ComponentName(this, BroadcastManager.class);
        // Enables the BroadcastManager component whatever its manifest default is; DONT_KILL_APP
        // keeps the app's process running while the setting changes.
        pm.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        
    }
		
	private void StartSheduler()
	{
		    Intent alarmIntent = new Intent(this, BroadcastManager.class);
			// Request code 0 and an intent that names only BroadcastManager give the same
			// PendingIntent here as in startAlarm and cancelAlarm, and setRepeating with an equal
			// PendingIntent replaces the earlier alarm instead of adding a second one.
			pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
			// Get the AlarmManager Service
			manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		  
			// One hour. The first broadcast is due immediately, and RTC_WAKEUP wakes the device for
			// each one.
			long interval = AlarmManager.INTERVAL_HOUR;

		    manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 
		                        interval, pendingIntent);
		  
	}
	
	
	/**
	 * Makes its own PendingIntent for BroadcastManager, as StartSheduler does, so it works on
	 * every launch. 10000 ms repeats every 10 seconds.
	 */
	public void startAlarm(View view) {
	    pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, BroadcastManager.class), 0);
	    manager = (AlarmManager) getSystemService(ALARM_SERVICE);
	    int interval = 10000;
	    // Because the PendingIntent equals the one StartSheduler uses, this replaces the hourly
	    // schedule with the short one.
	    manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 
	                        interval, pendingIntent);

	    Toast.makeText(this, "Alarm Set", Toast.LENGTH_SHORT).show();
	}
	public void cancelAlarm(View view) {
	    // Makes the same PendingIntent as StartSheduler and startAlarm, so it cancels their alarm on
	    // any launch.
	    pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, BroadcastManager.class), 0);
	    manager = (AlarmManager) getSystemService(ALARM_SERVICE);
	    // getSystemService can return null, and then both the cancel and the toast are skipped.
	    if (manager != null) {
	        manager.cancel(pendingIntent);
	        Toast.makeText(this, "Alarm Canceled", 
	            Toast.LENGTH_SHORT).show();
	    }
	}
	
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager cm = (ConnectivityManager)
	            context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    // if no network is available networkInfo will be null
	    // otherwise check if we are connected
	    if (networkInfo != null && networkInfo.isConnected()) {
	        return true;
	    }
	    return false;
	} 
	
	/**
	 * Runs WebService.UpdateAllTables off the UI thread; onPreExecute and onPostExecute run on the
	 * UI thread before and after it.
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
	
	 @Override
	 protected Void doInBackground(String... params) {
		
		 		displayText = WebService.UpdateAllTables(context);
		 		 		
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	        	
	        	Toast.makeText(getApplicationContext(), displayText,
	    				2).show();
	        	
	        	// Dismissing can throw IllegalArgumentException once the dialog's window is no
	        	// longer attached, as when the activity has been recreated meanwhile; both catches
	        	// ignore the error, and finally clears the field either way.
	        	try
	            {
	                if (dialog != null && dialog.isShowing()) 
	                {
	                    dialog.dismiss();
	                }
	            }
	            catch (IllegalArgumentException ex) 
	            {

	            } catch (Exception ex) {

	            } finally    {
	                dialog = null;
	            }
	                
	            // Reloads the web page so it matches the network state at this moment.
	            Showappinfo();
	            
	            final SharedPreferences pref = context.getSharedPreferences(
	        			PREF_NAME, Context.MODE_PRIVATE);
	    	    final SharedPreferences.Editor editor = pref.edit();
	    	    
	    	    // Marks the data as loaded whatever UpdateAllTables returned, which stops onCreate
	    	    // from starting the update by itself again.
	    	    editor.putBoolean("RythuBazarDBUpdated", true);
	            editor.commit();
	           
	            
	            pref.getString("Apphome", "");
	            
	                    
	        }

	        @Override
	        protected void onPreExecute() {
	        	 // The final true makes the dialog an indeterminate spinner, since the task
	        	 // reports no progress.
	        	 dialog = ProgressDialog.show(context,
	        		        "Updating", "Please wait...", true);	            
	        }

	        @Override
	        protected void onProgressUpdate(Void... values) {
	        	
	        }
	}

	/**
	 * Loads the mainhomeurl resource into the web view only while a network is connected; with no
	 * network, or if loadUrl throws, the view becomes INVISIBLE and so still takes its space in
	 * the layout.
	 */
	private void Showappinfo() {
		myWebView = (WebView) findViewById(R.id.webview);
		
		final SharedPreferences pref = context.getSharedPreferences(
    			PREF_NAME, Context.MODE_PRIVATE);
    	
       
        pref.getString("Apphome", "");
        
        if(isNetworkAvailable(context))
        {
        	urlmain = getResources().getString(R.string.mainhomeurl);
	        try
	        {
	        	myWebView.loadUrl(urlmain);
	        	myWebView.setVisibility(View.VISIBLE );
	        	
			} catch (Exception e) {
					myWebView.setVisibility(View.INVISIBLE );
			}
        }
        else
        {
        	myWebView.setVisibility(View.INVISIBLE );
        }
	}
	
	
	/**
	 * With a network, asks the web service for the market nearest the tracker's coordinates and
	 * stores its code and name under two pairs of keys; without one, passes the coordinates and
	 * preferences to mGPS.GetRybLocation.
	 */
	private class AsyncCallGPSWS extends AsyncTask<String, Void, Void> {
		
		 @Override
		 protected Void doInBackground(String... params) {
			
			 if (WebService.isNetworkAvailable(context)) {
					String RybResponseJson = WebService.invokeGetNearestRythubazarCodeWS(context, mGPS.getLatitude(), mGPS.getLongitude());
					
					 try {
						// A response that is not a JSON object, or that lacks either field, throws
						// JSONException, which is printed; nothing is committed and the price
						// check is skipped.
						JSONObject jsonobject = new JSONObject(RybResponseJson);
						SharedPreferences settings = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		                SharedPreferences.Editor editor = settings.edit();
		                editor.putString("RythuBazarCode", jsonobject.getString("RythuBazarCode"));
		    			editor.putString("RythuBazarName", jsonobject.getString("RythuBazarName"));
		                
		    			editor.putString("MyLocRythuBazarCode", jsonobject.getString("RythuBazarCode") );
		            	editor.putString("MyLocRythuBazarName", jsonobject.getString("RythuBazarName") );
		            	    			
		    			editor.commit();
		    			
		    			// Fetch today's prices for this rythubazar if they are not stored yet.
		    			String rybCode = settings.getString("MyLocRythuBazarCode", "");
		    			
		    			RybPriceDbAdapter padaptor = new RybPriceDbAdapter(context);
		    			padaptor.open();
		    			
		    			// Prices are requested only when the price table has no record for today
		    			// under this market code.
		    			if(!padaptor.IsTodaysrecordExist(rybCode))
		    			{
		    				WebService.invokeGetTodayAllRythubazarsPricesJsonWS(context, "", "", rybCode, false);
		    			}
		    			
		    			padaptor.close();
		                
					 } catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				else
				{
					
					// The offline branch leaves the market lookup to the tracker and fetches no
					// prices here.
					SharedPreferences settings = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
					
					mGPS.GetRybLocation(mGPS.getLatitude(), mGPS.getLongitude(), context, settings);
				}
				
		            return null;
		        }

		        @Override
		        protected void onPostExecute(Void result) {
		        	Showappinfo();
		        	
		        	try
		            {
		                if (dialog != null && dialog.isShowing()) 
		                {
		                    dialog.dismiss();
		                }
		            }
		            catch (IllegalArgumentException ex) 
		            {

		            } catch (Exception ex) {

		            } finally    {
		                dialog = null;
		            }
		            
		            // Runs whether or not a market was found or stored; it opens the activity the
		            // intent field holds now, which is RybVegetables when the task came from
		            // either my-location path.
		            startActivity(intent);
		        }

		        @Override
		        protected void onPreExecute() {
		        	dialog = ProgressDialog.show(context,
			        		        "Loading", "Please wait...", true);
		            
		        }

		        @Override
		        protected void onProgressUpdate(Void... values) {
		        	
		        }
		}
	
}
