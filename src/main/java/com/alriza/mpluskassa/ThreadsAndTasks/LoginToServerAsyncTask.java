/*
 * Checks an employee's login on a background thread and hands the result to a LoginInterface on
 * the UI thread. The caller passes the employee number as a decimal string first and the password
 * second. doInBackground picks the MplusKS or SOAP backend from
 * SettingsDatabase.INSTANCE.useMplusKS(), and onPostExecute forwards the integer code to
 * LoginAttemptCompleted.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.MplusKSDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.LoginInterface;

public class LoginToServerAsyncTask extends AsyncTask<String, Integer, Integer>
{
    LoginInterface EventListener;
    SettingsDatabase SettingsDataBase;


    public LoginToServerAsyncTask(LoginInterface MyEventListener, SettingsDatabase ThisDataBase)
    {
        // A null argument is only logged with a stack trace; construction goes on and stores the
        // null.
        if ((MyEventListener == null) || (ThisDataBase == null))
        {
            try
            {
                throw new Exception("MyEventListener or ThisDatabase is null");
            }
            catch (Exception E)
            {
                SettingsDatabase.INSTANCE.logStacktrace(E);
            }
        }

        EventListener = MyEventListener;
        SettingsDataBase = ThisDataBase;
    }

    protected Integer doInBackground(String... sParams)
    {
        Integer result = 0;

        // With fewer than two strings the task returns 1 without contacting a server.
        if (sParams.length < 2)
        {
            return 1;
        }

        if (SettingsDataBase == null)
        {
            return -1;
        }

        try
        {
            // A non-numeric employee number throws NumberFormatException, which the general catch
            // below turns into -2.
            long lEmployeeNumber = Long.parseLong(sParams[0]);

            // The backend is chosen by the static singleton, not by the SettingsDataBase field,
            // which is only checked for null above.
            if (SettingsDatabase.INSTANCE.useMplusKS())
            {
                MplusKSDataRetrieverParser myMplusKSDataRetrieverParser = new MplusKSDataRetrieverParser();
                result = myMplusKSDataRetrieverParser.SendLoginData(lEmployeeNumber, sParams[1]);
            }
            else
            {
                MplusSoapDataRetrieverParser myMplusSoapDataRetrieverParser = new MplusSoapDataRetrieverParser();
                result = myMplusSoapDataRetrieverParser.verifyEmployeePassword(lEmployeeNumber, sParams[1]);
            }
        }
        catch (InterruptedException E2)
        {
            // An interrupted call is printed to standard output instead of going to the
            // stack-trace log, but it still yields -2.
            E2.printStackTrace();
            System.out.println("InterruptedException in LoginToServerAsyncTask->doInBackground(): " + E2.toString());
            result = -2;
        }
        catch (Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
            result = -2;
        }

        return result;
    }

    protected void onPostExecute(Integer iProgress)
    {
        // Runs on the UI thread and can receive 1 for missing parameters, -1 for no database, -2
        // after an exception, or the backend's own result.
        EventListener.LoginAttemptCompleted(iProgress);
    }

}
