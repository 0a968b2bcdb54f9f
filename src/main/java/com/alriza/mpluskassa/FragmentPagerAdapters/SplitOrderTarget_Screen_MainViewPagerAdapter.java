/*
 * Supplies a ViewPager with one page, a new TableSelectionFragment, and keeps a separate
 * index-addressable fragment list next to it. The constructor seeds that list through Initialize
 * with a customer list fragment and a group selection fragment that are never pages.
 * instantiateItem inserts each page fragment the manager returns at its position, destroyItem
 * removes it again by identity, and GetFragmentByIndex reads whatever mix the list holds at that
 * moment. Failures are logged through SettingsDatabase and produce a null return.
 */
package com.alriza.mpluskassa.FragmentPagerAdapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Fragments.CustomerSelectionFragmentInterface;
import com.alriza.mpluskassa.Fragments.GroupSelectionFragment;
import com.alriza.mpluskassa.Fragments.TableSelectionFragment;

import java.util.ArrayList;

public class SplitOrderTarget_Screen_MainViewPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> Fragments;

	public SplitOrderTarget_Screen_MainViewPagerAdapter(FragmentManager fm) {
		super(fm);
		try {
			Initialize();
		}
		catch (Exception E) {SettingsDatabase.INSTANCE.logStacktrace(E);}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment cv = null;
		try {
            if (Fragments == null) {
                Fragments = new ArrayList<Fragment>();
            }

            cv = (Fragment) super.instantiateItem(container,  position);
            // add(index, element) inserts rather than replaces: after page 0 is instantiated the
            // list holds the page fragment at 0, then the two fragments from Initialize at 1 and
            // 2.
            Fragments.add(position, cv);
        }
        catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
       
        return cv;	
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The base adapter detaches the fragment first; remove(Object) then drops the first
		// matching entry and leaves the list unchanged when the fragment is absent.
		super.destroyItem(container, position, object);

		if (Fragments != null)
			Fragments.remove(object);
	}
	
	public Fragment GetFragmentByIndex(int iIndex){
		Fragment fr = null;
		try {
			// An out-of-range index is turned into an exception so that it is logged, and null is
			// returned.
			if (iIndex < 0 || iIndex >= Fragments.size())
				throw new Exception();
			fr = Fragments.get(iIndex);
		}
		catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
		return fr;
	}
	
	@Override
	public Fragment getItem(int i) {
		Fragment frReturn = null;
		try {
			switch (i) {
				case 0:
					frReturn = new TableSelectionFragment();
					break;
				default:
					System.out.println("Exception in function getItem in ArticleSelectionScreen_MainViewPagerAdapter: no such Fragment");
					break;
			}
		}	
		catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
		return frReturn;
	}

	@Override
	public int getCount() {
		// With a count of 1 the pager only asks getItem for index 0.
		return 1;
	}
	
	/**
	 * Appends two fragments and returns 0, or -1 if an exception was logged; the constructor
	 * ignores the result.
	 */
	private int Initialize() {
		int iReturn = -1;
		try {
			if (Fragments == null) {
            	Fragments = new ArrayList<Fragment>();
        	}
			Fragments.add(new CustomerSelectionFragmentInterface());
			Fragments.add(new GroupSelectionFragment());
			iReturn = 0;
		}
		catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
		return iReturn;
	}
}
