/*
 * Shows the article grid on a custom surface view and a summary line for the last ordered article
 * (count, description, price). surfaceView_onTouch turns touches on the surface into a tap
 * location. The click listener then resolves that location through getArticleAtLocation into a
 * main-group change, a sub-group change or an article selection handed to the hosting activity.
 * Selected groups are kept in the SettingsDatabase singleton. The last-article summary arrives as
 * a tab-separated string through Push, or is rebuilt from saved instance state. The touch handler
 * must run before the click handler for a tap to count, because both read and write the shared tap
 * fields.
 */
package com.alriza.mpluskassa.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alriza.mpluskassa.CustomWidgets.CustomButton;
import com.alriza.mpluskassa.CustomWidgets.CustomFragment;
import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.DataClasses.ButtonInfo;
import com.alriza.mpluskassa.DataClasses.Constants;
import com.alriza.mpluskassa.DataClasses.LayoutMainGroup;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.NotificationPusherInterface;
import com.alriza.mpluskassa.Interfaces.ShowArticleFragmentInterface;
import com.alriza.mpluskassa.Interfaces.StoreButtonInterfaceInterface;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SurfaceViews.ShowArticles_SurfaceView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class ShowArticlesFragment extends CustomFragment implements View.OnClickListener, StoreButtonInterfaceInterface, NotificationPusherInterface{
	
	
	/**
	 * Guard for onClick: while true, button clicks are ignored; onCreateView resets it to false.
	 */
	boolean bBusy;
	
	final int iMainGroupHeaderSize = 1;
	final int iSubGroupHeaderSize = 1;
	final int iVerticalResDiv = 75;
	final int iHorizontalResDiv = 80;
	
	int 		iCurrentMainGroup;
	int 		iCurrentSubGroup;
	
	int 		iFontMultiplier;
	int 		iColumnTotal;
	int 		iColumnMax;
	int 		iRowTotal;
	int 		iRowMax;
	
	ShowArticles_SurfaceView 	surfaceView;
	View 						view;
	
	/**
	 * Position of the last tap on the surface, or -1 in both when the last gesture was not a tap;
	 * surfaceView_onClick does nothing when either is -1.
	 */
	float fLastTouchedX;
	float fLastTouchedY;
	
	/**
	 * Article number, count and price of the last ordered article, filled by
	 * updateScreenWithLastArticle and written to saved state.
	 */
	long lArticleNumber;
	int iCount;
	BigDecimal bdPrice;
	
	ArticleOrdered OrderedArticle;
	ArticleOrdered PreviousOrderedArticle;
	ArticleOrdered LastArticleOrdered;
	
	TextView lblOrderedCount;
	TextView lblOrderedDescription;
	TextView lblOrderedPrice;
	
	/**
	 * Binds the three summary labels and the surface view from the inflated view; a lookup failure
	 * is logged and 0 is still returned, so callers check the fields for null themselves.
	 */
	private int findControls(){
		try{
			lblOrderedCount 		= (TextView)view.findViewById(R.id.ActShowArt_txtOrderCount);
			lblOrderedDescription 	= (TextView)view.findViewById(R.id.ActShowArt_txtArtDescription);
			lblOrderedPrice 		= (TextView)view.findViewById(R.id.ActShowArt_txtArtCost);
			surfaceView 			= (ShowArticles_SurfaceView)view.findViewById(R.id.ActShowArt_ShowArticles_SurfaceView);
		}catch (Exception E){
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
		return 0;
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try{
			
			view = inflater.inflate(R.layout.activity_showarticles, container, false);

			findControls();
			
			bBusy = false;

			
			
			// Start from the globally selected groups; saved instance state below overrides them
			// after a recreation.
			iCurrentMainGroup = SettingsDatabase.INSTANCE.getSelectedMainGroup();
			iCurrentSubGroup = SettingsDatabase.INSTANCE.getSelectedSubGroup();
			
			iColumnMax = 0;
			
			
			
			if ( savedInstanceState != null ){
				fLastTouchedX = savedInstanceState.getFloat("LASTX");
				fLastTouchedY = savedInstanceState.getFloat("LASTY");
				
				iCurrentMainGroup = savedInstanceState.getInt("MG");
				iCurrentSubGroup = savedInstanceState.getInt("SG");
				
				lArticleNumber = savedInstanceState.getLong("ARTNR");
				iCount = savedInstanceState.getInt("COUNT");
				// The price was saved as a float, so it comes back with float precision.
				bdPrice = BigDecimal.valueOf(savedInstanceState.getFloat("PRICE"));
				
				
				// Rebuilds the summary in the same tab-separated layout Push delivers, e.g. ARTNR,
				// 12, COUNT, 3, PRICE, 4.5 puts 12, 3 and 4.5 at indexes 1, 3 and 5.
				updateScreenWithLastArticle("ARTNR\t" + lArticleNumber + "\tCOUNT\t" + iCount + "\tPRICE\t" + bdPrice.toString());
			}
			
			surfaceView.setOnTouchListener( new View.OnTouchListener() {	
				public boolean onTouch(View view, MotionEvent motionEvent) {
					surfaceView_onTouch(motionEvent);
					// Returning false leaves the event unconsumed, so the click listener below
					// still fires after the tap has been recorded here.
					return false;
				}
			});
			
			
			surfaceView.setOnClickListener( new View.OnClickListener() {
				public void onClick(View view) {
					surfaceView_onClick();					
				}
			});
		}catch (Exception E){
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
		
		return view;	
	}
	//when the fragment is removed...
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//lets set the surfaceview to redraw manually which it initially starts with
		surfaceView.setManualRedraw();
		//redraw after this function
		surfaceView.invalidate();
	}
	
	public void AddControls(){
		
	}
	/**
	 * Gesture tracking for surfaceView_onTouch: the previous action and coordinates, and the
	 * summed movement since the last ACTION_UP.
	 */
	int prevAction = -1;
	float prevX = -1;
	float prevY = -1;
	float totalDistance = 0;
	
	public synchronized int surfaceView_onTouch(MotionEvent motionEvent) {
		try{
			
			// Movement is summed as horizontal plus vertical steps between successive events, so a
			// down at (100,100) followed by moves to (104,103) and (106,110) adds 7 and 9, for a
			// total of 16.
			if ( motionEvent.getAction() == MotionEvent.ACTION_MOVE ){
				if ( prevX != -1 )
					totalDistance += Math.abs(motionEvent.getX() - prevX); 
				
				if ( prevY != -1 ) 
					totalDistance += Math.abs(motionEvent.getY() - prevY);
			}

			// An up counts as a tap when it directly follows the down or the summed movement
			// stayed under 20; with the 16 above the location is kept, with 25 it is set to -1 and
			// the following click is ignored.
			if ((motionEvent.getAction() == MotionEvent.ACTION_UP) & ((prevAction == MotionEvent.ACTION_DOWN) | (totalDistance < 20))) { 
				//then assign a location
				fLastTouchedX = motionEvent.getX();
				fLastTouchedY = motionEvent.getY();
			}else
			{
				fLastTouchedX = -1;
				fLastTouchedY = -1;
			}
			
			//new click
			if ( motionEvent.getAction() == MotionEvent.ACTION_UP ) {
				// Resetting the movement total makes the next gesture start counting from zero.
				prevX = -1;
				prevY = -1;
				totalDistance = 0;
			}
			
			prevAction = motionEvent.getAction();
			
			prevX = motionEvent.getX();
			prevY = motionEvent.getY();
			
		}catch (Exception E){
			SettingsDatabase.INSTANCE.logStacktrace(E);
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Resolves the tap stored by surfaceView_onTouch to the button under it; returns -1 only when
	 * an exception was logged.
	 */
	public synchronized int surfaceView_onClick() {
		try{
			
			if ( (fLastTouchedX == -1) || (fLastTouchedY == -1) )
				return 0;
			
			ButtonInfo info = surfaceView.getArticleAtLocation(fLastTouchedX, fLastTouchedY);
			
			if ( info != null ){
				switch(info.getType()){
				case Constants.BUTTONTYPE_MAINGROUP:
					// The selection changes only when a different main group is picked; the sub
					// group then comes from the stored layout's remembered sub group for that main
					// group, or is 0 when the layout has no entry for it.
					if ( SettingsDatabase.INSTANCE.getSelectedMainGroup() != (int)info.getArticleNr() ){
						SettingsDatabase.INSTANCE.setSelectedMainGroup((int)info.getArticleNr());
						LayoutMainGroup laMainGroup = SettingsDatabase.INSTANCE.getStoredLayout().getMainGroup(info.getArticleNr());
						
						if ( laMainGroup != null )
							SettingsDatabase.INSTANCE.setSelectedSubGroup(laMainGroup.getSelectedSubGroup());
						else
							SettingsDatabase.INSTANCE.setSelectedSubGroup(0);
					}
					
					surfaceView.invalidate();
					break;
				case Constants.BUTTONTYPE_SUBGROUP:
					SettingsDatabase.INSTANCE.setSelectedSubGroup((int)info.getArticleNr());
					
					surfaceView.invalidate();
					break;
				case Constants.BUTTONTYPE_STOREBUTTON:
					
					// Article buttons go to the host activity with the button text, its flags and
					// a quantity of one; a host that does not implement
					// ShowArticleFragmentInterface gets nothing.
					Context context = view.getContext();
					
					if ( context instanceof ShowArticleFragmentInterface  ){
						((ShowArticleFragmentInterface)context).showArticleFragment_Article_onSelect(info.getArticleNr(), info.getText(), info.isAskForText(), info.isPreparationMethod(), info.isTableComment(), BigDecimal.ONE);
					}
					
				default:
					break;
				}
				
				
				
			}
			
		}catch (Exception E){
			SettingsDatabase.INSTANCE.logStacktrace(E);
			return -1;
		}
		
		return 0;
	}
	
	
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		
	}
	
	public void RedrawView(){
		
	}
	
	/**
	 * Click handler for CustomButton views, where the tag selects the action: a StoreButton tag
	 * carries the article number as its second tab-separated field, and the group tags use the
	 * button's custom ID as the group number.
	 */
	public void onClick(View v) {
		
		if ( bBusy )
			return;
		
		CustomButton btn = (CustomButton)v;
		
		String strViewTag = (String)v.getTag();
		
		try{
			
			if ( strViewTag == null )
				throw new Exception("strViewTag == null");
			
			System.out.println("test");
			
			if ( strViewTag.startsWith("StoreButton") ){
				// The -1 limit keeps empty trailing fields, so the length check below sees every
				// separator.
				String[] strViewSubTags = strViewTag.split("\t", -1);

				long lArticleNr = (long)btn.getCustomID();
				
				if ( strViewSubTags.length < 2 )
					throw new Exception("");
				
				// The number from the tag replaces the custom ID; a non-numeric field throws and
				// is logged.
				lArticleNr = Long.parseLong(strViewSubTags[1]);
				
				Context context = view.getContext();
				
				if ( context instanceof ShowArticleFragmentInterface  ){
					((ShowArticleFragmentInterface)context).showArticleFragment_Article_onSelect(lArticleNr, "", false, false, false, BigDecimal.ONE);
					return;
				}
			}
			
			
			

			if ( strViewTag.compareTo("SubGroupButton") == 0 ){
				iCurrentSubGroup = btn.getCustomID();
				
				SettingsDatabase.INSTANCE.setSelectedSubGroup(iCurrentSubGroup);
				
				RedrawView();
			}
			
			if ( strViewTag.compareTo("MainGroupButton") == 0){
				iCurrentMainGroup = btn.getCustomID();
				
				SettingsDatabase.INSTANCE.setSelectedMainGroup(iCurrentMainGroup);
				
				RedrawView();
			}
			
		} catch (Exception E){
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}


	
	/**
	 * These keys must match the ones read back in onCreateView; a null price is stored as 0.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putFloat("LASTX", fLastTouchedX);
		outState.putFloat("LASTY", fLastTouchedY);
		
		outState.putInt("MG", iCurrentMainGroup);
		outState.putInt("SG", iCurrentSubGroup);
		
		outState.putLong("ARTNR", lArticleNumber);
		outState.putInt("COUNT", iCount);
		outState.putFloat("PRICE", bdPrice == null? 0 : bdPrice.floatValue());
		
		outState.putParcelable("ORDEREDART", OrderedArticle);
		outState.putParcelable("LASTART", LastArticleOrdered);
	}

	public void StoreButton_OnClick(long lArticleNumber) {
		
	}
	

	/**
	 * Parses a tab-separated notification whose fields 1, 3 and 5 hold article number, count and
	 * price, and shows them in the summary labels. Fewer than six fields or an unparsable number
	 * clears the labels, zeroes the values and returns -1.
	 */
	public int updateScreenWithLastArticle(String strArg){
		
		try{
			
			if ( strArg == null )
				throw new Exception("strArg == null");
			
			if (( lblOrderedCount == null ) || ( lblOrderedDescription == null ) || ( lblOrderedPrice == null ))
				findControls();	
			
			String[] strSplit = strArg.split("\t");
			
			if ( strSplit.length < 6 )
				throw new Exception("strSplit.length < 6");
			
			lArticleNumber = Long.parseLong(strSplit[1]);
			iCount = Integer.parseInt(strSplit[3]);
				
			lblOrderedCount.setText( iCount + "x");
			
			// A positive article number takes its description from the article database; otherwise
			// fields 6 and 7 may carry a TEXT marker and free text, and without them the
			// description is empty.
			if ( lArticleNumber > 0 )
				lblOrderedDescription.setText("" + SettingsDatabase.INSTANCE.getArticle(lArticleNumber).getDescription());
			else
				if ( (strSplit.length >= 8) && strSplit[6].equals( "TEXT") )
					lblOrderedDescription.setText(strSplit[7]);
				else
					lblOrderedDescription.setText("");
			
			
			bdPrice = new BigDecimal(strSplit[5]);
			
			// The price always shows two decimals, so 4.5 appears as 4.50 in a locale that uses a
			// dot separator.
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
			
			lblOrderedPrice.setText(df.format(bdPrice));
			
			
		}catch (Exception E){
							
				lArticleNumber = 0;
				iCount = 0;
				bdPrice = BigDecimal.valueOf(0);
				
			
			lblOrderedCount.setText("");
			lblOrderedDescription.setText("");
			lblOrderedPrice.setText("");
			
			SettingsDatabase.INSTANCE.logStacktrace(E);
			return -1;
		}
		return 0;
	}
	
	
	/**
	 * Notification entry point; updateScreenWithLastArticle handles and logs its own failures, so
	 * Push always returns 0.
	 */
	public int Push(String strNotification){
		
		try{
			updateScreenWithLastArticle(strNotification);
		} catch (Exception E){
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
		
		return 0;
	}
}
