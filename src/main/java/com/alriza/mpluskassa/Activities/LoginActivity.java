/*
 * Runs the sign-in screen. It points the settings store at the application context first, and
 * offers to open the exceptions log when a stacktrace has been logged. It then lists the
 * employees, and tapping one opens a password popup keyed by that employee's number. The popup
 * reports back through LoginAttemptCompleted or LoginAttemptCancelled, and a successful attempt
 * leads to the table selection screen. A shared interface lock, taken by the button handlers and
 * released on every exit path, keeps two actions from overlapping.
 */
package com.alriza.mpluskassa.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alriza.mpluskassa.CustomWidgets.CustomButton;
import com.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import com.alriza.mpluskassa.DialogFragments.EnterPasswordPopUpDialogFragment;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.LoginInterface;
import com.alriza.mpluskassa.ListViewAdapters.EmployeesListViewAdapter;
import com.alriza.mpluskassa.R;

import java.util.Date;

/**
 * The fields hold the list widgets, the popup that is currently shown, and the last tapped
 * employee.
 */
@SuppressWarnings({"SameParameterValue", "deprecation"})
public class LoginActivity extends CustomFragmentActivity implements LoginInterface {
    //GUI;
    EmployeesListViewAdapter lvaEmployees;
    ListView lvEmployees;
    //GUI stuff;
    final String strClose_ButtonTAG = "CMD_CLOSE";
    final String strListView_TAG = "LISTVIEWTAG";
    // Both are -1 until an employee is tapped; the tap listener then sets them to the row position
    // and the employee number.
    int iLastSelectedEmployeeIndex;
    long lLastSelectedEmployee;
    FragmentManager fm;
    // This is kept as a field so LoginAttemptCompleted can dismiss the same popup instance it
    // opened.
    EnterPasswordPopUpDialogFragment PopUpScreen;
    @SuppressWarnings("FieldCanBeLocal")
    boolean bInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every later SettingsDatabase call in this class relies on the context set here, so this
        // must stay the first statement.
        SettingsDatabase.INSTANCE.setContext(getApplicationContext()); //Context has to be set before something else can be done.;

