/*
 * Shows a list of states, one row per element, with each row's label taken from the StateName
 * field of a JSONObject.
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

@SuppressLint("ViewHolder")
public class StatesListArrayAdapter extends ArrayAdapter<Object> {
	  private final Context context;
	  private final ArrayList<Object> values;

	  public StatesListArrayAdapter(Context context,  ArrayList<Object> values) {
	    super(context, R.layout.statesrowlayout, values);
	    this.context = context;
	    this.values = values;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A fresh row is inflated on every call instead of reusing convertView, which the
	    // class-level lint suppression covers.
	    View rowView = inflater.inflate(R.layout.statesrowlayout, parent, false);
	    TextView textView = (TextView) rowView.findViewById(R.id.label);
	    // Every element of values must be a JSONObject or this cast throws. A missing StateName
	    // leaves the label as inflated and prints a stack trace.
	    JSONObject jObjState= (JSONObject) values.get(position);
	    try {
			textView.setText(jObjState.getString("StateName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    return rowView;
	  }
	}
