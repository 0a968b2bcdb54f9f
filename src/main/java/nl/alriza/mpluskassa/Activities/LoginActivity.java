/*
 * Sign-in screen. onCreate registers the application context with SettingsDatabase, offers to open
 * the exception log if one exists, and sets the layout. The onInitialized hook logs out, wires the
 * buttons and the employee list, and warns when the server date and device date differ by more
 * than two days. Tapping an employee opens a password pop-up, whose outcome comes back through
 * loginAttemptCompleted or LoginAttemptCancelled. A successful login leads either to table
 * selection or, when table selection is off, to an asynchronous table-info fetch that ends in
 * GetTableInfoAttemptCompleted and the ordering screen. An interface lock, taken with
 * tryAndSetInterfaceLock and released with clearInterfaceLock, keeps screen-opening actions from
 * overlapping.
 */
package nl.alriza.mpluskassa.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.Date;

import nl.alriza.mpluskassa.CustomWidgets.CustomButton;
import nl.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import nl.alriza.mpluskassa.DataClasses.TableInfo;
import nl.alriza.mpluskassa.DialogFragments.EnterPasswordPopUpDialogFragment;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.IGetTableInfo;
import nl.alriza.mpluskassa.Interfaces.LoginInterface;
import nl.alriza.mpluskassa.ListViewAdapters.EmployeesListViewAdapter;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.ThreadsAndTasks.GetTableInfoAsyncTask;
import nl.alriza.mpluskassa.tables.TableNumber;

public class LoginActivity extends CustomFragmentActivity implements LoginInterface, IGetTableInfo {
	final String strClose_ButtonTAG = "CMD_CLOSE";
	final String strListView_TAG = "LISTVIEWTAG"; // This must be a different value than strClose_ButtonTAG.
	ListView lvEmployees;
	EmployeesListViewAdapter lvaEmployees;

	/**
	 * Both fields are -1 until an employee row is tapped; after that they hold the parsed employee
	 * number and the row position.
	 */
	long lLastSelectedEmployee;
	int iLastSelectedEmployeeIndex;
	/**
	 * Kept so loginAttemptCompleted can dismiss the pop-up; if no employee was tapped it is null,
	 * and that method throws and logs instead.
	 */
	EnterPasswordPopUpDialogFragment fragPopupScreen;
	FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SettingsDatabase.INSTANCE.setApplicationContext(getApplicationContext());

