/*
 * Shows the alert settings screen, with checkboxes for price rises and drops and two buttons that
 * summarise the chosen alert weekdays and vegetables. All four are filled from the
 * "rythubazarSettings" preferences in onCreate. The checkboxes write and commit their preference
 * on every click. The buttons open AlaramReportedOn and Alerts_vegtables, whose save handlers
 * start this screen again so the summaries are rebuilt.
 */
package com.lorvario.rythubazar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class Alarams extends ActionBarActivity {
    SharedPreferences.Editor editor;
	SharedPreferences pref;
    Context context;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarams);
		context = this;
		pref=getSharedPreferences("rythubazarSettings", Context.MODE_PRIVATE);
		editor = pref.edit();
		CheckBox chkpriceup = (CheckBox)findViewById(R.id.checkbox_priceUp);
		chkpriceup.setChecked(pref.getBoolean("pr_alaram_priceup", false));

		CheckBox chkpricedown = (CheckBox)findViewById(R.id.checkbox_pricedown);
		chkpricedown.setChecked(pref.getBoolean("pr_alaram_pricedown", false));
		
		// Concatenates the name of each flagged day in Monday-to-Sunday order, each followed by
		// two spaces; for example, Monday and Friday set gives "Monday  Friday  ". With no day set
		// the string stays empty and the button keeps its layout text.
		String btnRepeattext="";
		if(pref.getBoolean("pr_alaram_monday", false))
			btnRepeattext=btnRepeattext+"Monday  ";
		if(pref.getBoolean("pr_alaram_tuesday", false))
			btnRepeattext=btnRepeattext+"Tuesday  ";
		if(pref.getBoolean("pr_alaram_wednesday", false))
			btnRepeattext=btnRepeattext+"Wednesday  ";
		if(pref.getBoolean("pr_alaram_thursday", false))
			btnRepeattext=btnRepeattext+"Thursday  ";
		if(pref.getBoolean("pr_alaram_friday", false))
			btnRepeattext=btnRepeattext+"Friday  ";
		if(pref.getBoolean("pr_alaram_satday", false))
			btnRepeattext=btnRepeattext+"Saturday  ";
		if(pref.getBoolean("pr_alaram_sunday", false))
			btnRepeattext=btnRepeattext+"Sunday  ";
		if(!btnRepeattext.equals(""))
		{
			Button btnrepeaton = (Button)findViewById(R.id.btnrepeat);
			btnrepeaton.setText(btnRepeattext);
		}
		// Holds the comma-separated, alphabetised name list saved by Alerts_vegtables; an empty
		// value leaves the button's layout text in place.
		String btnvegetablestext=pref.getString("pr_alaram_veglist","");
		if(!btnvegetablestext.equals(""))
		{
			Button btnvegetables = (Button)findViewById(R.id.btnvegetables);
			btnvegetables.setText(btnvegetablestext);
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.alarams, menu);

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home starts MainActivity and reports the item as handled; any other item returns the
		// superclass result.
		boolean res = true;

		switch (item.getItemId()) {
			case R.id.action_home:
				Intent loadPage = new Intent(Alarams.this, MainActivity.class);
				startActivity(loadPage);
				break;
			
			default:
				res = super.onOptionsItemSelected(item);
		}

		return res;
	}

	
	public void onbtnrepeatClick(View view) {
		Intent loadPage = new Intent(Alarams.this, AlaramReportedOn.class);
		startActivity(loadPage);        
	}
	
	
	public void onCheckboxClicked(View view) {

	}
	
	/**
	 * Commits on each click, unlike the day screen, so the price-up flag that BroadcastManager
	 * reads is current even without a separate save step.
	 */
	public void onCheckboxPUPClicked(View view) {
	    boolean checked = ((CheckBox) view).isChecked();
        editor.putBoolean("pr_alaram_priceup", checked);
    	editor.commit();
	}
	
	public void onCheckboxPDOWNClicked(View view) {
	    boolean checked = ((CheckBox) view).isChecked();
        editor.putBoolean("pr_alaram_pricedown", checked);
    	editor.commit();
	}	

	
	public void onbtnVegetableClick(View view) {
		Intent loadPage = new Intent(Alarams.this, Alerts_vegtables.class);
		startActivity(loadPage);        
	}	
}
