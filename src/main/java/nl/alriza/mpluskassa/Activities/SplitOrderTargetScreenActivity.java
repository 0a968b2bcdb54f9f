/*
 * Displays a ViewPager whose pages come from SplitOrderTarget_Screen_MainViewPagerAdapter, built
 * on the support fragment manager, under a title with the table number of the order buffer in
 * SettingsDatabase.INSTANCE. A swipe hint is shown once the pager is set up. The lifecycle
 * overrides only pass through to the base class.
 */
package nl.alriza.mpluskassa.Activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import nl.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.FragmentPagerAdapters.SplitOrderTarget_Screen_MainViewPagerAdapter;
import nl.alriza.mpluskassa.R;

public class SplitOrderTargetScreenActivity  extends CustomFragmentActivity
{
    SplitOrderTarget_Screen_MainViewPagerAdapter MyViewPagerAdapter;
    ViewPager MyViewPager;

    protected void onCreate(Bundle savedInstanceState)
    {
        String title = String.format(getString(R.string.split_table_x), SettingsDatabase.INSTANCE.getOrderBuffer().getTableNumber());
        setTitle(SettingsDatabase.INSTANCE.getProgramTitle(getApplicationContext(), title));

        try
        {
            setContentView(R.layout.activity_splitordertarget_screen);

            MyViewPager = findViewById(R.id.activity_splitorderscreen_viewpager);
            MyViewPagerAdapter = new SplitOrderTarget_Screen_MainViewPagerAdapter(getSupportFragmentManager());
            MyViewPager.setAdapter(MyViewPagerAdapter);

            // The hint starts at page 0 and is given the adapter's total page count.
            SettingsDatabase.INSTANCE.showSwipeHint(0, MyViewPagerAdapter.getCount());
        }
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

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
}
