/*
 * Adapts a pre-built list of fragments to a ViewPager: Initialize fills the list with one
 * TableSelectionFragment, getCount reports the list size, and getItem hands out the stored
 * instances instead of creating new ones. instantiateItem writes the instance the FragmentManager
 * returns back into the same slot, so the list, and therefore clearInputFields, updateFragment and
 * the getters, keeps pointing at the fragment that is actually shown. The getters and
 * updateFragment build the list lazily if it is still null. Errors in most methods are logged
 * through SettingsDatabase; updateFragment lets them propagate.
 */
package com.alriza.mpluskassa.FragmentPagerAdapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Fragments.TableSelectionFragment;

import java.util.ArrayList;

public class TableGroupSelectionScreen_MainViewPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> Fragments;

	public TableGroupSelectionScreen_MainViewPagerAdapter(FragmentManager fm) {
		super(fm);
		try {
			Initialize();
		}
		catch (Exception E) {SettingsDatabase.INSTANCE.logStacktrace(E);}
	}
	
	/**
	 * Calls ClearAll on every TableSelectionFragment in the list and returns 0 even if an
	 * exception was logged.
	 */
	public int clearInputFields() {
		try {
			for (Fragment thisF : Fragments) {
				if (thisF instanceof TableSelectionFragment) {
					TableSelectionFragment tsf = (TableSelectionFragment) thisF;
					tsf.ClearAll();
				}
			}
		}
		catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
		return 0;	
	}
	
	@Override
	public Fragment getItem(int i) {
		Fragment frReturn = null;
			
		// Index 1 asks for list slot 1, which does not exist after Initialize, so that getter logs
		// and returns null; getCount keeps the pager at index 0.
		switch (i) {
		case 0:
			frReturn = GetSelectTable_Fragment();
			break;
		case 1:
			frReturn = GetSelectGroup_Fragment();
			break;
		default:
			System.out.println("Exception in function getItem in  TableGroupSelectionScreen_MainViewPagerAdapter: no such Fragment");
			break;
		}
		
		return frReturn;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Positions come from getCount, which is the list size, so the set() below targets an
		// existing slot.
		Object item = super.instantiateItem(container, position);

		// The manager may return a fragment it restored itself; keep that instance in the list.
		Fragments.set(position, (Fragment) item);

		return item;
	}
	
	public Fragment GetSelectGroup_Fragment() {
		Fragment frReturn = null;
		try {
			if (Fragments == null) {
                Initialize();
            }
			frReturn = Fragments.get(1);
		}
		catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
		return frReturn;
	}
	
	public Fragment GetSelectTable_Fragment() {
		Fragment frReturn = null;
		try {
			if (Fragments == null) {
                Initialize();
            }
			frReturn = Fragments.get(0);
		}
		catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
		return frReturn;
	}
	
	
	
	@Override
	public int getCount() {
		// A null list makes size() throw; the exception is logged and 0 is reported, leaving the
		// pager empty.
		int iCount = 0;
		try {
			iCount = Fragments.size();
		}
		catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
		return iCount; 
	}
	
	/**
	 * Appends to the list, so calling it on a list that is already filled would add a second
	 * TableSelectionFragment; the callers only invoke it while the list is null.
	 */
	private int Initialize() {
		int iReturn = -1;
		try {
			if (Fragments == null) {
            	Fragments = new ArrayList<Fragment>();
        	}
			Fragments.add(new TableSelectionFragment());
			iReturn = 0;
		}
		catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
		return iReturn;
	}
	
	public Fragment GetFragmentByIndex(int iIndex){
		Fragment fr = null;
		try {
			if (Fragments == null) {
				Initialize();
			}
			if (iIndex < 0 || iIndex >= Fragments.size())
				throw new Exception();
			fr = Fragments.get(iIndex);
		}
		catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
		return fr;
	}
	
	/**
	 * Unlike the other methods this one has no catch, so an index outside the list throws
	 * IndexOutOfBoundsException to the caller; entries of other types are ignored.
	 */
	public void updateFragment(int iIndex) {
		if (Fragments == null) {
			Initialize();
		}
		Fragment f = Fragments.get(iIndex);
		if (f instanceof TableSelectionFragment) {
			((TableSelectionFragment)f).updateFragment();
		}
	}
}
