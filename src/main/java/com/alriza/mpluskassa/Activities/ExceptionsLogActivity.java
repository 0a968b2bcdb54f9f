package com.alriza.mpluskassa.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;

/**
 * Shows the stored stacktrace, or stopwatch times when the "stopwatchTimes" extra is true; then
 * the clear and restart buttons only close.
 */
public class ExceptionsLogActivity extends Activity {

	private TextView txtLog;

	private boolean bStopwatchTimes = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// set view design
		setContentView(R.layout.activity_log_exceptions);

		txtLog = (TextView) findViewById(R.id.ActLogExceptions_txtExceptionsLog);

		String screen_title = getString(R.string.exceptions_log);

		// With no intent or extras, or no such key, the flag stays false and the log is shown.
		if ((getIntent() != null) && (getIntent().getExtras() != null)) {
			bStopwatchTimes = getIntent().getExtras().getBoolean("stopwatchTimes");
		}

		// display stopwatch times or last stacktrace in text field
		if (bStopwatchTimes) {

			screen_title = getString(R.string.stopwatch);

			// Reading also resets the times, so each opening shows only what was recorded since
			// the last one.
			txtLog.setText(SettingsDatabase.INSTANCE.getAndResetStopwatchTimes());

		} else {

			txtLog.setText(SettingsDatabase.INSTANCE.readLogStacktrace());
		}

		String title = SettingsDatabase.INSTANCE.getProgramTitle(getPackageManager(), getPackageName(), screen_title);

		setTitle(title);
	}

	public void cmdClearLog_onClick(View ThisView) {
		/**
		 * Diese Methode clear the log file and update the ui that shows the
		 * exceptions. In stopwatch mode it closes the Activity instead.
		 *
		 * @param ThisView
		 *            the clicked view.
		 */

		try {

			if (bStopwatchTimes) {
				finish();
			}
			else {

				// Clear first, then read again, so the text field shows the emptied log.
				SettingsDatabase.INSTANCE.clearLogStacktrace();

				// display last stacktrace in text field
				if (txtLog == null) {
					txtLog = (TextView) findViewById(R.id.ActLogExceptions_txtExceptionsLog);
				}
				txtLog.setText(SettingsDatabase.INSTANCE.readLogStacktrace());
			}
		} catch (Exception ex) {

			// log error in log file
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
	}

	public void cmdRestart_onClick(View ThisView) {
		/**
		 * Diese Methode clear all database data and restart the application on clicked button.
		 * In stopwatch mode it closes the Activity instead.
		 *
		 * @param ThisView
		 * 				the clicked view.
		 */

		try {

			if (bStopwatchTimes) {
				finish();
			}
			else {

				SettingsDatabase.INSTANCE.clear();

				startLoginActivity();
			}
		} catch (Exception ex) {

			// log error in log file
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
	}

	public void cmdClose_onClick(View ThisView) {

		/**
		 * Diese Methode closes the Activity scene and return to the previous one.
		 *
		 * @param ThisView
		 * 				the clicked view.
		 */

		try {
			finish();


		} catch(Exception ex) {

			// log error in log file
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
	}


	private int startLoginActivity() {
		/**
		 *  Diese Methode calls the LoginActivity Scene.
		 * @return always 0
		 */

		try {
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivityForResult(intent, 0);
			// Finishing here removes this screen, so going back from the login screen does not
			// return to it.
			finish();

		} catch(Exception ex) {

			// log error in log file
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}

		return 0;
	}
}
