/*
 * Shows a screen built only from the activity_layout_settings layout; the Activity keeps no state
 * of its own.
 */
package com.alriza.mpluskassa.Activities;

import android.app.Activity;
import android.os.Bundle;

import nl.alriza.mpluskassa.R;

public class LayoutSettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The base Activity setup must run before the layout is attached.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_layout_settings);
	}
}
