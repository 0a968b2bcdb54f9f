/*
 * Pager adapter with exactly one page. For position 0 it creates a TableSelectionFragment; any
 * other position prints a message and yields null. The Fragments list is seeded in the constructor
 * with a CustomerSelectionFragmentInterface. Fragments instantiated by the pager are then inserted
 * into the list, and destroyed ones are removed by identity. Each step logs and swallows
 * exceptions through SettingsDatabase.
 */
package nl.alriza.mpluskassa.FragmentPagerAdapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Fragments.CustomerSelectionFragmentInterface;
import nl.alriza.mpluskassa.Fragments.TableSelectionFragment;

public class SplitOrderTarget_Screen_MainViewPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Created lazily by Initialize or instantiateItem, whichever runs first.
     */
    private ArrayList<Fragment> Fragments;

    public SplitOrderTarget_Screen_MainViewPagerAdapter(FragmentManager fm)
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

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        Object instantiatedFragment = null;

        try
        {
            if (Fragments == null)
                Fragments = new ArrayList<>();

            // The instance is captured before the list update, so the fragment is still returned
            // if the insert below fails and is logged.
            instantiatedFragment = super.instantiateItem(container, position);

            // add(index, element) inserts and shifts later entries right rather than replacing.
            // For example, with the seeded entry at index 0, inserting at 0 moves it to index 1.
            // An index greater than the list size throws and is logged.
            Fragments.add(position, (Fragment) instantiatedFragment);
        }
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return instantiatedFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);

        // remove(Object) drops the first entry equal to the destroyed fragment and does nothing if
        // it is absent.
        if (Fragments != null)
            Fragments.remove(object);
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment ExitFragment = null;

        try
        {
            switch(position)
            {
                case 0:
                {
                    // Each call builds a new fragment; the manager calls this only for a position
                    // it has no fragment for.
                    ExitFragment = new TableSelectionFragment();
                    break;
                }

                default:
                {
                    // Unknown positions leave ExitFragment null, and that null is returned.
                    System.out.println("Exception in function getItem in ArticleSelectionScreen_MainViewPagerAdapter: no such Fragment");
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return ExitFragment;
    }

    private void Initialize()
    {
        try
        {
            // Appends one entry per call; calling it again would add a second entry.
            if (Fragments == null)
                Fragments = new ArrayList<>();

            Fragments.add(new CustomerSelectionFragmentInterface());
        }
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    @Override
    public int getCount()
    {
        // Fixed at one page, independent of the size of Fragments.
        return 1;
    }
}
