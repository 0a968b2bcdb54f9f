/*
 * Shows the split-order target screen as a ViewPager whose pages come from
 * SplitOrderTarget_Screen_MainViewPagerAdapter. The title is built from the current order buffer's
 * table number, and the other lifecycle overrides only call their parent methods.
 */
package com.alriza.mpluskassa.Activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.FragmentPagerAdapters.SplitOrderTarget_Screen_MainViewPagerAdapter;
import com.alriza.mpluskassa.R;

public class SplitOrderTargetScreenActivity extends CustomFragmentActivity
{	
	ViewPager MyViewPager;
	SplitOrderTarget_Screen_MainViewPagerAdapter MyViewPagerAdapter;

    @Override
    protected void onCreate(final Bundle SavedInstanceState)
    {    
		// The title is set outside the try block, so a failure reading the order buffer is not
		// caught here.
		String screen_title = String.format(getString(R.string.split_table_x), SettingsDatabase.INSTANCE.getOrderBuffer().getTableNumber());
		String title = SettingsDatabase.INSTANCE.getProgramTitle(getPackageManager(), getPackageName(), screen_title);
		setTitle(title);
    	
        try
        {    
            setContentView(R.layout.activity_splitordertarget_screen);
            
            MyViewPager = (ViewPager)findViewById(R.id.activity_splitorderscreen_viewpager);
            // The pager adapter uses the support fragment manager, so its pages are
            // support-library fragments.
            MyViewPagerAdapter = new SplitOrderTarget_Screen_MainViewPagerAdapter(getSupportFragmentManager());
            
            MyViewPager.setAdapter( MyViewPagerAdapter);
        }
        catch(Exception ex){
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        
        super.onCreate(SavedInstanceState);
    }
    
    @Override
    protected void onStart() 
    {
        super.onStart();
        
    }
    
    //#region ACTIVITY EVENTS INHERITED FROM ANCESTOR-CLASS
    @Override
    protected void onPause()
    {
        super.onPause(); 
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    //#endregion
}
