package com.lorvario.rythubazar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Lists the states; tapping one opens RybDistricts with that state's code.
 */
public class RybStates extends Activity {

	/**
	 * Extra key for the state code, so RybDistricts must read the code with this same constant.
	 */
	public static final String Selected_State = "";
	Context context;
	private StatesDbAdapter dbHelper;
	
	private  SimpleCursorAdapter dataAdapter;
		       
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_ryb_states);
	        // Global reference to the activity
	        context=this;
	        dbHelper = new StatesDbAdapter(this);
	    	
			displayListView(); 
	        
	    }

	 	    
	 	    private void displayListView() {
	 	    	
	 	    	// open the database
	 	    	dbHelper.open();
	 	 	 	
	 	 	    // The cursor must include _id for SimpleCursorAdapter, plus the StateName and
	 	 	    // StateCode columns the click handler reads.
	 	 	    Cursor cursor = dbHelper.fetchAllStates();
	 	 	  	
	 	 	    // close the database
		 	    dbHelper.close();
		 	    
	 	        // The desired columns to be bound
	 	        String[] columns = new String[] {
	 	        	"StateName",
	 	        	
	 	        	"StateCode",
	 	        	"IdState",
	 	        	"IsVisible"
	 	        };
	 	       
	 	        // the XML defined views which the data will be bound to
	 	        int[] to = new int[] { 
	 	                R.id.Statename
	 	            
	 	        };
	 	        
	 	       
	 	        // create the adapter using the cursor pointing to the desired data 
	 	        //as well as the layout information
	 	       dataAdapter = new SimpleCursorAdapter(this,R.layout.states_info,cursor,columns,to, 0);
	 	        
	 	       // Columns are paired with views by position, and only one view is given, so
	 	       // StateName alone is shown.
	 	       ListView listView = (ListView) findViewById(R.id.listView1);
	 	        // Assign adapter to ListView
	 	        listView.setAdapter(dataAdapter);
	 	        
	 	       
	 	        
	 	       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 	            @Override
	 	            public void onItemClick(AdapterView<?> listView, View view, 
	 	            		int position, long id) {
	 	                // Get the cursor, positioned to the corresponding row in the result set
	 	                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
	 	  
	 	                // Get the state name from this row in the database.
	 	                String StateName =
	 	                cursor.getString(cursor.getColumnIndexOrThrow("StateName"));
	 	                // The code is passed on to the next screen, while the toast shows only the
	 	                // name.
	 	                String Code = cursor.getString( 
	 	                		cursor.getColumnIndexOrThrow("StateCode")); 
	 	                // Display the selected state
	 	                Toast.makeText(getApplicationContext(),StateName, Toast.LENGTH_SHORT).show(); 
	 	                 
	 	                Intent intent = new Intent(context,RybDistricts.class); 
	 	                intent.putExtra(Selected_State, Code); 
	 	                startActivity(intent); 
	 	                
	 	            }
	 	        });
   
	 	        
	 	    }

}
