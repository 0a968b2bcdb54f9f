/*
 * Main screen activity that sets the window title from the settings store and inflates the main
 * layout. Its other lifecycle and error callbacks only pass through to the shared base activity.
 */
package nl.alriza.mpluskassa.Activities;

import android.os.Bundle;

import nl.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;

public class MainActivity extends CustomFragmentActivity {
	boolean bPaused=false;


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(SettingsDatabase.INSTANCE.getProgramTitle(getApplicationContext(), ""));
		
		try {
			this.bPaused=false;
			setContentView(R.layout.activity_main);
			
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
		
		super.onCreate(savedInstanceState);
	}


	@Override
	protected int onInitialized() {
		super.onInitialized();
		return 0;
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void unableToGetDataFromServer(int iErrorNumber)
	{
		super.unableToGetDataFromServer(iErrorNumber);
	}
}
