/*
 * Feeds a list with the preparation methods already attached to one ordered article, one centred
 * white line per method. The constructor takes the article from the order buffer and trims its
 * methods past the current group. getCount reports what is left, and getView turns each entry into
 * text through either the article's own preparation groups or those of its turnover group's
 * article group. Failures are logged through SettingsDatabase, not thrown.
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

import nl.alriza.mpluskassa.CustomWidgets.CustomTextView;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.MplusArticle;
import nl.alriza.mpluskassa.DataClasses.OrderedPreparationMethod;
import nl.alriza.mpluskassa.DataClasses.PreparationGroup;
import nl.alriza.mpluskassa.DataClasses.PreparationMethod;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

public class PrepMethodSelectedAdapter extends BaseAdapter {
	private Context mContext;
	private int iOrderedArticleIndex,
				iMethodGroupIndex;
	private ArticleOrdered orderedArticle;
	
	/* Constructor */
	public PrepMethodSelectedAdapter(Context c, int iOrderedArticleIndex, int iMethodGroupIndex){
		try {
			this.iOrderedArticleIndex = iOrderedArticleIndex;
			this.setMethodGroupIndex(iMethodGroupIndex);
			
			this.mContext = c;
			
			/* Haal het juiste OrderedArticle op uit de order */
			if(iOrderedArticleIndex >= 0) this.orderedArticle = SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrdered(iOrderedArticleIndex);
			else this.orderedArticle = SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrderedBuffer();
			
			/* Verwijder alle saillieregels vanaf de groep na de gekozen groep */
			this.orderedArticle.removeAllPreparationMethodsWithGroupNrFrom(iMethodGroupIndex+1);
		} 
		
		/* Foutafhandeling */ 
		catch (Exception e) { SettingsDatabase.INSTANCE.logStacktrace(e); }
	}
	
	/* Aantal saillies */
	public int getCount(){
		int iCount = 0;
		
		try {
			iCount = orderedArticle.getPreparationMethodCount();
		} 
		
		/* Foutafhandeling */
		catch (Exception e) { SettingsDatabase.INSTANCE.logStacktrace(e); }
		
		return iCount;
	}
	
	/* Maakt een bepaalde view ofzo */
	public View getView(int position, View old, ViewGroup parent){
		View v = null;
		
		try {
			/* Initialiseert de View */
			if(old == null){ v = new CustomTextView(mContext); }
			else v = (CustomTextView) old;
			
			TextView mTV = (CustomTextView) v;
			
			mTV.setGravity(Gravity.CENTER);
			mTV.setTextSize(20);
			mTV.setTextColor(Color.WHITE);
			mTV.setClickable(false);
			mTV.setTag("INDEX\t" + position);
			// Cleared first so that a recycled view shows no stale text when a lookup below
			// returns early.
			mTV.setText("");
			
			// Two fixed decimals, so a surcharge of 1.5 shows as " (+1.50)" with the default
			// locale's separator.
			DecimalFormat formatter = new DecimalFormat();
		    formatter.setMaximumFractionDigits(2);
		    formatter.setMinimumFractionDigits(2);
			
			/* Stelt de tekst in dat getoond moet worden */
			if(this.mContext==null) throw new Exception("mContext == null");
			
			OrderedPreparationMethod om = orderedArticle.getPreparationMethodByIndex(position); 
			if(om != null) {
				MplusArticle art = SettingsDatabase.INSTANCE.getArticles().getByNumber(orderedArticle.getArticleNumber());

				//Als het een voorbereidingsmethode is
				if(om.getPreparationGroupIndex() >= 0 && om.getPreparationMethodId() >= 0){
					PreparationGroup prepGroup;
					PreparationMethod mPrepMethod;

					//Als dit wél gebruik maakt van de totaalgroepen
					if(art.getPreparationGroupsCount()==0) {
						prepGroup = SettingsDatabase.INSTANCE.getArticleGroupByGroupNr(art.getTurnoverGroup()).GetPreparationGroupByIndex(om.getPreparationGroupIndex());
						if(prepGroup==null) return v;
						mPrepMethod = prepGroup.getPreparationMethodById(om.getPreparationMethodId());
						
						String szText = mPrepMethod.getDescription();
						
						// The price depends on the order's VAT method type; a price of zero adds
						// no suffix.
						if(mPrepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType()).compareTo(BigDecimal.ZERO)!=0) szText += " (+" + formatter.format(mPrepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType())) + ")";
						mTV.setText(szText);
					}

					//Als dit níet gebruik maakt van de totaalgroepen
					else{
						// With per-group display, the entry's group index selects the group;
						// otherwise every method is looked up in the article's combined group.
						if(art.isShowPreparationMethodsPerGroup()) prepGroup = art.getPreparationGroupByIndex(om.getPreparationGroupIndex());
						else prepGroup = art.getCombinedPreparationGroup();
						if(prepGroup==null) return v;

						mPrepMethod = prepGroup.getPreparationMethodById(om.getPreparationMethodId());
						if(mPrepMethod==null) return v;
						
						String szText = mPrepMethod.getDescription();
						
						if(mPrepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType()).compareTo(BigDecimal.ZERO)!=0) szText += " (+" + formatter.format(mPrepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType())) + ")";
						mTV.setText(szText);
					}

				}
				
				//Als het om een vrije tekst gaat
				else mTV.setText(om.getPreparationNote().getPreparationNote());
				
			}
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
