/*
 * Feeds a list with the preparation methods that an article offers in one group, given by
 * iMethodGroupIndex, so that one can be chosen. getCount and getView each look the article up
 * again by number and resolve the group the same way. That is the turnover group's article group
 * when the article has no groups of its own, else the article's group at that index or its
 * combined group. Each row's tag carries the position, group index and method id.
 */
package nl.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import nl.alriza.mpluskassa.DataClasses.MplusArticle;
import nl.alriza.mpluskassa.DataClasses.PreparationGroup;
import nl.alriza.mpluskassa.DataClasses.PreparationMethod;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

public class PrepMethodToSelectAdapter extends BaseAdapter {
	private Context ctx;
	private long lArtNr;
	private int iMethodGroupIndex;
	
	/* Constructor */
	public PrepMethodToSelectAdapter(Context ctx, long iArtNr, int iMethodGroupIndex){
		this.ctx = ctx;
		this.lArtNr = iArtNr;
		this.setMethodGroupIndex(iMethodGroupIndex);
	}
	
	/* Aantal saillies */
	public int getCount(){
		int iGroupCount = 0;
		
		try {
			MplusArticle art = SettingsDatabase.INSTANCE.getArticles().getByNumber(this.lArtNr);
			// A missing article is logged and the count falls back to 0.
			if(art==null) throw new Exception("art == null");
			
			//Als dit wél gebruik maakt van de totaalgroepen
			if(art.getPreparationGroupsCount()==0) {
				// When the article group has no preparation groups there is nothing to choose, so
				// the list is empty.
				if(SettingsDatabase.INSTANCE.getArticleGroupByGroupNr(art.getTurnoverGroup()).GetPreparationGroupCount()==0) return 0;
				PreparationGroup prepGroup = SettingsDatabase.INSTANCE.getArticleGroupByGroupNr(art.getTurnoverGroup()).GetPreparationGroupByIndex(this.iMethodGroupIndex);
				if(prepGroup==null) return 0;
				return prepGroup.getPreparationSubMethodCount();
			}

			//Als dit niet gebruik maakt van de totaalgroepen
			else {
				if(art.isShowPreparationMethodsPerGroup()){
					PreparationGroup prepGroup = art.getPreparationGroupByIndex(this.iMethodGroupIndex);
					if(prepGroup==null) return 0;
					return prepGroup.getPreparationSubMethodCount();
				}
				else{
					// Without per-group display, the count is the article's total number of
					// preparation methods rather than the count of one group.
					return art.getPreparationMethodCount();
				}
			}
		} 
		
		/* Foutafhandeling */
		catch (Exception e) { SettingsDatabase.INSTANCE.logStacktrace(e); }
		
		return iGroupCount;
	}
	
	/* Maakt een bepaalde view ofzo */
	public View getView(int position, View old, ViewGroup parent){
		View v = null;

		if(old == null){ v = new TextView(ctx); }
		else v = old;
		
		TextView mTV = (TextView) v;
		// Text is reset before the lookups, so an early return leaves a blank row instead of a
		// recycled row's text.
		mTV.setText("");
		mTV.setTextColor(Color.WHITE);
		mTV.setTextSize(20);
		mTV.setClickable(false);
		mTV.setGravity(Gravity.CENTER);
		
		// Two fixed decimals in the default locale, e.g. a price of 2 shows as " (+2.00)"; methods
		// priced at zero get no suffix.
		DecimalFormat formatter = new DecimalFormat();
	    formatter.setMaximumFractionDigits(2);
	    formatter.setMinimumFractionDigits(2);
		
		/* Stelt de tekst in dat getoond moet worden */
		try {
			PreparationGroup prepGroup;
			PreparationMethod mPrepMethod;
			MplusArticle art = SettingsDatabase.INSTANCE.getArticles().getByNumber(this.lArtNr);
			
			//Als dit wél gebruik maakt van de totaalgroepen
			if(art.getPreparationGroupsCount()==0) {
				prepGroup = SettingsDatabase.INSTANCE.getArticleGroupByGroupNr(art.getTurnoverGroup()).GetPreparationGroupByIndex(this.iMethodGroupIndex);
				// A missing group returns the blank view before the tag below is set.
				if(prepGroup==null) return mTV;
				mPrepMethod = prepGroup.getPreparationMethodByIndex(position);
				
				String text = "";
				text += mPrepMethod.getDescription();
				
				// The price shown depends on the VAT method type of the current order.
				if(mPrepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType()).compareTo(BigDecimal.ZERO)!=0) text += " (+" + formatter.format(mPrepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType())) + ")";
				
				mTV.setText(text);
			}

			//Als dit niet gebruik maakt van de totaalgroepen
			else {
				if(art.isShowPreparationMethodsPerGroup()) prepGroup = art.getPreparationGroupByIndex(this.iMethodGroupIndex);
				else prepGroup = art.getCombinedPreparationGroup();
				
				if(prepGroup==null) return mTV;

				mPrepMethod = prepGroup.getPreparationMethodByIndex(position);
				
				String text = "";
				text += mPrepMethod.getDescription();
				
				if(mPrepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType()).compareTo(BigDecimal.ZERO)!=0) text += " (+" + formatter.format(mPrepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType())) + ")";
				
				mTV.setText(text);
			}

			// Fields are separated by tabs, e.g. position 3 in group 1 with method id 42 gives
			// LISTVIEWINDEX, 3, GROUPINDEX, 1, METHODID, 42. The tag is set only when the lookups
			// reach this line.
			mTV.setTag("LISTVIEWINDEX\t" + position + "\tGROUPINDEX\t" + this.iMethodGroupIndex + "\tMETHODID\t" + prepGroup.getPreparationMethodByIndex(position).getMethodID());
		} 
		
		/* Foutafhandeling */
		catch (Exception e) { SettingsDatabase.INSTANCE.logStacktrace(e); }
		
		return v;
	}
	
	public Object getItem(int i){ return null; }

	public long getItemId(int i){ return 0; }

	public void setMethodGroupIndex(int iMethodGroupIndex) {
		this.iMethodGroupIndex = iMethodGroupIndex;
	}

}
