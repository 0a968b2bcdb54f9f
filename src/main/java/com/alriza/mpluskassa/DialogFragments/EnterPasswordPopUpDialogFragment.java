/*
 * Shows a password prompt for one employee and passes the login outcome on to the hosting
 * activity. The employee number comes from the "EMPLOYEE_NR" argument. The Enter key and the
 * submit button both call SubmitPasswordAction, which takes the interface lock and starts a
 * LoginToServerAsyncTask with the employee number and the typed text as strings. The task reports
 * back through LoginAttemptCompleted, which releases the lock and then either forwards success or
 * clears the field and shows a toast. A first attempt also runs as soon as the view exists, and
 * cancelling releases the lock, stops a running task and tells the activity.
 */
package com.alriza.mpluskassa.DialogFragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alriza.mpluskassa.CustomWidgets.CustomDialogFragment;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.LoginInterface;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.ThreadsAndTasks.LoginToServerAsyncTask;

public class EnterPasswordPopUpDialogFragment extends CustomDialogFragment implements LoginInterface {

    /**
     * Employee number read from the arguments, 0 when absent; used for the dialog title and sent
     * as the first task parameter.
     */
    long lEmployeeNr;
    /**
     * Kept so onCancel can check whether the attempt is still running; stays null until the first
     * submission.
     */
    LoginToServerAsyncTask tskLoginToServer;
    /**
     * Host activity cast to LoginInterface; it receives the success result and the cancellation,
     * while failures are handled here.
     */
    LoginInterface callingActivity;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = new Bundle();

        // we always clear the lock, old or not.
        ClearInterfaceLock();

        // Inflate the layout view object based on specified resource
        try
        {
            view =  inflater.inflate(R.layout.activity_enter_password_pop_up, container);

            // Get the calling Activity which must be the LoginInterface
            this.callingActivity = (LoginInterface) getActivity();

            getDialog().setCanceledOnTouchOutside(true);
            lEmployeeNr = getArguments().getLong("EMPLOYEE_NR", 0);

            // Set dialog title
            getDialog().setTitle("" + SettingsDatabase.INSTANCE.GetEmployeeByNumber(lEmployeeNr).getName());

            EditText edtText = (EditText) view.findViewById(R.id.ActEnterPasswordPopUp_txtPassword);
            // Set EditText so that hitting the Enter (Return) key causes the same behaviour as pressing the Submit button
            edtText.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Enter submits, so one press does not start two
                    // attempts; returning false leaves the key to the EditText's normal handling.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                    { SubmitPasswordAction();}
                    return false;
                }
            });

            Button btn = (Button) view.findViewById(R.id.ActEnterPasswordPopUp_cmdSubmit);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    SubmitPasswordAction();
                }
            });

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }

        catch (Exception e) { SettingsDatabase.INSTANCE.logStacktrace(e); }

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Try to log in right away once the view is created
        super.onViewCreated(view, savedInstanceState);
        // Sends whatever the password field holds at this moment, before the user has typed
        // anything.
        SubmitPasswordAction();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    public void SubmitPasswordAction() {
        try{
            // When the lock cannot be taken, the press is ignored; the lock stays held until
            // LoginAttemptCompleted, onCancel or the catch below releases it.
            if (TryAndSetInterfaceLock())
            {
                // get text from the password field
                EditText MyEditText;
                MyEditText = (EditText) view.findViewById(R.id.ActEnterPasswordPopUp_txtPassword);

                // Attempt to login with given password
                tskLoginToServer = new LoginToServerAsyncTask(this, SettingsDatabase.INSTANCE);
                // Both values go as strings, e.g. employee 42 becomes "42".
                tskLoginToServer.execute("" + lEmployeeNr, "" + MyEditText.getText());
            }
        }
        catch (Exception e) { ClearInterfaceLock(); SettingsDatabase.INSTANCE.logStacktrace(e); }
    }

    public void LoginAttemptCompleted(int iResult) {
        ClearInterfaceLock();
        SettingsDatabase.INSTANCE.cancelToast();
        // reacting on Pc-Server Login
        try
        {
            // 0 means success; -2 means the sign-in was refused with a reason queued in
            // SettingsDatabase; any other value is treated as a wrong password.
            switch (iResult) {
                case 0: // Ok
                    callingActivity.LoginAttemptCompleted(0);
                break;
            default:
                // wrong password, clear field and show error message in toast
                EditText MyEditText;
                MyEditText = (EditText) view.findViewById(R.id.ActEnterPasswordPopUp_txtPassword);
                MyEditText.setText("");
                String toastText;
                toastText = this.getActivity().getString(R.string.entered_password_is_wrong);
                if (iResult == -2)
                {
                    // Show why the sign-in was refused
                    toastText = SettingsDatabase.INSTANCE.getNextToastMessage();
                    // An empty queued message falls back to the generic sign-in failure text.
                    if (toastText.length() == 0)
                    {
                        toastText = this.getActivity().getString(R.string.failure_during_sign_in);
                    }
                }
                SettingsDatabase.INSTANCE.showToast(toastText, this.getActivity().getApplicationContext());

                break;
            }
        }
        catch (Exception e)
        { SettingsDatabase.INSTANCE.logStacktrace(e); }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Released first, so the lock is freed even if the steps below throw.
        ClearInterfaceLock();
        try
        {
            SettingsDatabase.INSTANCE.cancelToast();
            // Only a task that has not finished is cancelled; true also interrupts its running
            // background work.
            if (tskLoginToServer.getStatus () != AsyncTask.Status.FINISHED)
            {
                tskLoginToServer.cancel(true);
            }
            callingActivity.LoginAttemptCancelled(0);
        }
        catch (Exception e) { SettingsDatabase.INSTANCE.logStacktrace(e); }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * Required by LoginInterface; this dialog has nothing to react to here.
     */
    @Override
    public void LoginAttemptCancelled(int iResult)
    {
        // Not needed

    }
}
