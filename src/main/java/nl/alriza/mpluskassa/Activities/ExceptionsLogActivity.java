/*
 * Shows either the stored exception log or the stopwatch times from SettingsDatabase, chosen once
 * in onCreate from the "stopwatchTimes" intent extra. In log mode, the clear button wipes the log
 * and shows it again, and the restart button clears SettingsDatabase and opens the login screen.
 * In stopwatch mode, both of those buttons only close the screen. Exceptions thrown by the button
 * handlers are written back into the same log.
 */
package nl.alriza.mpluskassa.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;

public class ExceptionsLogActivity extends Activity {
	private TextView txtLog;
	/**
	 * False unless the launching intent carries "stopwatchTimes" as true; it decides both the
	 * displayed text and what the buttons do.
	 */
	private boolean bStopwatchTimes = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_log_exceptions);

		txtLog = findViewById(R.id.ActLogExceptions_txtExceptionsLog);
		String strTitle = getString(R.string.exceptions_log);

		// This activity can also be used to display the stop watch times.
		if (getIntent() != null && getIntent().getExtras() != null) bStopwatchTimes = getIntent().getExtras().getBoolean("stopwatchTimes");

		// The title switches to the stopwatch string here; otherwise it keeps the exceptions-log
		// string set above.
		if (bStopwatchTimes) {
			strTitle = getString(R.string.stopwatch);
			txtLog.setText(SettingsDatabase.INSTANCE.getAndResetStopwatchTimes());
		} else {
			// Read and display the log.
			txtLog.setText(SettingsDatabase.INSTANCE.readLogStacktrace());
		}

		setTitle(SettingsDatabase.INSTANCE.getProgramTitle(getApplicationContext(), strTitle));
	}

	public void cmdClearLog_onClick(View v) {
		try {
			if (bStopwatchTimes) {
				finish();
				return;
			}

			// Clear the log.
			SettingsDatabase.INSTANCE.clearLogStacktrace();

			// Looks the view up again if the field is null, so setText does not fail.
			if (txtLog == null) txtLog = findViewById(R.id.ActLogExceptions_txtExceptionsLog);
			txtLog.setText(SettingsDatabase.INSTANCE.readLogStacktrace());
		} catch (Exception err) {
			SettingsDatabase.INSTANCE.logStacktrace(err);
		}
	}

	public void cmdRestart_onClick(View v) {
		try {
			if (bStopwatchTimes) {
				finish();
				return;
			}

			// Settings are cleared before the login screen starts, so the login screen begins from
			// empty settings.
			SettingsDatabase.INSTANCE.clear();
			// Relaunch the app from the login screen.
			startLoginActivity();
		} catch (Exception err) {
			SettingsDatabase.INSTANCE.logStacktrace(err);
		}
	}

	public void cmdClose_onClick(View v) {
		try {
			finish();
		} catch (Exception err) {
			SettingsDatabase.INSTANCE.logStacktrace(err);
		}
	}

	/**
	 * Starts the login screen and then finishes this one, so Back does not return here; failures
	 * are only logged, and the result is always 0.
	 */
	private int startLoginActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivityForResult(intent, 0);
			finish();
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
		return 0;
	}
}
