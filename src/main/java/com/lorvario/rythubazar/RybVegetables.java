/*
 * Shows the prices of the market chosen in the "rythubazarSettings" preferences as a list that can
 * be narrowed by typing a name. onCreate reads the market code and name, opens a RybPriceDbAdapter
 * and keeps it open for the activity's life. displayListView binds that market's rows through a
 * SimpleCursorAdapter with a custom ViewBinder, and each keystroke in the filter box re-queries
 * through fetchPriceVegetableByName. onDestroy closes the adapter's current cursor and then the
 * database. The title shows the reported date of the most recently bound row, or "No Records
 * Available" while no row has been drawn.
 */
package com.lorvario.rythubazar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class RybVegetables extends ActionBarActivity {

	String rybCode,rybName;
	String ReprotedDt="No Records Available";
	private  SimpleCursorAdapter dataAdapter;
	 private RybPriceDbAdapter dbHelper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ryb_vegetables);

		
		// Read the selected rythubazar from the settings
		SharedPreferences settings = getSharedPreferences("rythubazarSettings", MODE_PRIVATE);
		
		 
		// With no market saved, the code defaults to an empty string and the list stays empty
		// unless stored rows carry an empty code.
		rybCode = settings.getString("RythuBazarCode", "");
	  	rybName= settings.getString("RythuBazarName", "");
        

		setTitle(ReprotedDt + "-" + rybName + ".");
		
		dbHelper = new RybPriceDbAdapter(this);
		// Left open because the filter provider queries the database again after onCreate returns;
		// it is closed in onDestroy.
		dbHelper.open();
		
		displayListView();
		
	
	}

	@Override
	protected void onDestroy() {
		// Closes whichever cursor the adapter holds now; cursors replaced by filtering are closed
		// by the adapter itself when it swaps them.
		dataAdapter.getCursor().close();
		dbHelper.close();
		super.onDestroy();
	}
	
    private void displayListView() {
    	
    	
 	    	
 	    Cursor cursor =  dbHelper.fetchAllPriceVegetablesByRythubazarCode(rybCode);	
 	    
 	    
 	   // These five ids pair by position with the first five names in SelectstmtPriceVeg. The
 	   // binder below ignores columnIndex and reads every value by column name, so the pairing
 	   // only decides which views get bound.
 	   int[] to = new int[] { 
	                 R.id.Vegetablename,R.id.icon,R.id.VegetableTeluguname,R.id.Vegetableprice,R.id.iconpricestatus
	        };
 	        
 	        
 	        // create the adapter using the cursor pointing to the desired data 
 	        //as well as the layout information
 	       dataAdapter = new SimpleCursorAdapter(this,R.layout.vegetablesrowlayout,cursor,RybPriceDbAdapter.SelectstmtPriceVeg,to,0);
 	      
 	      dataAdapter.setViewBinder(new  SimpleCursorAdapter.ViewBinder() {
    	        @Override
    	        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
    	        	
    	        	boolean bol_ViewValue = false;
    	       
    	        	String IconName;
    	        	// Runs for every bound view, so the title always reflects the ReportedDate of
    	        	// the row drawn last.
    	        	ReprotedDt =       			
    	       		 cursor.getString(cursor.getColumnIndexOrThrow(RybPriceDbAdapter.KEY_ReportedDate));
    	        	
    	        	setTitle(ReprotedDt+"-"+rybName+".");
    	        	
    		        if(view.getId() == R.id.Vegetablename){    		                	            	 
    	            	TextView tv = (TextView)view;
    	       				tv.setText(cursor.getString(cursor.getColumnIndexOrThrow(RybPriceDbAdapter.KEY_VegetableName))); 
    	                bol_ViewValue = true;
    	            }
    		        else if(view.getId() == R.id.Vegetableprice){    		                	            	 
    	            	TextView tv = (TextView)view;
    	       				tv.setText(cursor.getString(cursor.getColumnIndexOrThrow(RybPriceDbAdapter.KEY_Price))); 
    	                bol_ViewValue = true;
    	            }
    		        else if(view.getId() == R.id.iconpricestatus){    		                	            	 
    	            	String RybPriceStatus = 
    	            	cursor.getString(cursor.getColumnIndexOrThrow(RybPriceDbAdapter.KEY_RybPriceStatus));
    	       			ImageView imageView = (ImageView) view;
    	       			// Values other than "up", "down" or "equal" leave the ImageView's current
    	       			// image unchanged but still count as bound.
    	       			if(RybPriceStatus.equals("up"))
    	       				imageView.setImageResource(R.drawable.up);
    	       			else if(RybPriceStatus.equals("down"))
    	       				imageView.setImageResource(R.drawable.down);
    	       			else if(RybPriceStatus.equals("equal"))
    	       				imageView.setImageResource(R.drawable.equal);
    	       			
    	            	bol_ViewValue = true;
    	            }
    		        else if(view.getId() == R.id.VegetableTeluguname){    		                	            	 
    	            	TextView tv = (TextView)view;
    	       				// The second name line is always cleared rather than filled from a
    	       				// column.
    	       				tv.setText(""); 
    	                bol_ViewValue = true;
    	            }
    		        else if(view.getId() == R.id.icon){    		                	            	 
    		        	IconName = cursor.getString(cursor.getColumnIndexOrThrow(RybPriceDbAdapter.KEY_IconName));
    		        		if(IconName!=null)
    		        		{
		    		        	// Builds a resource name such as "@drawable/tomato" from the
		    		        	// lowercased IconName; getIdentifier returns 0 when no such
		    		        	// drawable exists, which selects the launcher icon below.
		    		        	String mDrawableName = "@drawable/"+IconName.toLowerCase();				        
		    		        	int nameId = getResources().getIdentifier(mDrawableName, null, getPackageName());	
		    		        	if (nameId > 0) {
		    	       			ImageView imageView = (ImageView) view;
		    	       			imageView.setImageResource(nameId);    		        		       
		    		            bol_ViewValue = true;
		    		        	}
		    		        	else
		    		        	{
		    		        		ImageView imageView = (ImageView) view;
			    	       			imageView.setImageResource(R.drawable.ic_launcher);    		        		       
			    		            bol_ViewValue = true;
		    		        	}
    		        		}
    	            } 
    	           // False is returned only for the icon view when IconName is null, so
    	           // SimpleCursorAdapter falls back to its own binding of the column paired with
    	           // that view.
    	           return bol_ViewValue;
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
 	                 
 	                // Display the selected vegetable
 	                Toast.makeText(getApplicationContext(),VegetableName, Toast.LENGTH_SHORT).show(); 
 	                 
 	                
 	                
 	            }
 	        });

 	       EditText myFilter = (EditText) findViewById(R.id.myFilter);
 	       myFilter.addTextChangedListener(new TextWatcher() {
 	            public void afterTextChanged(Editable s) {
 	            }
 	 
 	            public void beforeTextChanged(CharSequence s, int start,
 	                                          int count, int after) {
 	            }
 	 
 	            public void onTextChanged(CharSequence s, int start,
 	                                      int before, int count) {
 	            	// Each text change starts an asynchronous filter, which calls the
 	            	// FilterQueryProvider below and swaps in the resulting cursor.
 	            	dataAdapter.getFilter().filter(s.toString());
 	            }
 	        });
   
 	      dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
 	            public Cursor runQuery(CharSequence constraint) { 
 	                // Queries the same market as the initial list; an empty constraint brings back
 	                // the full list.
 	                return dbHelper.fetchPriceVegetableByName(constraint.toString(),rybCode);
 	            }
 	        });

 	        
 	    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.veg, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
		case R.id.action_home:
			// Starts MainActivity as a new entry on top of this screen; this activity is not
			// finished here.
			Intent intent_home = new Intent(this, MainActivity.class);
			startActivity(intent_home);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
