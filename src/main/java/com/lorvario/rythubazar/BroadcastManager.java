/*
 * Handles a broadcast by refreshing today's prices and raising price-change notifications.
 * onReceive stores the context, opens a RybPriceDbAdapter and starts an AsyncTask, but only when
 * an active network is reported; the task reads both fields. In the background it downloads
 * today's prices for the saved location code unless the adapter already has today's record. Back
 * on the main thread it checks the weekday flags, resets a per-day counter and posts up to two
 * notifications before closing the adapter.
 */
package com.lorvario.rythubazar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BroadcastManager extends BroadcastReceiver
{
	/**
	 * Set in onReceive and read later by AsyncCallWS, so it must be assigned before the task
	 * starts.
	 */
	Context appcontext;

	RybPriceDbAdapter padaptor;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		appcontext = context;
	    
	    if (isNetworkAvailable(context))
	    {
			padaptor = new RybPriceDbAdapter(context);
			padaptor.open();		    	

	        AsyncCallWS task = new AsyncCallWS();
	        task.execute();
	    }

	}

	private class AsyncCallWS extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(String... params)
		{
			SharedPreferences pref = appcontext.getSharedPreferences("rythubazarSettings",Context.MODE_PRIVATE);
			String rybCode = pref.getString("MyLocRythuBazarCode", "");
			// The location code is "" when none was saved; the download runs only when the adapter
			// reports no record of today for that code.
			if (!padaptor.IsTodaysrecordExist(rybCode))
			{
				WebService.invokeGetTodayAllRythubazarsPricesJsonWS(appcontext, "", "", rybCode, false);
			}

		    return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
		    SharedPreferences pref = appcontext.getSharedPreferences("rythubazarSettings",Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = pref.edit();
		    
		    Boolean pup= pref.getBoolean("pr_alaram_priceup", false);
		    Boolean pdown= pref.getBoolean("pr_alaram_pricedown", false);
			Boolean ShowPriceNotification = false;
			
			Calendar cdate = Calendar.getInstance();
			// Takes the first three characters of Date.toString, whose format begins with the
			// English day abbreviation such as "Wed". Each of the seven checks below sets the flag
			// only when that day's preference is true.
			String dayname = cdate.getTime().toString().substring(0,3);
			if(dayname.startsWith("Mon"))
			{
				if(pref.getBoolean("pr_alaram_monday", false))
				{
					ShowPriceNotification = true;
				}
			}
			if(dayname.startsWith("Tue"))
			{
				if(pref.getBoolean("pr_alaram_tuesday", false))
				{
					ShowPriceNotification = true;
				}
			}
			if(dayname.startsWith("Wed"))
			{
				if(pref.getBoolean("pr_alaram_wednesday", false))
				{
					ShowPriceNotification = true;
				}
			}	
			if(dayname.startsWith("Thu"))
			{
				if(pref.getBoolean("pr_alaram_thursday", false))
				{
					ShowPriceNotification = true;
				}				
			}
			if(dayname.startsWith("Fri"))
			{
				if(pref.getBoolean("pr_alaram_friday", false))
				{
					ShowPriceNotification = true;
				}				
			}
			if(dayname.startsWith("Sat"))
			{
				if(pref.getBoolean("pr_alaram_satday", false))
				{
					ShowPriceNotification = true;
				}				
			}
			if(dayname.startsWith("Sun"))
			{
				if(pref.getBoolean("pr_alaram_sunday", false))
				{
					ShowPriceNotification = true;
				}				
			}
			// The daily reset comes before the cap check, so the first run of a new day starts from
			// zero. On the very first run the stored date is "", which never matches, so the count
			// resets.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	    String formattedDate = df.format(cdate.getTime());
            String AlarmDate=pref.getString("pr_alaram_alarmdate","");
            if(!AlarmDate.equals(formattedDate))
            {
                editor.putInt("pr_alaram_maxnotifications", 0);
                editor.putString("pr_alaram_alarmdate", formattedDate);
                editor.commit();
            }
			if(ShowPriceNotification)
			{
				int alertcount= pref.getInt("pr_alaram_maxnotifications", 0);
			    // The limit is checked before each notification, so no more than two are counted a day.
			    if(alertcount<2)
			    {
				    // The rise check runs first, so when the count is 1 and both a rise and a drop
				    // qualify, only the rise notification is sent. Both notifications use id 12,
				    // so a second one replaces the first in the tray instead of adding another.
				    if(padaptor.IsTodaysPriceUP(appcontext) && pup)
				    {
				    	alertcount=alertcount+1;
				    	Notification(appcontext,"Your prefered vegetables prices are changed...","Price Update",12);
				    }
				    if(alertcount<2 && padaptor.IsTodaysPriceDOWN(appcontext) && pdown)
				    {
				    	alertcount=alertcount+1;
				    	Notification(appcontext,"Your prefered vegetables prices are changed...","Price Update",12);
				    }
				    // The count is written back only inside this branch, so a day with no enabled
				    // weekday flag, or with the count already at 2, leaves it unchanged.
				    editor.putInt("pr_alaram_maxnotifications", alertcount);
			    	editor.commit();
			    }
			     
			}
			
			// Closes the adapter that onReceive opened; this is the only place it is closed.
			padaptor.close();
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected void onProgressUpdate(Void... values) {}
	}

	/**
	 * Builds an auto-cancelling notification whose tap opens RybVegetables, with the app's title
	 * string and the message as extras. Request code 0 with FLAG_UPDATE_CURRENT reuses one
	 * PendingIntent and replaces its extras each time.
	 */
	public void Notification(Context context, String message, String Title,int msgid)
	{
		String strtitle = context.getString(R.string.notificationtitle);

		// Open RybVegetables on Notification Click
		Intent intent = new Intent(context, RybVegetables.class);
		// Send data to the opened Activity
		intent.putExtra("title", strtitle);
		intent.putExtra("text", message);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Create Notification using NotificationCompat.Builder
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				// Set Icon
				.setSmallIcon(R.drawable.ic_launcher)
				// Set Ticker Message
				.setTicker(message)
				// Set Title
				.setContentTitle(Title)
				// Set Text
				.setContentText(message)
				// Set PendingIntent into Notification
				.setContentIntent(pIntent)
				// Dismiss Notification
				.setAutoCancel(true);

		// Create Notification Manager
		NotificationManager notificationmanager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Build Notification with Notification Manager
		notificationmanager.notify(msgid, builder.build());

	}

	private boolean isNetworkAvailable(Context context)
	{  
	  ConnectivityManager connectivityManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	  NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	  return activeNetworkInfo != null;
	} 

	private void Notify(Context context, String notificationTitle,String notificationMessage,int msgId)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
 
		Notification notification = new Notification(R.drawable.ic_launcher, "New Message",System.currentTimeMillis());
			
		Intent notificationIntent = new Intent(context, RybVegetables.class);			
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			
			
		notification.setLatestEventInfo(context, notificationTitle,notificationMessage, pendingIntent);			   
		notificationManager.notify(msgId, notification);
		
	}

}
