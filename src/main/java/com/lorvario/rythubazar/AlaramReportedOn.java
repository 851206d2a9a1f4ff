/*
 * Lets the user pick the weekdays on which price alerts may fire, keeping one boolean per day in
 * the "rythubazarSettings" preferences. onCreate loads each day's flag into its checkbox. Each
 * checkbox click stages the new value in one shared editor, and only the save handler commits
 * those values before opening Alarams. The delete handler opens Alarams without committing.
 */
package com.lorvario.rythubazar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class AlaramReportedOn extends Activity {
    /**
     * Created once in onCreate and shared by the click handlers, so every staged change waits in
     * it until onsaveClicked commits.
     */
    SharedPreferences.Editor editor;
    Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alaram_reported_on);
		context = this;
	    SharedPreferences pref=context.getSharedPreferences("rythubazarSettings", Context.MODE_PRIVATE);
        editor=pref.edit();
	    ((CheckBox) findViewById(R.id.checkbox_monday)).setChecked(pref.getBoolean("pr_alaram_monday", false));
        ((CheckBox) findViewById(R.id.checkbox_tuesday)).setChecked(pref.getBoolean("pr_alaram_tuesday", false));
        ((CheckBox) findViewById(R.id.checkbox_wednesday)).setChecked(pref.getBoolean("pr_alaram_wednesday", false));  
        ((CheckBox) findViewById(R.id.checkbox_thursday)).setChecked(pref.getBoolean("pr_alaram_thursday", false));
        ((CheckBox) findViewById(R.id.checkbox_friday)).setChecked(pref.getBoolean("pr_alaram_friday", false));
        ((CheckBox) findViewById(R.id.checkbox_saturday)).setChecked(pref.getBoolean("pr_alaram_satday", false));
        ((CheckBox) findViewById(R.id.checkbox_sunday)).setChecked(pref.getBoolean("pr_alaram_sunday", false));
	}

	
	/**
	 * Commits the staged day flags synchronously, then starts Alarams, whose onCreate rebuilds its
	 * repeat-button text from these values.
	 */
	public void onsaveClicked(View view) {
		editor.commit();
		Intent loadPage = new Intent(AlaramReportedOn.this, Alarams.class);
		startActivity(loadPage);        
	}
	
	/**
	 * Starts Alarams without committing, so the day flags in preferences keep the values they had
	 * when this screen opened.
	 */
	public void ondeleteClicked(View view) {
		Intent loadPage = new Intent(AlaramReportedOn.this, Alarams.class);
		startActivity(loadPage);        
	}
	
	
	/**
	 * One click handler serves all seven day checkboxes: the view id picks the preference key, and
	 * the checkbox's new checked state is staged as its value. An id outside the seven cases
	 * stages nothing.
	 */
	public void onCheckboxClicked(View view) {
	    boolean checked = ((CheckBox) view).isChecked();
	    switch(view.getId()) {
	        case R.id.checkbox_monday:
	            if (checked) 
	            	editor.putBoolean("pr_alaram_monday", true);
	            else
	            	editor.putBoolean("pr_alaram_monday", false);
	            break;
	        case R.id.checkbox_tuesday:
	            if (checked) 
	            	editor.putBoolean("pr_alaram_tuesday", true);
	            else
	            	editor.putBoolean("pr_alaram_tuesday", false);
	            break;
	        case R.id.checkbox_wednesday:
	            if (checked) 
	            	editor.putBoolean("pr_alaram_wednesday", true);
	            else
	            	editor.putBoolean("pr_alaram_wednesday", false);
	            break;  
	        case R.id.checkbox_thursday:
	            if (checked) 
	            	editor.putBoolean("pr_alaram_thursday", true);
	            else
	            	editor.putBoolean("pr_alaram_thursday", false);
	            break;
	        case R.id.checkbox_friday:
	            if (checked) 
	            	editor.putBoolean("pr_alaram_friday", true);
	            else
	            	editor.putBoolean("pr_alaram_friday", false);
	            break;
	        // Writes "pr_alaram_satday", the same key read in onCreate and by Alarams and
	        // BroadcastManager, so renaming it in one place alone would lose the saved flag.
	        case R.id.checkbox_saturday:
	            if (checked)
	            	editor.putBoolean("pr_alaram_satday", true);
	            else
	            	editor.putBoolean("pr_alaram_satday", false);
	            break;
	        case R.id.checkbox_sunday:
	            if (checked) 
	            	editor.putBoolean("pr_alaram_sunday", true);
	            else
	            	editor.putBoolean("pr_alaram_sunday", false);
	            break;            	            
	    }
	}	
}
