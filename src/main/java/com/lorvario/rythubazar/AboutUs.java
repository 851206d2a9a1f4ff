/*
 * Shows a screen whose only content is the activity_about_us layout.
 */
package com.lorvario.rythubazar;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's about text.
 */
public class AboutUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
	}
}
