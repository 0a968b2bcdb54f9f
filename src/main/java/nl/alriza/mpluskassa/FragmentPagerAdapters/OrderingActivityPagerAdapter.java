/*
 * Drives the three-page ordering pager. The order of the WhichPage constants fixes each page's
 * position, its fragment type and its title. getItem creates a new fragment only when the manager
 * has none. instantiateItem records whichever fragment the manager actually returns, fresh or
 * restored, in a map keyed by page. getArticleSelectionScreen_Fragment reads from that map, so it
 * returns null until the button-layout page has been instantiated at least once.
 */
package nl.alriza.mpluskassa.FragmentPagerAdapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.SortedMap;
import java.util.TreeMap;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Fragments.ButtonLayoutTabGroupFragment;
import nl.alriza.mpluskassa.Fragments.OverviewFragment;
import nl.alriza.mpluskassa.Fragments.PLUFragment;
import nl.alriza.mpluskassa.R;

public class OrderingActivityPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Ordinal equals pager position: ButtonLayout is 0, Overview is 1, Plu is 2. Reordering the
     * constants reorders the pages and their titles.
     */
    public enum WhichPage
    {
        ButtonLayout,
        Overview,
        Plu
    }

    /**
     * Keyed by page rather than position. A TreeMap over an enum sorts by ordinal, so entries
     * follow page order.
     */
    private SortedMap<WhichPage, Fragment> fragments = new TreeMap<>();

    public OrderingActivityPagerAdapter(FragmentManager fm)
    {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {

        Fragment createdFragment = null;
        try
        {
            // The superclass may hand back an existing or restored fragment instead of calling
            // getItem. Recording its result keeps the map pointing at the instance that is really
            // on screen.
            createdFragment = (Fragment) super.instantiateItem(container,position);

            // Remember the instantiated fragment per page so it can be looked up later
            WhichPage page = WhichPage.values()[position];
            fragments.put(page, createdFragment);
        }
        catch (Exception ex)
        {
            // On failure the error is logged and null is returned to the pager.
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return createdFragment;
    }

    @NonNull
    @Override
    public Fragment getItem(int position)
    {
        // position must lie between 0 and getCount() - 1. Any other value throws
        // ArrayIndexOutOfBoundsException here.
        WhichPage page = WhichPage.values()[position];

        Fragment fragment = null;

        switch(page)
        {
            case ButtonLayout:
            {
                fragment = new ButtonLayoutTabGroupFragment();
                break;
            }
            case Plu:
            {
                fragment = new PLUFragment();
                break;
            }
            case Overview:
            {
                fragment = new OverviewFragment();
                break;
            }
        }

        return fragment;
    }

    public ButtonLayoutTabGroupFragment getArticleSelectionScreen_Fragment()
    {
        // Returns null if position 0 has not been instantiated yet.
        return (ButtonLayoutTabGroupFragment) fragments.get(WhichPage.ButtonLayout);
    }

    @Override
    public int getCount()
    {
        // Always 3, one page per WhichPage constant.
        return WhichPage.values().length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position)
    {
        WhichPage page = WhichPage.values()[position];

        switch(page)
        {
            case ButtonLayout:
            {
                return SettingsDatabase.INSTANCE.getString(R.string.button_input);
            }
            case Plu:
            {
                return SettingsDatabase.INSTANCE.getString(R.string.plu_input);
            }
            case Overview:
            {
                return SettingsDatabase.INSTANCE.getString(R.string.overview);
            }
        }

        // Fallback title when no case matches.
        return "";
    }
}
