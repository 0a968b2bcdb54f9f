/*
 * Shows the main layout under the program title. The remaining overrides only defer to
 * CustomFragmentActivity.
 */
package com.alriza.mpluskassa.Activities;

import android.os.Bundle;

import com.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;

public class MainActivity extends CustomFragmentActivity {

    /**
     * This is set to false in onCreate and is not changed anywhere else in this class.
     */
    boolean bPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String strTitle = SettingsDatabase.INSTANCE.getProgramTitle(this.getPackageManager(), this.getPackageName(),"");
        setTitle(strTitle);
        try {
            this.bPaused = false;
            setContentView(R.layout.activity_main);
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int onInitialized() {
        // Returns 0 whatever the base call does, so initialization always reports success for this
        // activity.
        super.onInitialized();
        //Return success due to this activity having an other start-up procedure in comparison to CustomFragmentActivity.;
        return 0;
    }

    @Override
    public void onStop(){
        super.onStop();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void unableToGetDataFromServer(int iErrorCode) {
        super.unableToGetDataFromServer(iErrorCode);
    }
}
