package com.lorvario.rythubazar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.format.DateUtils;

/**
 * The user's location from the GPS or network provider, and the offline lookup of the stored
 * rythubazar nearest to it.
 */
public class GPSTracker implements LocationListener {

	private final Context mContext;
	private final LocationManager locationManager;
	private Location location;

	// True when the GPS or the network provider is enabled.
	boolean canGetLocation = false;

	public GPSTracker(Context context) {
		mContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		getLocation();
	}

	/**
	 * Asks the enabled providers for updates and takes the last known fix, GPS's before the
	 * network's.
	 */
	public Location getLocation() {
		canGetLocation = false;
		Location last = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				canGetLocation = true;
				locationManager.requestLocationUpdates(provider, DateUtils.MINUTE_IN_MILLIS, 10, this);
				if (last == null) {
					last = locationManager.getLastKnownLocation(provider);
				}
			}
		}
		if (last != null) {
			location = last;
		}
		return location;
	}

	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		location = newLocation;
	}

	/**
	 * Tells that location is off and offers the location settings.
	 */
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext)
				.setTitle("Location is off")
				.setMessage("Location is not enabled. Do you want to go to the settings menu?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.show();
	}

	/**
	 * Offline path: saves the stored rythubazar nearest to the point as the selection and as the
	 * MyLoc market, as the online path does with the service's answer.
	 */
	public void GetRybLocation(double latitude, double longitude, Context context, SharedPreferences settings) {
		RbazarsDbAdapter dbHelper = new RbazarsDbAdapter(context);
		dbHelper.open();
		Cursor cursor = dbHelper.fetchAllRythubazars();
		String code = null, name = null;
		float nearest = Float.MAX_VALUE;
		float[] distance = new float[1];
		for (boolean more = cursor.getCount() > 0; more; more = cursor.moveToNext()) {
			Location.distanceBetween(latitude, longitude,
					Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow(RbazarsDbAdapter.KEY_latitude))),
					Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow(RbazarsDbAdapter.KEY_longitude))),
					distance);
			if (distance[0] < nearest) {
				nearest = distance[0];
				code = cursor.getString(cursor.getColumnIndexOrThrow(RbazarsDbAdapter.KEY_RythuBazarCode));
				name = cursor.getString(cursor.getColumnIndexOrThrow(RbazarsDbAdapter.KEY_RythuBazarName));
			}
		}
		cursor.close();
		dbHelper.close();
		if (code != null) {
			settings.edit()
					.putString("RythuBazarCode", code)
					.putString("RythuBazarName", name)
					.putString("MyLocRythuBazarCode", code)
					.putString("MyLocRythuBazarName", name)
					.commit();
		}
	}
}
