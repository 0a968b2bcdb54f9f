/*
 * Supplies a ViewPager with three fixed pages: 0 is a ShowArticlesFragment, 1 is an
 * OverviewFragment given a reference to this adapter, and 2 is a PLUFragment. instantiateItem
 * records whichever fragment the FragmentManager hands back at its page index, so
 * GetFragmentByIndex and the slot getters return the live instance, including one the manager
 * restored itself. setNotification stores a string, and the overridden notifyDataSetChanged later
 * pushes it to every recorded page implementing NotificationPusherInterface, so the text must be
 * set before that call. Failures are logged through SettingsDatabase and surface as a null return.
 */
package com.alriza.mpluskassa.FragmentPagerAdapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Fragments.OverviewFragment;
import com.alriza.mpluskassa.Fragments.PLUFragment;
import com.alriza.mpluskassa.Fragments.ShowArticlesFragment;
import com.alriza.mpluskassa.Interfaces.NotificationPusherInterface;

import java.util.ArrayList;

public class ArticleSelectionScreen_MainViewPagerAdapter  extends FragmentPagerAdapter {
    // Datamembers
    private ArrayList<Fragment> Fragments;
    private boolean bInitialized;
    /**
     * Text from the last setNotification call; it is null until that call, and
     * notifyDataSetChanged then pushes null.
     */
    private String strNotification;

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        // Slots still null from the padding in instantiateItem fail the instanceof test and are
        // skipped.
        for(Fragment ThisFrag: Fragments) {
            if (ThisFrag instanceof NotificationPusherInterface) {
                ((NotificationPusherInterface) ThisFrag).Push(strNotification);
            }
        }
    }

    public void setNotification(String strN)
    {
        try {
            strNotification = strN;
        }
        catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
    }

    public ArticleSelectionScreen_MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
        try {
            if (Fragments == null) {
                Fragments = new ArrayList<Fragment>();
            }
            bInitialized = false;
        }
        catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment cv = null;
        try {
            if (Fragments == null) {
                Fragments = new ArrayList<Fragment>();
            }

            // The base adapter reuses a fragment the manager already holds for this position and
            // calls getItem only when none exists, so cv may not be a new instance.
            cv = (Fragment) super.instantiateItem(container,  position);
            // Stores at the page index, replacing any earlier entry. The list is padded with
            // null up to the index when a later page is instantiated first.
            while (Fragments.size() <= position) {
                Fragments.add(null);
            }
            // Example: position 2 on an empty list adds three nulls, then fills slot 2, leaving
            // slots 0 and 1 null until they are instantiated.
            Fragments.set(position, cv);
        }
        catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return cv;
    }

    /**
     * Returns null and logs when the index is outside the list, which includes pages not yet
     * instantiated; an in-range slot still padded with null also yields null.
     */
    public Fragment GetFragmentByIndex(int iIndex){
        Fragment fr = null;
        try {
            if (iIndex < 0 || iIndex >= Fragments.size())
                throw new Exception("iArticleOrderedIdx < 0 || iArticleOrderedIdx >= Fragments.size()");
            fr = Fragments.get(iIndex);
        }
        catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return fr;
    }

    @Override
    public Fragment getItem(int i) {
        // Builds a new fragment on each call; indices other than 0 to 2 print a message and return
        // null.
        Fragment frReturn = null;
        try {
            switch (i) {
                case 0:
                    frReturn = new ShowArticlesFragment();
                    break;
                case 1:
                    frReturn = new OverviewFragment();
                    OverviewFragment of = (OverviewFragment) frReturn;
                    of.setMainViewPagerAdapter(this);
                    break;
                case 2:
                    frReturn = new PLUFragment();
                    break;
                default:
                    System.out.println("Exception in ArticleSelectionScreen_MainViewPagerAdapter->getItem(): no such Fragment");
                    break;
            }
        }
        catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
        return frReturn;
    }

    /**
     * Before page 0 has been instantiated the list is empty, so get(0) throws, the exception is
     * logged and null is returned.
     */
    public Fragment GetArticleSelectionScreen_Fragment() {
        Fragment frReturn = null;
        try {
            frReturn = Fragments.get(0);
        }
        catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
        return frReturn;
    }

    private Fragment GetOrderedArticlesOverview_Fragment() {
        Fragment frReturn = null;
        try {
            frReturn = Fragments.get(1);
        }
        catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
        return frReturn;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases in getItem, since the pager requests every index
        // below this count.
        return 3;
    }
}
