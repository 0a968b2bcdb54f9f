/*
 * Pager adapter whose single page is a TableSelectionFragment created up front by Initialize. The
 * other members work on the Fragments list: getCount is its size, clearInputFields and
 * updateFragment forward to the table fragment, and instantiateItem swaps in the instance the
 * manager returns. Initialize runs in the constructor and again lazily wherever the list is null.
 */
package nl.alriza.mpluskassa.FragmentPagerAdapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Fragments.TableSelectionFragment;

/**
 * The single page is the TableSelectionFragment shown by the pager and kept in Fragments.
 * Callers reach that same instance through getSelectTable_Fragment.
 */
public class TableGroupSelectionScreen_MainViewPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Holds the page fragments by position; index 0 is the table selection page.
     */
    private ArrayList<Fragment> Fragments;

    public TableGroupSelectionScreen_MainViewPagerAdapter(FragmentManager fm)
    {
        super(fm);

        try
        {
            Initialize();
        }
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    public void clearInputFields()
    {
        try
        {
            // If Fragments were null, the NullPointerException would be caught and logged below,
            // and nothing would be cleared.
            for(Fragment fragment: Fragments)
            {
                if (fragment instanceof TableSelectionFragment)
                {
                    ((TableSelectionFragment)fragment).ClearAll();
                }
            }
        }
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment ExitFragment = null;

        switch(position)
        {
            case 0:
            {
                // Returns the pre-created instance, so the manager adds the same object that
                // clearInputFields and updateFragment work on.
                ExitFragment = getSelectTable_Fragment();
                break;
            }
            default:
            {
                // Positions other than 0 return null.
                System.out.println("Exception in function getItem in  TableGroupSelectionScreen_MainViewPagerAdapter: no such Fragment");
                break;
            }
        }

        return ExitFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // This call is not wrapped in try/catch, so any exception from it, or from the set below,
        // reaches the pager.
        Object item = super.instantiateItem(container, position);

        // The manager may return a fragment it restored itself; keep that instance in the list.
        Fragments.set(position, (Fragment) item);

        return item;
    }

    public TableSelectionFragment getSelectTable_Fragment()
    {
        TableSelectionFragment ExitFragment = null;

        try
        {
            if (Fragments == null)
                Initialize();

            // A non-table fragment at index 0 makes the cast throw; this is logged and null is
            // returned.
            ExitFragment = (TableSelectionFragment) Fragments.get(0);
        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return ExitFragment;
    }

    @Override
    public int getCount()
    {
        int ExitValue = 0;

        try
        {
            // With one seeded fragment this is 1. A null list throws, which is caught, so 0 is
            // returned.
            ExitValue = Fragments.size();
        }
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return ExitValue;
    }

    private void Initialize()
    {
        try
        {
            // Each call appends one TableSelectionFragment. Every caller runs it only while the
            // list is null, so the list holds a single entry.
            if (Fragments == null)
                Fragments = new ArrayList<>();

            Fragments.add(new TableSelectionFragment());
        }
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    /**
     * fragmentIndex is not range-checked. With the single entry, any index other than 0 throws
     * IndexOutOfBoundsException to the caller, because this method has no try/catch.
     */
    public void updateFragment(int fragmentIndex)
    {
        if (Fragments == null)
            Initialize();

        Fragment fragment = Fragments.get(fragmentIndex);

        if (fragment instanceof TableSelectionFragment)
            ((TableSelectionFragment) fragment).updateFragment();
    }
}
