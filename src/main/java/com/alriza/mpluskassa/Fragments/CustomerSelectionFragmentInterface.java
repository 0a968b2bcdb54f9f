/*
 * Inflates the customer overview layout and keeps its root view, its list view and a new
 * ListViewCustomersAdapter in package-visible fields. It implements RetrieveCustomerInfoInterface,
 * so it can be passed to code that reports a completion status through that callback.
 */
package com.alriza.mpluskassa.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.RetrieveCustomerInfoInterface;
import com.alriza.mpluskassa.ListViewAdapters.ListViewCustomersAdapter;
import com.alriza.mpluskassa.R;

/**
 * Displays a customer list screen.
 */
public class CustomerSelectionFragmentInterface extends Fragment implements RetrieveCustomerInfoInterface{
	
	/**
	 * The view, list and adapter fields stay null until onCreateView has run.
	 */
	View view;
	
	ListView lvCustomers;
	ListViewCustomersAdapter lvaCustomers;

	@Override
	public void I_RetrieveCustomerInfo_onComplete(int iStatus) {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation sits outside the try block, so a layout failure propagates to the caller
		// instead of being logged.
		view = inflater.inflate(R.layout.activity_fragment_customeroverview, container, false);
		
		try {	
			lvCustomers= (ListView) view.findViewById(R.id.fragment_customeroverview_listview);
			lvaCustomers = new ListViewCustomersAdapter();
		}
		catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
		return view;
	}
	
	
}
