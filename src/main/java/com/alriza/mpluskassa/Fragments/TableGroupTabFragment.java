/*
 * Hosts a two-button tab bar and routes requests to the child fragment of the current tab, which
 * it finds in the fragment manager by a tag chosen from mTabState. PollForInput forwards an input
 * poll to that child; failures go to the hosting context as a negative code with a text.
 * TryAndSetInterfaceLock takes the base class lock and then looks up the current tab's child.
 * TableInfoAdded asks the tables overview fragment to update its progress.
 */
package com.alriza.mpluskassa.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alriza.mpluskassa.CustomWidgets.CustomFragment;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.PollFragmentForInputInterface;
import com.alriza.mpluskassa.Interfaces.PolledFragmentForInputInterface;
import com.alriza.mpluskassa.Interfaces.TabInterfaceInterface;
import com.alriza.mpluskassa.R;

public class TableGroupTabFragment extends CustomFragment implements TabInterfaceInterface{
	
    /**
     * Tab states that mTabState uses to pick which child fragment tag to look up; any other value
     * counts as an unknown tab.
     */
    private static final int TABLE_STATE = 1;
    private static final int GROUP_STATE = 2;
    private static final int OVERVIEW_STATE = 3;

    private Button listViewTab;
    private Button gridViewTab;

    boolean bBusy;
    
    
    private int mTabState;
    
    /**
     * Fragment-manager tags of the three child fragments, one for each tab state.
     */
    private final String strTableSelectionTAG = "TABLESELECTIONFRAGMENT";
    private final String strGroupSelectionTAG = "GROUPSELECTIONFRAGMENT";
    private final String strTableOverviewTAG = "TABLESOVERVIEWFRAGMENT";
    
    private View view = null;
    

    /**
     * Wires the table and group tab buttons to gotoTableSelect and gotoGroupSelect; a missing
     * button is logged and the view is still returned.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_tablegroup_tabfragment, container, false);
        
        try{
        	bBusy = false;
        	
            listViewTab = (Button)view.findViewById(R.id.ActTabFragment_TableTab);
            gridViewTab = (Button)view.findViewById(R.id.ActTabFragment_GroupTab);
            
            listViewTab.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					gotoTableSelect();
				}
			});
            
            gridViewTab.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					gotoGroupSelect();					
				}
			});
        }catch (Exception E){
        	SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        
        return view;
    }
    
    public void gotoTableSelect(){
    	
    	
    	
    }
    
    public void gotoGroupSelect(){
    	

    }
    
    public void gotoTablesOverview(){

    }

	public void TI_onTabLoaded() {
		
	}
	
	/**
	 * Takes the base class lock first and looks up the current tab's fragment only when that
	 * succeeds; returns false whenever the base lock is not obtained.
	 */
	protected synchronized boolean TryAndSetInterfaceLock(){
		
		if ( super.TryAndSetInterfaceLock() ){
			FragmentManager fm = getFragmentManager();
			
			CustomFragment f = null;
			
			switch( mTabState ){
	        case TABLE_STATE:
	        	f = (CustomFragment)fm.findFragmentByTag(strTableSelectionTAG);
	            break;
	        case GROUP_STATE:
	            f = (CustomFragment)fm.findFragmentByTag(strGroupSelectionTAG);
	            break;	            
	        case OVERVIEW_STATE:
	            f = (CustomFragment)fm.findFragmentByTag(strTableOverviewTAG);
	            break;
	        }
			
			return true;
		}else
			return false;
	}
	
	//forwards the input poll to the fragment of the current tab; failures are reported back
	//through PolledFragmentForInputInterface
	public void PollForInput(){
		FragmentManager fm = getFragmentManager();
		Fragment MyFragment = null;
		
		try{
			// A state outside the three constants reports code -1 with UNKNOWN FRAGMENT, while a
			// known state whose fragment is not found reports nothing.
			switch( mTabState ){
	            case TABLE_STATE:
	            	MyFragment = fm.findFragmentByTag(strTableSelectionTAG);
	            	break;
	            case GROUP_STATE:
	            	MyFragment = fm.findFragmentByTag(strGroupSelectionTAG);
	            	
	                break;
	            case OVERVIEW_STATE:
	            	MyFragment = fm.findFragmentByTag(strTableOverviewTAG);
	            	
	                break;	                
	            default:
	            	if ( view.getContext() instanceof PolledFragmentForInputInterface )
						((PolledFragmentForInputInterface)view.getContext()).PolledTabFragmentForInput_onComplete(-1, "UNKNOWN FRAGMENT");
		    		break;
	        }
			
			if ( MyFragment != null )
			{
				
				// A found fragment that does not implement PollFragmentForInputInterface is
				// treated as an error and ends in the -2 report below.
				if ( MyFragment instanceof PollFragmentForInputInterface )
					((PollFragmentForInputInterface)MyFragment).PollForInput();
				else
					throw new Exception();
			}
			
		}catch(Exception E){
			SettingsDatabase.INSTANCE.logStacktrace(E);
			
			// Failures report code -2 with the word Exception, a tab and the exception string.
			if ( view.getContext() instanceof PolledFragmentForInputInterface )
				((PolledFragmentForInputInterface)view.getContext()).PolledTabFragmentForInput_onComplete(-2, "Exception\t" + E.toString());
		}
	}
	
	
    /**
     * Tells the tables overview fragment that table info was added by calling its progress update
     * with null; a missing fragment, or one of another type, is only logged.
     */
    public void TableInfoAdded()
    {
    	FragmentManager fm = getFragmentManager();
    	try{
            Fragment MyFragment = fm.findFragmentByTag(strTableOverviewTAG);
            
            if ( MyFragment == null )
            	throw new Exception();
            
            ((TablesOverviewFragment)MyFragment).GetTableInfoProgressUpdate(null);
    	} catch (Exception E){
    		SettingsDatabase.INSTANCE.logStacktrace(E);
    	}
    }
}
