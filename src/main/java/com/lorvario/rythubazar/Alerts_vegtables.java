/*
 * Lets the user choose which vegetables price alerts cover, showing each vegetable from
 * RybVegetablesDbAdapter as a checkbox row with an icon. onCreate loads the saved name list and
 * code list from preferences into two in-memory lists. Checkbox clicks add or remove entries in
 * both lists, and onsaveClicked joins them back into preference strings before starting Alarams.
 * The database adapter is opened in onCreate and, together with the list cursor, closed in
 * onDestroy.
 */
package com.lorvario.rythubazar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Alerts_vegtables extends Activity {
    SharedPreferences.Editor editor;
	SharedPreferences pref;
    Context context;
    private RybVegetablesDbAdapter dbHelper;
    private SimpleCursorAdapter dataAdapter;
    /**
     * Codes are added wrapped in single quotes and saved that way, so entries read back from
     * preferences keep their quotes and still match on removal; for a tag X the entry is 'X'.
     */
    List<String> veglistCode=new ArrayList<String>();
    List<String> veglistName=new ArrayList<String>(); 
    String rybCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alerts_vegtables);
		context = this;
		pref=context.getSharedPreferences("rythubazarSettings", Context.MODE_PRIVATE);
		// Splitting an empty stored string yields one empty entry, so a first run starts each list
		// with ""; the joins in onsaveClicked absorb that leading empty entry.
		List<String> items = Arrays.asList(pref.getString("pr_alaram_veglist","").split(","));
		for(int i=0;i<items.size();i++) { veglistName.add(items.get(i).trim());}

		List<String> itemsV = Arrays.asList(pref.getString("pr_alaram_vegCodes","").split(","));
		for(int i=0;i<itemsV.size();i++) { veglistCode.add(itemsV.get(i).trim());}
		
		dbHelper = new RybVegetablesDbAdapter(this);
		dbHelper.open();
		displayListView();
	}

	@Override
	protected void onDestroy() {
		// Closes the cursor handed to the adapter in displayListView before the database
		// connection it came from.
		dataAdapter.getCursor().close();
		dbHelper.close();
		super.onDestroy();
	}

    private void displayListView() {
        
        Cursor cursor = dbHelper.fetchAllVegetables();
         
         //the XML defined views which the data will be bound to
         int[] to = new int[] { 
        		 R.id.checkbox_veg,
        		 R.id.icon
         };
         
         //create the adapter using the cursor pointing to the desired data 
         //as well as the layout information
         dataAdapter = new SimpleCursorAdapter(this, R.layout.alerts_vegetablesrow, 
        		 cursor, RybVegetablesDbAdapter.SelectstmtVeg, to,0);
         // Returning true marks a view as bound here; false leaves the adapter's default binding,
         // which is what an icon row with a null IconName gets.
         dataAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

     	    @Override
     	    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
     	    	boolean result=false;
     	    	
     	        if (view.getId() == R.id.Vegetablename) {
     	            TextView tv = (TextView)view;
     	            tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("VegetableName")));
     	            result = true;	
     	    	}
     	        else if (view.getId() == R.id.checkbox_veg) {
     	        	CheckBox ck = (CheckBox)view;
     	        	ck.setText(cursor.getString(cursor.getColumnIndexOrThrow("VegetableName")));
     	        	ck.setTag(cursor.getString(cursor.getColumnIndexOrThrow("VegetableCode")));
     	        	// Ticks the row when its name is in the in-memory list, so rebinding on scroll
     	        	// also reflects unsaved clicks; the explicit false matters because ListView
     	        	// reuses row views.
     	        	if(veglistName.contains(cursor.getString(cursor.getColumnIndexOrThrow("VegetableName")))) {
     	        		ck.setChecked(true);
     	        	}
     	        	else
     	        		ck.setChecked(false);
     	            result = true;	
	    		} 
     	        else if (view.getId() == R.id.icon) {
	    			String IconName=cursor.getString(cursor.getColumnIndexOrThrow("IconName"));
	    			if(IconName!=null)
	    			{
	    				String uri = "@drawable/"+IconName.toLowerCase();  
	    				// getIdentifier returns 0 when no drawable has that lowercased name, and
	    				// that case falls back to the launcher icon.
	    				int imageResource = getResources().getIdentifier(uri, null, getPackageName());  
	    				if(imageResource>0)
	    				{
	    					((ImageView)view).setImageResource(imageResource);
	    				}
	    				else
	    					((ImageView)view).setImageResource(R.drawable.ic_launcher);
	    				result = true;
	    			}
	    		}
     	        return result;
     	    }
     	});
         ListView listView = (ListView) findViewById(R.id.listView1);
         // Assign adapter to ListView
         listView.setAdapter(dataAdapter);
                 
          
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> listView, View view,
                 int position, long id) {
                 // Get the cursor, positioned to the corresponding row in the result set
                 Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                  
                 // Get the vegetable name from this row in the database.
                 String VegetableName =
                 cursor.getString(cursor.getColumnIndexOrThrow("VegetableName"));
                 Toast.makeText(getApplicationContext(),
                 VegetableName, Toast.LENGTH_SHORT).show();
                  
             }
         });
          
        }
	
	/**
	 * Checking always appends; unchecking removes only the first entry equal to the quoted tag and
	 * the first equal to the checkbox text.
	 */
	public void onCheckboxClicked(View view) {
		CheckBox chkbox = (CheckBox) view;
		boolean checked = chkbox.isChecked();
		if(checked)
		{
			veglistCode.add("'"+chkbox.getTag().toString()+"'");
			veglistName.add(chkbox.getText().toString());
		}
		else
		{
			veglistCode.remove("'"+chkbox.getTag().toString()+"'");
			veglistName.remove(chkbox.getText().toString());
		}
	}	
	
	/**
	 * Joins codes with "," in the order they were added, and names with ", " after a
	 * case-insensitive sort; for example, [Tomato, beans] saves as "beans, Tomato". An empty
	 * accumulator means nothing has been added yet, so a leading empty entry is replaced by the
	 * next one.
	 */
	public void onsaveClicked(View view) {
		
		String vegcodes="";
		for(int i=0;i<veglistCode.size();i++){
			if(vegcodes.equals(""))
				vegcodes=veglistCode.get(i);
			else
				vegcodes= vegcodes+","+veglistCode.get(i);
		}
		
		String displaytext="";
		Collections.sort(veglistName, new Comparator<String>() {
			    public int compare(String a, String b) {
			       return a.compareToIgnoreCase(b);
			    }
			});
		for(int i=0;i<veglistName.size();i++){
			if(displaytext.equals(""))
				displaytext=veglistName.get(i);
			else
				displaytext= displaytext+", "+veglistName.get(i);
		}
		editor=pref.edit();
		editor.putString("pr_alaram_veglist", displaytext);
		editor.putString("pr_alaram_vegCodes", vegcodes);
    	editor.commit();
		Intent loadPage = new Intent(Alerts_vegtables.this, Alarams.class);
		startActivity(loadPage);        
	}
	
	public void ondeleteClicked(View view) {
		Intent loadPage = new Intent(Alerts_vegtables.this, Alarams.class);
		startActivity(loadPage);        
	}
}