        //See if we need to show the stacktrace.;
        if (SettingsDatabase.INSTANCE.hasLogStacktrace()) {
            // The dialog below is non-cancelable, so one of these two buttons always handles the
            // choice.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // StartExceptionsLogActivity already finishes this activity and clears
                            // the lock, so finish and clearInterfaceLock run a second time here.
                            StartExceptionsLogActivity();
                            //Close this activity.;
                            finish();
                            clearInterfaceLock();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            clearInterfaceLock();
                            break;
                        default:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.do_you_want_to_view_exceptions_log)
                    .setPositiveButton(R.string.yes, dialogClickListener)
                    .setNegativeButton(R.string.no, dialogClickListener)
                    .setCancelable(false)
                    .show();
        }

        // The third argument is the sign-in caption, which getProgramTitle combines with data from
        // the package manager.
        String strTitle = SettingsDatabase.INSTANCE.getProgramTitle(this.getPackageManager(), this.getPackageName(), this.getString(R.string.sign_in));
        setTitle(strTitle);
        clearInterfaceLock();
        try {
            setContentView(R.layout.activity_login);
            // A layout or caption failure is only logged, and onCreate still goes on to
            // super.onCreate.
            setCaptions();
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        // super.onCreate runs only after the content view and captions are set.
        super.onCreate(savedInstanceState);
    }

    // Returns 0 when already initialized or when both buttons are found, and -1 when either is
    // missing. An exception is logged and still returns 0. Once bInitialized is true, later calls
    // do nothing.
    private int setCaptions() {
        int iReturn = 0;
        if (!bInitialized) {
            try {
                //Find the buttons.;
                CustomButton cmdClose = (CustomButton) findViewById(R.id.ActLogin_CmdClose);
                CustomButton cmdConfig = (CustomButton) findViewById(R.id.ActLogin_CmdServerSettings);
                if ((cmdClose != null) && (cmdConfig != null)) {
                    //Mark class as initialized.
                    bInitialized = true;
                } else {
                    iReturn = -1;
                }
            } catch (Exception ex) {
                SettingsDatabase.INSTANCE.logStacktrace(ex);
            }
        }
        return iReturn;
    }

    @Override
    protected int onInitialized() {
        // Each sign-in visit starts from a clean state: any user is logged out and the main and
        // sub group selections are reset to 0.
        super.onInitialized();

        int iReturn;
        try {
            clearInterfaceLock();

            //Log off the user.;
            SettingsDatabase.INSTANCE.logOut();

            //Clear all selections in the orderbuffer;
            SettingsDatabase.INSTANCE.setSelectedMainGroup(0);
            SettingsDatabase.INSTANCE.setSelectedSubGroup(0);

            //Pin the controls to the variables.;
            lvEmployees = (ListView) findViewById(R.id.ActLogin_lvEmployees);

            //Set tags;
            ((Button) findViewById(R.id.ActLogin_CmdServerSettings)).setTag("strConfig_ButtonTAG");
            ((Button) findViewById(R.id.ActLogin_CmdClose)).setTag(strClose_ButtonTAG);
            // The settings button gets a literal string tag, while close and the list get the
            // constant tags.
            lvEmployees.setTag(strListView_TAG);

            //Set some values;
            lLastSelectedEmployee = -1;
            iLastSelectedEmployeeIndex = -1;

            //Init the employees listviewadapter and fill with employees.;
            lvaEmployees = new EmployeesListViewAdapter(this);
            lvEmployees.setAdapter(lvaEmployees);

            //Set the itemclick event on the listview.;
            lvEmployees.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Each row view is cast to TextView. Its tag must be the employee number as a
                // decimal string, or Long.parseLong throws inside this listener. Rows without a
                // tag are ignored.
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView tvClickedItem = (TextView) view;
                    String strEmployeeTV_TAG = (String) tvClickedItem.getTag();
                    if (strEmployeeTV_TAG != null) {
                        iLastSelectedEmployeeIndex = position;
                        lLastSelectedEmployee = Long.parseLong(strEmployeeTV_TAG);
                        ShowEnterPasswordPopUp(lLastSelectedEmployee);
                    }
                }
            });

            //Make sure the employeelist is populated;
            lvaEmployees.notifyDataSetChanged();

            //Check server date.;
            Date dtServerDate = SettingsDatabase.INSTANCE.getServerDate();
            if (dtServerDate != null) {
                Date dtNow = new Date();
                // Both times are reduced to whole days since the epoch by integer division by the
                // milliseconds in a day, then subtracted. For example, a server at day 19000 and a
                // device at day 19003 give -3. The absolute value 3 is above 2, so the error is
                // shown.
                int iDays = (int) (dtServerDate.getTime() / 86400000 - dtNow.getTime() / 86400000);
                iDays = Math.abs(iDays);

                //Show an error to the user if the system date differs by more than two days.
                if (iDays > 2) {
                    showError(getString(R.string.different_date), getString(R.string.different_date_explanation));
                }
            }

            //Return success;
            iReturn = 0;
        } catch (Exception E) {
            //Report exception to the user.;
            SettingsDatabase.INSTANCE.logStacktrace(E);
            //Return error;
            iReturn = -1;
        }
        // Returns 0 on success, and -1 after logging when any step throws.
        return iReturn;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock is cleared on every resume, so returning to this screen never leaves the
        // buttons disabled.
        clearInterfaceLock();
    }

    // The popup reads the employee number from its arguments under "EMPLOYEE_NR" and answers
    // through the LoginInterface methods below.
    public void ShowEnterPasswordPopUp(long lThisEmployeeNr) {
        //Open employeenr as bundle for the popup dialog.;
        Bundle bundle = new Bundle();
        bundle.putLong("EMPLOYEE_NR", lThisEmployeeNr);

        //Load the fragmentmanager and initialise the popup.;
        fm = getSupportFragmentManager();
        PopUpScreen = new EnterPasswordPopUpDialogFragment();
        PopUpScreen.setArguments(bundle);

        //Show it.;
        PopUpScreen.show(fm, "");
    }

    public void cmdServerSettings_onClick(View V) {
        // The lock is taken only when free, so repeated taps start the settings screen once.
        // StartServerSettingsActivity releases the lock again.
        if (tryAndSetInterfaceLock()) StartServerSettingsActivity();
    }

    public void cmdClose_onClick(View V) {
        if (tryAndSetInterfaceLock()) finish();
    }

    // CLEAR_TOP together with finish removes the sign-in screen, so Back from table selection does
    // not return here.
    private int LoadTableSelectionScreen() {
        //Start the TableSelection activity.;
        Intent intent;
        intent = new Intent(getApplicationContext(), TableGroupSelectionScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //Start the other activity.;
        startActivity(intent);
        clearInterfaceLock();
        finish();
        return 0;
    }

    // On success and on failure the lock is released. Failures are logged rather than thrown, and
    // the method always returns 0.
    private int StartServerSettingsActivity() {
        try {
            Intent intent = new Intent(getApplicationContext(), ServerSettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //Start the other activity.;
            startActivity(intent);
            finish();
            clearInterfaceLock();
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return 0;
    }

    // This follows the same pattern as StartServerSettingsActivity, but targets
    // ExceptionsLogActivity.
    private int StartExceptionsLogActivity() {
        try {
            Intent intent = new Intent(getApplicationContext(), ExceptionsLogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //Start the other activity.;
            startActivity(intent);
            finish();
            clearInterfaceLock();
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return 0;
    }

    @Override
    public void LoginAttemptCompleted(int iResult) {
        //Called from the EnterPasswordPopUp.;
        try {
            // Only a result of 0 counts as success. Any other result, or a missing popup, is
            // thrown into the catch below, which releases the lock and logs. The popup then stays
            // open.
            if (iResult == 0) {
                if (PopUpScreen != null) {
                    PopUpScreen.dismiss();
                } else {
                    throw new Exception("PopUpScreen is null");
                }
                LoadTableSelectionScreen();
            } else {
                throw new Exception("Unexpected result: " + iResult);
            }
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    // A cancelled attempt only releases the lock, so the employee list can be used again.
    @Override
    public void LoginAttemptCancelled(int iResult) {
        //Called from the EnterPasswordPopUp.;
        clearInterfaceLock();
    }

    // Besides the base behaviour, the settings and close buttons are disabled while locked. The
    // null checks skip any button not found in the current layout.
    @Override
    protected void toggleLockInterfaceFragments(boolean locked) {
        super.toggleLockInterfaceFragments(locked);
        //Pin the controls to the variables.;
        CustomButton cmdSettings = (CustomButton) findViewById(R.id.ActLogin_CmdServerSettings);
        CustomButton cmdClose = (CustomButton) findViewById(R.id.ActLogin_CmdClose);

        if (cmdSettings != null) cmdSettings.setEnabled(!locked);
        if (cmdClose != null) cmdClose.setEnabled(!locked);
    }

    // The dialog is non-cancelable, so the user must press OK. The empty listener relies on
    // AlertDialog closing itself on a button press.
    private void showError(String strTitle, String strMessage) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(strTitle);

        alert.setMessage(strMessage);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.setCancelable(false);
        alert.show();
    }
}
