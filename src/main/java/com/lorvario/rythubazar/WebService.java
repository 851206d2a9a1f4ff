package com.lorvario.rythubazar;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the rythubazar price service, whose address is the string resource serviceurl. Every
 * call is a plain HTTP GET answered with JSON; callers run it off the UI thread.
 */
public class WebService {

	public static boolean isNetworkAvailable(Context context) {
		return MainActivity.isNetworkAvailable(context);
	}

	/**
	 * Downloads states, districts, rythubazars and vegetables, and only when all four arrived
	 * replaces the stored tables with them, so a failed download leaves the old data in place.
	 */
	public static String UpdateAllTables(Context context) {
		JSONArray states, districts, rythubazars, vegetables;
		try {
			states = new JSONArray(get(context, "States"));
			districts = new JSONArray(get(context, "Districts"));
			rythubazars = new JSONArray(get(context, "Rythubazars"));
			vegetables = new JSONArray(get(context, "Vegetables"));
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return "Unable to reach the rythubazar service, please try again later.";
		}

		StatesDbAdapter statesDb = new StatesDbAdapter(context);
		statesDb.open();
		statesDb.CreateStatesTable();
		statesDb.deleteAllStates();
		for (int i = 0; i < states.length(); i++) {
			JSONObject state = states.optJSONObject(i);
			statesDb.createState(state.optString("StateCode"), state.optString("StateName"),
					state.optString("IdState"), state.optString("IsVisible"));
		}
		statesDb.close();

		// The bulk inserts are plain inserts, so each table is emptied before it is refilled.
		DistrictsDbAdapter districtsDb = new DistrictsDbAdapter(context);
		districtsDb.open();
		districtsDb.CreateDistrictTable();
		districtsDb.deleteAllDistricts();
		districtsDb.InserDataBulk(districts);
		districtsDb.close();

		RbazarsDbAdapter rythubazarsDb = new RbazarsDbAdapter(context);
		rythubazarsDb.open();
		rythubazarsDb.CreateRythubazarsTable();
		rythubazarsDb.deleteAllRythubazars();
		rythubazarsDb.InserDataBulk(rythubazars);
		rythubazarsDb.close();

		RybVegetablesDbAdapter vegetablesDb = new RybVegetablesDbAdapter(context);
		vegetablesDb.open();
		vegetablesDb.CreateVegetableTable();
		vegetablesDb.deleteAllVegetable();
		vegetablesDb.InserDataBulk(vegetables);
		vegetablesDb.close();

		return "Rythubazar data updated.";
	}

	/**
	 * Returns the service's JSON object with RythuBazarCode and RythuBazarName of the market
	 * nearest to the point, or "" when the service can't be reached.
	 */
	public static String invokeGetNearestRythubazarCodeWS(Context context, double latitude, double longitude) {
		try {
			return get(context, "NearestRythubazar?latitude=" + latitude + "&longitude=" + longitude);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Fetches today's prices, of every market when AllRythubazars is set, else of those matching
	 * the non-empty codes, and stores them in place of the stored prices of the same markets.
	 */
	public static void invokeGetTodayAllRythubazarsPricesJsonWS(Context context, String StateCode,
			String DistrictCode, String RythuBazarCode, boolean AllRythubazars) {
		try {
			JSONArray prices = new JSONArray(get(context, "TodayPrices?StateCode=" + encode(StateCode)
					+ "&DistrictCode=" + encode(DistrictCode) + "&RythuBazarCode=" + encode(RythuBazarCode)
					+ "&AllRythubazars=" + AllRythubazars));
			RybPriceDbAdapter priceDb = new RybPriceDbAdapter(context);
			priceDb.open();
			priceDb.CreatePriceVegetableTable();
			priceDb.DeletePriceDataBulk(prices);
			priceDb.InserPriceDataBulk(prices);
			priceDb.close();
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private static String get(Context context, String call) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				context.getString(R.string.serviceurl) + call).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + call);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