		if (SettingsDatabase.INSTANCE.hasLogStacktrace()) {
			// "Yes" opens the log screen and finishes login; "No" only releases the lock. The
			// dialog is not cancelable, so one of the two must be chosen.
			DialogInterface.OnClickListener dlgClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					switch (whichButton) {
						case DialogInterface.BUTTON_POSITIVE:
							// View the log.
							StartExceptionsLogActivity();
							finish();
							clearInterfaceLock();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							// No.
							clearInterfaceLock();
							break;
					}
				}
			};
			new AlertDialog.Builder(this)
					.setMessage(R.string.do_you_want_to_view_exceptions_log)
					.setPositiveButton(R.string.yes, dlgClickListener)
					.setNegativeButton(R.string.no, dlgClickListener)
					.setCancelable(false)
					.show();
		}

		setTitle(SettingsDatabase.INSTANCE.getProgramTitle(getApplicationContext(), getString(R.string.sign_in)));

		clearInterfaceLock();

		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int onInitialized() {
		super.onInitialized();

		try {
			// Logs out before wiring anything, so every visit to this screen starts without a
			// signed-in employee.
			clearInterfaceLock();

			// Reset settings.
			SettingsDatabase.INSTANCE.logOut();

			// Assign variables.
			lvEmployees = findViewById(R.id.ActLogin_lvEmployees);

			final Button btnServerSettings = findViewById(R.id.ActLogin_CmdServerSettings);
			btnServerSettings.setTag("strConfig_ButtonTAG");
			btnServerSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only opens server settings if the lock could be taken, so a second tap
					// during the transition is ignored.
					if (tryAndSetInterfaceLock()) {
						// Load server settings.
						StartServerSettingsActivity();
					}
				}
			});

			final Button btnClose = findViewById(R.id.ActLogin_CmdClose);
			btnClose.setOnClickListener(new View.OnClickListener() { // Wanneer er op de button 'Close' wordt geklikt:
				@Override
				public void onClick(View v) {
					// Close the whole app.
					finishAffinity();
					// finishAffinity closes this task's activities, and System.exit then ends the
					// process as well.
					System.exit(0);
				}
			});
			btnClose.setTag(strClose_ButtonTAG);

			lvEmployees.setTag(strListView_TAG);
			lLastSelectedEmployee = -1;
			iLastSelectedEmployeeIndex = -1;
			lvaEmployees = new EmployeesListViewAdapter(this);
			lvEmployees.setAdapter(lvaEmployees);

			lvEmployees.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int itemIndex, long iItem) {
					// Each row must be a TextView whose tag is the employee number as a decimal
					// string. Untagged rows are ignored. A non-numeric tag makes Long.parseLong
					// throw NumberFormatException, which is not caught here.
					String tag = (String)((TextView) v).getTag();
					if (tag == null) return;

					iLastSelectedEmployeeIndex = itemIndex;
					lLastSelectedEmployee = Long.parseLong(tag);
					ShowEnterPasswordPopUp(lLastSelectedEmployee);
				}
			});

			// Initialize data.
			lvaEmployees.notifyDataSetChanged();

			// Compare server and device date.
			Date serverDate = SettingsDatabase.INSTANCE.getServerDate();
			if (serverDate != null) {
				Date curDate = new Date();
				// Converts both times to whole days since the epoch (86,400,000 ms per day) and
				// subtracts them. Example: server day 19000 and device day 19003 give -3; abs 3 >
				// 2 shows the warning, while a difference of exactly 2 does not.
				int iDiffInDays = (int)(serverDate.getTime() / (1000 * 60 * 60 * 24) - (int)(curDate.getTime() / (1000 * 60 * 60 * 24)));
				if (Math.abs(iDiffInDays) > 2) showError(getString(R.string.different_date), getString(R.string.different_date_explanation));
			}

			return 0;
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
			return -1;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-enable buttons.
		clearInterfaceLock();
	}

	/**
	 * Passes the employee number to the pop-up under the key "EMPLOYEE_NR".
	 */
	public void ShowEnterPasswordPopUp(long lEmployeeNr) {
		// Run PopUp screen to enter the password.
		Bundle b = new Bundle();
		b.putLong("EMPLOYEE_NR", lEmployeeNr);

		fm = getSupportFragmentManager();
		fragPopupScreen = new EnterPasswordPopUpDialogFragment();
		fragPopupScreen.setArguments(b);
		fragPopupScreen.show(fm, "");
	}

	private void loadTableSelectionScreen() {
		// Load the table selection screen.
		Intent in = new Intent(getApplicationContext(), TableGroupSelectionScreenActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing table-selection activity in the task and
		// removes the ones above it; this screen then finishes.
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		clearInterfaceLock();
		finish();
	}

	/**
	 * The lock is not released here but in GetTableInfoAttemptCompleted, once the task reports
	 * back. The table number comes from the terminal's direct-payment-mode setting.
	 */
	private void loadArticleSelectionScreen() {
		// Load the article selection screen.
		new GetTableInfoAsyncTask(this, false).execute(SettingsDatabase.INSTANCE.terminalSettings.getDirectPaymentModeTableNumber());
	}

	// Geaddapteerde response handler voor GetTableInfoAsyncTask.
	@Override
	public void GetTableInfoAttemptCompleted(TableInfo tableInfo) {
		// Opens the ordering screen only when the table info was accepted into the order buffer;
		// the lock is released either way, so a failed load leaves this screen usable.
		if (SettingsDatabase.INSTANCE.addTableInfoAndLoadIntoOrderBuffer(tableInfo)) {
			// Load the article selection screen (POS screen).
			Intent in = new Intent(getApplicationContext(), OrderingActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();
		}
		clearInterfaceLock();
	}

	/**
	 * Finishes this screen after starting server settings; on failure it only releases the lock
	 * and logs.
	 */
	private void StartServerSettingsActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(), ServerSettingsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			clearInterfaceLock();
		} catch (Exception ex) {
			clearInterfaceLock();
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
	}

	// Opens the exceptions log screen.
	private void StartExceptionsLogActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(), ExceptionsLogActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			clearInterfaceLock();
		} catch (Exception ex) {
			clearInterfaceLock();
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
	}

	//region LoginInterface-afhandelingen
	@Override
	public void loginAttemptCompleted(int iResult) {
		try {
			// A nonzero result or a missing pop-up is thrown into the catch block, which releases
			// the lock and logs, leaving the pop-up open.
			if (iResult != 0) throw new Exception("Unexpected result: " + iResult);
			if (fragPopupScreen == null) throw new Exception("fragPopupScreen is null");

			fragPopupScreen.dismiss();

			SettingsDatabase.INSTANCE.startCheckingForMessagesThread();

			// When table selection is not allowed, the app goes straight to the article screen
			// through the direct-payment table.
			if (!SettingsDatabase.INSTANCE.terminalSettings.allowTableSelection()) loadArticleSelectionScreen();
			else loadTableSelectionScreen();
		} catch (Exception ex) {
			clearInterfaceLock();
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
	}
	@Override
	public void LoginAttemptCancelled(int iResult) {
		// A cancelled pop-up only releases the lock; the selected employee fields keep their
		// values.
		clearInterfaceLock();
	}
	//endregion

	//region Functies voor CustomFragmentActivity
	@Override
	protected void toggleLockInterfaceFragments(boolean bLock) {
		// Each button is enabled as the opposite of bLock; buttons not found in the layout are
		// skipped.
		super.toggleLockInterfaceFragments(bLock);

		CustomButton btnServerSettings = findViewById(R.id.ActLogin_CmdServerSettings);
		CustomButton btnClose = findViewById(R.id.ActLogin_CmdClose);

		if (btnServerSettings != null) btnServerSettings.setEnabled(!bLock);
		if (btnClose != null) btnClose.setEnabled(!bLock);
	}
	//endregion
	private void showError(String header, String text) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(header);
		alertDialogBuilder.setMessage(text);
		alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.show();
	}
}
