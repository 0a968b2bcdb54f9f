/*
 * Checks an employee code and password against the server in the background and, on success,
 * attaches authorizations to the current employee held by SettingsDatabase. params[0] is the
 * numeric code as text and params[1] the password. The listener receives verifyEmployeePassword's
 * result, or 1 for too few parameters, -1 without a database, or -2 on any exception.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import nl.alriza.mpluskassa.DataClasses.Employee;
import nl.alriza.mpluskassa.DataClasses.EmployeeAuthorizations;
import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.LoginInterface;

public class LoginToServerAsyncTask extends AsyncTask<String, Integer, Integer>{
	
	LoginInterface EventListener;
	SettingsDatabase SettingsDataBase;
	
	public LoginToServerAsyncTask(LoginInterface li, SettingsDatabase sdb) {
		try {
			// Null arguments are only logged; the task is still built with them, and a null
			// database later makes doInBackground return -1.
			if( li == null || sdb == null) throw new Exception("MyEventListener or ThisDatabase is null");
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
		EventListener = li;
		SettingsDataBase = sdb;
	}
	
	
	@Override
	protected Integer doInBackground(String... params) {
		long code;
		int result;
		EmployeeAuthorizations authorizations = null;
		if (params.length < 2){
			return 1;
		}
		if( SettingsDataBase == null ) return -1;
		
		try {
			// A code that is not a whole number throws NumberFormatException, which the general
			// catch turns into -2.
			code = Long.parseLong(params[0]);
			MplusSoapApi mplusSoapApi = MplusSoapApi.create();
			result = mplusSoapApi.verifyEmployeePassword(code, params[1]);
			if(result == 0){
				Employee currentEmployee = SettingsDatabase.INSTANCE.getCurrentEmployee();
				// Code 999999 gets authorizations built with true and skips the server lookup;
				// other codes fetch theirs only when the service version is at least 23.0, and
				// otherwise the employee's authorizations are left unchanged.
				if(code == 999999) {
					authorizations = new EmployeeAuthorizations(true);
					currentEmployee.setAuthorizations(authorizations);
				} else if(SettingsDatabase.INSTANCE.getServiceVersion().atLeast(23, 0)) {
					authorizations = mplusSoapApi.getEmployeeAuthorizations(code);
					currentEmployee.setAuthorizations(authorizations);
				}
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			System.out.println("InterruptedException in LoginToServerAsyncTask->doInBackground(): " + e1.toString());
			return -2;
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
			return -2;
		}
		return result;
	}
	
	@Override
    protected void onPostExecute(Integer result) {
        EventListener.loginAttemptCompleted(result);
    }
    
}
