/*
 * Inflates the group selection layout and binds a GroupsAdapter built from the view's context to a
 * single-choice list, wiring item clicks to the interface lock from CustomFragment. PollForInput
 * reports back to the hosting context, when that context implements
 * PolledFragmentForInputInterface, with status -1 and a fixed text. ClearAll returns 0 and changes
 * nothing.
 */
package com.alriza.mpluskassa.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alriza.mpluskassa.CustomWidgets.CustomFragment;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.PollFragmentForInputInterface;
import com.alriza.mpluskassa.Interfaces.PolledFragmentForInputInterface;
import com.alriza.mpluskassa.ListViewAdapters.GroupsAdapter;
import com.alriza.mpluskassa.R;

/**
 * Displays a group list screen.
 */
public class GroupSelectionFragment2Interface extends CustomFragment implements PollFragmentForInputInterface {
	
	View v;
	ListView lvGroups;
	GroupsAdapter lvaGroups;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation is outside the try block, so a failure here propagates; v must be set before
		// PollForInput is called.
		v = inflater.inflate(R.layout.activity_fgroup_selection_fragment, container, false);
	
		/***
		 * Initialize the listview GROUPS
		 */
		
		try {	
			ClearInterfaceLock();

			lvGroups = (ListView) v.findViewById(R.id.FGroupSelectionFragment_ListViewGroups);
			lvaGroups = new GroupsAdapter(v.getContext());
			lvGroups.setAdapter(lvaGroups);
			// Single-choice mode lets the list keep at most one checked row.
			lvGroups.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		    lvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (TryAndSetInterfaceLock()) {
						//TODO
						// Implement
					}
				}
		    });
			
		}
		catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
		return v;
	}	
	
	public int ClearAll() {
		return 0;
	}
	
	@Override
	public void PollForInput() {
		// Before onCreateView has run, v is null and this throws NullPointerException, which is
		// not caught here; a context that does not implement the callback interface gets no reply.
		if (v.getContext() instanceof PolledFragmentForInputInterface) {
			((PolledFragmentForInputInterface)v.getContext()).PolledTabFragmentForInput_onComplete(-1, "WORK IN PROGRESSt");	
		}		
	}

}
