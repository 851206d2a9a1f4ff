/*
 * Shows each element of a list of JSON objects as one row of the districtsrowlayout layout, with
 * the element's DistrictName value in the row's label view.
 */
package com.lorvario.rythubazar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call to getView inflates a fresh row and never reuses convertView, which is the pattern
 * the ViewHolder lint check flags; the annotation silences that check.
 */
@SuppressLint("ViewHolder")
public class DistrictsListArrayAdapter extends ArrayAdapter<Object> {
	  private final Context context;
	  private final ArrayList<Object> values;

	  public DistrictsListArrayAdapter(Context context, ArrayList<Object> values) {
	    super(context, R.layout.districtsrowlayout, values);
	    this.context = context;
	    this.values = values;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = inflater.inflate(R.layout.districtsrowlayout, parent, false);
	    TextView textView = (TextView) rowView.findViewById(R.id.label);
	 
	    // Every element must be a JSONObject or this cast throws ClassCastException; if the object
	    // has no DistrictName, the JSONException is printed and the label keeps the text the
	    // layout gives it.
	    JSONObject jsonobject = (JSONObject) values.get(position);
	    
            try {
            	textView.setText(jsonobject.getString("DistrictName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

	    return rowView;
}
}
