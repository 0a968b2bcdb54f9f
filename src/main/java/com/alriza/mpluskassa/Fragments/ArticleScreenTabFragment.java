/*
 * Hosts two tab buttons that switch between an article selection state and an ordered-articles
 * overview state. A tap first has to obtain the interface lock through the overridden
 * TryAndSetInterfaceLock; on success the chosen state is saved in SettingsDatabase and then
 * mirrored in mTabState by the matching goto method. UpdateArticleScreen_LastArtOrdered parses a
 * tagged, tab-separated record of the last ordered article and forwards a rebuilt copy to the
 * ShowArticlesFragment found under the article-selection tag. Errors are logged through
 * SettingsDatabase rather than thrown; UpdateArticleScreen_LastArtOrdered also reports them as -1.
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
import com.alriza.mpluskassa.R;

import java.math.BigDecimal;

public class ArticleScreenTabFragment extends CustomFragment {
	
	// Constants
	private static final int OrderedArticlesOverview_State = 1; 
	private static final int ArticleSelectionScreen_State = 2;
	/**
	 * Fragment-manager tags as the lookups use them: strArticleSelectionScreen_TAG holds
	 * "OVERVIEW_SCREEN" and strOverviewScreen_TAG holds "ARTICLE_SELECTION_SCREEN".
	 */
	private final String strArticleSelectionScreen_TAG = "OVERVIEW_SCREEN";
	private final String strOverviewScreen_TAG = "ARTICLE_SELECTION_SCREEN";
	
	/**
	 * Starts at 0, which matches neither state constant, so the first call to either goto method
	 * always changes it.
	 */
	private int mTabState;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
	        view = inflater.inflate(R.layout.activity_article_screen_tab_fragment, container, false);
	        
	        ClearInterfaceLock();

	        final Button cmdArticleTab = (Button) view.findViewById(R.id.Act_ArticleScreen_TabFragment_ArticleTab);
	        final Button cmdOverviewTab = (Button) view.findViewById(R.id.Act_ArticleScreen_TabFragment_OverviewTab);
	        cmdArticleTab.setOnClickListener(new View.OnClickListener(){
	        	@Override
	        	public void onClick(View v) {
	        		// A tap is handled only if the lock can be taken.
	        		if (TryAndSetInterfaceLock()) {
		        		// The selection is saved even when this tab is already active, because the
		        		// goto method only skips updating mTabState.
		        		SettingsDatabase.INSTANCE.setSelectedTab_ArtScreen(ArticleSelectionScreen_State);
		        		gotoArticleSelectionScreen();
		        	}
	        	}
	        });
	        cmdOverviewTab.setOnClickListener(new View.OnClickListener(){
	        	@Override
	        	public void onClick(View v) {
	        		if (TryAndSetInterfaceLock()) {
		        		SettingsDatabase.INSTANCE.setSelectedTab_ArtScreen(OrderedArticlesOverview_State);
		        		gotoOrderedArticlesOverview();
		        	}
	        	}	        
	        });    		
        }
        catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return view;
    }
	
	public void gotoArticleSelectionScreen() {
		try {
			if (mTabState != ArticleSelectionScreen_State) {
				mTabState = ArticleSelectionScreen_State;
				FragmentManager fm = getFragmentManager();
			}
		}
		catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
	}
	
	public void gotoOrderedArticlesOverview() {
		try {
			if (mTabState != OrderedArticlesOverview_State) {
				mTabState = OrderedArticlesOverview_State;
				FragmentManager fm = getFragmentManager();
			}
		}
		catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
	}

	/**
	 * Returns 0 for every command, since the switch has only its default case.
	 */
	public int SendCommand(int iCommand, String strParams) {
		int iReturn = 0;
		switch (iCommand) {
			default:
				break;
		}
		return iReturn;
	}
	
	/***
	 * Passes the last ordered article to the ShowArticlesFragment.
	 * strArg is TAB separated with a tag name in front of every value;
	 * the article number, count and price are read from fields 1, 3 and 5.
	 * @return 0 if successful, -1 otherwise
	 */
	public int UpdateArticleScreen_LastArtOrdered(String strArg) {
		int iReturn = 0;
		try {
			if (strArg == null)
				throw new Exception("strArg == null");
			// Example: "ARTNR\t1234\tCOUNT\t2\tPRICE\t3.50" splits into six parts whose indices 1,
			// 3 and 5 give 1234, 2 and 3.50; fields after index 5 are ignored, and split drops
			// trailing empty fields, so an empty price makes the record too short.
			String[] strSplit = strArg.split("\t");
			if (strSplit.length < 6)
				throw new Exception("strSplit.length < 6");
			// A non-numeric field throws NumberFormatException, which is caught below and turned
			// into -1.
			long lArticleNumber = Long.parseLong(strSplit[1]);
			int iCount = Integer.parseInt(strSplit[3]);
			BigDecimal bdPrice = new BigDecimal(strSplit[5]);
			
			FragmentManager fm = getFragmentManager();
			Fragment frag = fm.findFragmentByTag(this.strArticleSelectionScreen_TAG); 
			if (frag == null)
				throw new Exception("frag == null");
			// If the tagged fragment is of another type, the cast throws ClassCastException and
			// the method returns -1.
			ShowArticlesFragment showArtFrag = (ShowArticlesFragment)frag;
			
			// The forwarded record always uses the tags ARTNR, COUNT and PRICE whatever tags came
			// in; numbers are re-printed, so "0012" becomes 12, while BigDecimal keeps the price
			// scale, so "3.50" stays "3.50".
			if (bdPrice != null)
				showArtFrag.updateScreenWithLastArticle("ARTNR" + "\t" + lArticleNumber + "\t" + "COUNT" + "\t" + iCount + "\t" + "PRICE" + "\t" + bdPrice.toString());
			else 
				showArtFrag.updateScreenWithLastArticle("ARTNR" + "\t" + lArticleNumber + "\t" + "COUNT" + "\t" + iCount + "\t" + "PRICE" + "\t" + "0.0");
			iReturn = 0;
		}
		catch (Exception E) {
			iReturn = -1;
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
		return iReturn;
	}
	
	@Override
	protected synchronized boolean TryAndSetInterfaceLock() {
		boolean bHasBeenSet = false;
		// The result depends only on the base class lock: bHasBeenSet is set before the lookup,
		// and exceptions inside the lookup are logged without changing it.
		if (super.TryAndSetInterfaceLock()) {
			bHasBeenSet = true;	
			try {
				CustomFragment frag = null;
				FragmentManager fm = getFragmentManager();
				switch (mTabState) {
					case OrderedArticlesOverview_State:
						frag = (CustomFragment)fm.findFragmentByTag(this.strOverviewScreen_TAG); 
						break;
					case ArticleSelectionScreen_State:
						frag = (CustomFragment)fm.findFragmentByTag(this.strArticleSelectionScreen_TAG); 
						break;
				}
			}
			catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
		}
		return bHasBeenSet;
	}	
}
