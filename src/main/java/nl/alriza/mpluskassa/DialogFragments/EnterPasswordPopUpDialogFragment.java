/*
 * Asks for an employee's password, checks it with the server through a background login task, and
 * reports the result to the hosting activity. onCreateView reads the employee number from the
 * arguments, builds the popup and hooks both Enter and the submit button to SubmitPasswordAction,
 * which starts LoginToServerAsyncTask with this fragment as its callback. The task answers through
 * loginAttemptCompleted, which either passes success on or clears the field and shows a message.
 * Cancelling the dialog stops a running task and tells the activity. An interface lock from the
 * base class guards against starting a second attempt while one is pending.
 */
package nl.alriza.mpluskassa.DialogFragments;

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

import nl.alriza.mpluskassa.CustomWidgets.CustomDialogFragment;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.LoginInterface;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.ThreadsAndTasks.LoginToServerAsyncTask;

public class EnterPasswordPopUpDialogFragment extends CustomDialogFragment implements LoginInterface
{
    View view;
    /**
     * Hosting activity, cast to LoginInterface so that success and cancellation can be forwarded
     * to it. If the activity does not implement the interface, the cast throws inside the try and
     * is logged.
     */
    LoginInterface callingActivity;
    LoginToServerAsyncTask tskLoginToServer;
    /**
     * Employee whose password is checked; it is 0 when the arguments carry no EMPLOYEE_NR.
     */
    long lEmployeeNr;
    public View onCreateView(final LayoutInflater inflater_p, final ViewGroup container_p, Bundle savedInstanceState_p)
    {
        Bundle savedInstanceState = new Bundle();
        // Releases the interface lock before the view is built, so that the first submit is not
        // blocked.
        ClearInterfaceLock();
        try
        {
            view = inflater_p.inflate(R.layout.activity_enter_password_pop_up, container_p);
            callingActivity = (LoginInterface) getActivity();
            // Tapping outside the dialog cancels it through onCancel, which also stops a running
            // login.
            getDialog().setCanceledOnTouchOutside(true);
            lEmployeeNr = getArguments().getLong("EMPLOYEE_NR", 0);
            getDialog().setTitle("" + SettingsDatabase.INSTANCE.getEmployeeByNumber(lEmployeeNr).getName());
            EditText txtPassword = (EditText) view.findViewById(R.id.ActEnterPasswordPopUp_txtPassword);
            txtPassword.setOnKeyListener(new View.OnKeyListener()
            {
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                    {
                        SubmitPasswordAction();
                    }
                    // Returning false leaves the key event unconsumed, so the field still handles
                    // it normally.
                    return false;
                }
            });
            Button cmdOk = (Button) view.findViewById(R.id.ActEnterPasswordPopUp_cmdSubmit);
            cmdOk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SubmitPasswordAction();
                }
            });
            Window window = getDialog().getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        catch (Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Starts a first attempt as soon as the view exists, using whatever the password field
        // holds at that moment.
        SubmitPasswordAction();
    }

    public void onResume()
    {
        super.onResume();
    }

    public void SubmitPasswordAction()
    {
        try
        {
            // When the lock cannot be taken, the call does nothing, so only one attempt runs at a
            // time.
            if(TryAndSetInterfaceLock())
            {
                EditText txtPassword = (EditText) view.findViewById(R.id.ActEnterPasswordPopUp_txtPassword);
                tskLoginToServer = new LoginToServerAsyncTask(EnterPasswordPopUpDialogFragment.this, SettingsDatabase.INSTANCE);
                // Both values are passed as strings, the employee number first and the typed
                // password second. The task reports back through this fragment's
                // loginAttemptCompleted.
                tskLoginToServer.execute(new String[]{"" + lEmployeeNr, "" + txtPassword.getText()});
            }
        }
        catch (Exception e)
        {
            // Releases the lock when starting the task fails, so a later submit can still try.
            ClearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    public void loginAttemptCompleted(int iLoginAttemptResult_p)
    {
        // The lock is released first so the user can retry after any outcome.
        ClearInterfaceLock();
        SettingsDatabase.INSTANCE.cancelToast();
        try
        {
            if (iLoginAttemptResult_p == 0)
            {
                // De juiste code is ingevoerd.
                callingActivity.loginAttemptCompleted(0);
            }
            else
            {
                // Eventueel melding geven dat de te valideren code onjuist is.
                // Wis eerdere invoer.
                EditText txtPassword = (EditText) view.findViewById(R.id.ActEnterPasswordPopUp_txtPassword);
                txtPassword.setText("");
                String strFailureText = getActivity().getString(R.string.entered_password_is_wrong);
                // For result -2, the message is the next toast message from SettingsDatabase; when
                // that is empty, the sign-in failure text is used instead. Any other nonzero
                // result shows the wrong-password text.
                if(iLoginAttemptResult_p == -2)
                {
                    // Geef de tekst van het bericht op basis van de server retourwaarde.
                    strFailureText = SettingsDatabase.INSTANCE.getNextToastMessage();
                    if(strFailureText.length() == 0)
                    {
                        strFailureText = getActivity().getString(R.string.failure_during_sign_in);
                    }
                }
                SettingsDatabase.INSTANCE.showNextToast(strFailureText, getActivity().getApplicationContext());
            }
        }
        catch (Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    public void LoginAttemptCancelled(int iLoginAttemptResult_p)
    {
        // Wordt niet in behandeling genomen.
    }

    public void onCancel(DialogInterface dialog)
    {
        ClearInterfaceLock();
        try
        {
            SettingsDatabase.INSTANCE.cancelToast();

            // A task that has not finished is interrupted before the cancellation is reported to
            // the activity.
            if(tskLoginToServer.getStatus() != AsyncTask.Status.FINISHED)
            {
                tskLoginToServer.cancel(true);
            }
            callingActivity.LoginAttemptCancelled(0);
        }
        catch (Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
}
