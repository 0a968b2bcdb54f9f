/*
 * Feeds a list that shows a chosen subset of the order buffer's ordered articles, each followed by
 * its preparation lines, below one header row. IndexTracker holds the ordered-article indexes to
 * show. Every change to it, and every getCount call, rebuilds IndexCollection: a flat list that
 * maps each non-header row to an article index and a preparation index (-1 for the article row
 * itself). Articles alternate odd/even shading, and an article shares its parity with its
 * preparation rows. getView picks header, article or preparation layouts by row kind, parity and
 * selected position, reusing convertView only when its tag matches, then fills captions from the
 * order buffer in SettingsDatabase. Most methods catch exceptions, log them and fall back to -1, 0
 * or null.
 */
package nl.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import nl.alriza.mpluskassa.CustomWidgets.CustomTextView;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.DataClasses.PreparationGroup;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.util.BigDecimalUtil;

public class SplitOrderScreenAdapter extends BaseAdapter
{
    Context mContext;
    OrderBuffer OrderBuffer;
    /**
     * List position, header included, that is drawn with a selected layout. It starts at -1, which
     * matches no row.
     */
    private int iSelectedItemIndex;

    ViewGroup.LayoutParams LayoutTopBar;
    ViewGroup.LayoutParams LayoutListviewItem;

    final int iListViewColumnTotal = 4;
    /**
     * Added to the collection size in getCount. getView and GetOrderedArticleIndex subtract one
     * for the header.
     */
    final int iListViewHeaderRowCount = 1;

    /**
     * Prefix put before the description of articles that have only a previously ordered count. It
     * starts empty.
     */
    String strMarker;

    // Houdt de indexen bij van de bestelde artikelen welke nu in het scherm zichtbaar gemaakt dienen te worden.
    private ArrayList<cIndexTracker> IndexTracker;

    // Houdt de indexen bij van de Artikelen en Bereidingen welke worden getoond in de ListView.
    ArrayList<_IndexCollection> IndexCollection;

    /**
     * One entry per non-header row. A prep method index of -1 marks the article row. bOdd holds
     * the shading parity of the article group the row belongs to.
     */
    class _IndexCollection
    {
        private boolean bOdd;
        private int iOrderedArticleIndex;
        private int iOrderedPrepMethodIndex;

        public boolean isOdd()
        {
            return bOdd;
        }
        public void setOdd(boolean bOdd)
        {
            this.bOdd = bOdd;
        }

        public int getOrderedArticleIndex()
        {
            return iOrderedArticleIndex;
        }
        public void setOrderedArticleIndex(int iOrderedArticleIndex)
        {
            this.iOrderedArticleIndex = iOrderedArticleIndex;
        }

        public int getOrderedPrepMethodIndex()
        {
            return iOrderedPrepMethodIndex;
        }
        public void setOrderedPrepMethodIndex(int iOrderedPrepMethodIndex)
        {
            this.iOrderedPrepMethodIndex = iOrderedPrepMethodIndex;
        }
    }


    
    
    
    /**
     * Wraps one ordered-article index that should be shown.
     */
    class cIndexTracker
    {
    	public int iIndex;
    }
    
    /**
     * The linear scan keeps the tracker free of duplicates. The collection is rebuilt even when
     * the index was already present, so rows still pick up changes in the order buffer.
     */
    public void Add_Index_To_IndexTracker(int iIndex)
    {
    	boolean bAlreadyContained = false;
    	try
    	{
    		for(int i = 0; i < IndexTracker.size(); i++)
    			if(IndexTracker.get(i).iIndex == iIndex)
    				bAlreadyContained = true;
    		
    		if(bAlreadyContained == false)
    		{
    			cIndexTracker Item = new cIndexTracker();
    			Item.iIndex = iIndex;
    			IndexTracker.add(Item);
    		}
    		
    		BuildIndexCollection();
    	}catch(Exception ex)
    	{
            SettingsDatabase.INSTANCE.logStacktrace(ex);
    	}
    }
    
    /**
     * Takes a list position and returns the ordered-article index behind it. The header is removed
     * first, so position 3 reads entry 2. Position 0 or anything past the end becomes -1 after a
     * logged stack trace.
     */
    public int GetOrderedArticleIndex(int iIndex)
    {
    	try
    	{
    		iIndex--;
    		if(IndexCollection == null)
    			throw new Exception();
    		if(iIndex < 0 || iIndex >= IndexCollection.size())
    			throw new Exception();
    		return IndexCollection.get(iIndex).getOrderedArticleIndex();
    	}catch(Exception ex)
    	{
            SettingsDatabase.INSTANCE.logStacktrace(ex);
    	}
    	
    	return -1;
    }
    
    /**
     * Removes at most one tracker entry matching the ordered-article index, then rebuilds the
     * rows. An index that is not tracked only causes the rebuild.
     */
    public void RemoveIndexFromIndexTracker(int iIndex)
    {
    	int iIndexToRemove = -1;
    	
    	try
    	{
    		for(int i = 0; i < IndexTracker.size(); i++)
    			if(IndexTracker.get(i).iIndex == iIndex)
    				iIndexToRemove = i;
    		
    		if(iIndexToRemove >= 0)
    			IndexTracker.remove(iIndexToRemove);
    		
    		BuildIndexCollection();
    	}catch(Exception ex)
    	{
            SettingsDatabase.INSTANCE.logStacktrace(ex);
    	}
    }
    
    /**
     * Empties the tracker, so the rebuilt list holds only the header row.
     */
    public void ClearIndexTracker()
    {
    	try
    	{
    		IndexTracker.clear();
    		
    		BuildIndexCollection();
    	}catch(Exception ex)
    	{
            SettingsDatabase.INSTANCE.logStacktrace(ex);
    	}
    }
    
    /**
     * Replaces the tracker with every index from 0 to the article count minus one. It uses the
     * buffer last fetched by the constructor or BuildIndexCollection. If that is null, the tracker
     * stays empty and the failure is logged.
     */
    public void AddAllToIndexTracker()
    {
    	try
    	{
    		IndexTracker.clear();

            if(OrderBuffer == null)
                throw new Exception("OrderBuffer = null");
    		
    		for(int i = 0; i < OrderBuffer.getArticleOrderedCount(); i++)
    		{
    			cIndexTracker Item = new cIndexTracker();
                Item.iIndex = i;
    			IndexTracker.add(Item);
    		}
    		
    		BuildIndexCollection();
    	}catch(Exception ex)
    	{
            SettingsDatabase.INSTANCE.logStacktrace(ex);
    	}
    }
    
    public int getIndexTrackerSize()
    {
    	try
    	{
    		return IndexTracker.size();
    	}catch(Exception ex)
    	{
            SettingsDatabase.INSTANCE.logStacktrace(ex);
    	}
    	
    	return 0;
    }
    
    /**
     * Reads the tracker in insertion order, not list order. Out-of-range positions give -1.
     */
    public int getIndexTrackerItem(int iIndex)
    {
    	try
    	{
    		if(iIndex < 0 || iIndex >= IndexTracker.size())
    			return -1;
    		
    		return IndexTracker.get(iIndex).iIndex;
    	}catch(Exception ex)
    	{
            SettingsDatabase.INSTANCE.logStacktrace(ex);
    	}
    	
    	return -1;
    }
    
    /**
     * A null context throws. The tracker must exist before BuildIndexCollection, which iterates
     * it.
     */
    public SplitOrderScreenAdapter(Context context) throws Exception
    {
    	mContext        = context;
    	LayoutTopBar    = null;
    	LayoutListviewItem = null;
    	iSelectedItemIndex = -1;    
    	
        if(context == null)
        	throw new Exception("INVALID CONTEXT");

        OrderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
        strMarker = "";
        IndexTracker = new ArrayList<cIndexTracker>();

        BuildIndexCollection();
    }

    public int getSelectedItemIndex()
    {
    	return iSelectedItemIndex;
    }
    
    public void setSelectedItemIndex(int iIndex)
    {
    	iSelectedItemIndex = iIndex;
    }
    
    /**
     * Fetches the order buffer again and walks its articles in buffer order, so rows follow the
     * buffer and not the tracker's insertion order. Each tracked article adds its own row, then
     * one row for each of its preparation methods, all with the same parity. Parity flips only
     * after a tracked article. Example: tracked {0,2}, article 0 has two preparations and article
     * 2 none, giving (0,-1,odd), (0,0,odd), (0,1,odd), (2,-1,even). On an exception the list may
     * be partly filled and -1 is returned.
     */
    private int BuildIndexCollection()
    {
        try
        {
            if(IndexCollection == null)
                IndexCollection = new ArrayList<_IndexCollection>();

            OrderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();

            IndexCollection.clear();
            
            boolean bTrack = false;
            boolean bOdd = true;
            for(int iIt = 0; iIt < OrderBuffer.getArticleOrderedCount(); iIt++)
            {
            	bTrack = false;
            	
            	// Check of deze in de Index Tracker voorkomt..
            	for(cIndexTracker Item : IndexTracker)
            		if(Item.iIndex == iIt)
            			bTrack = true;
            	
            	if(bTrack)
            	{
    	            _IndexCollection iptr = new _IndexCollection();
    	            
    	            iptr.setOrderedArticleIndex(iIt);
    	            iptr.setOrderedPrepMethodIndex(-1);
    	            iptr.setOdd(bOdd);
    	            
    	            IndexCollection.add(iptr);
    	            
    	            for(int iPreparationIt = 0; iPreparationIt < OrderBuffer.getArticleOrderedByIndex(iIt).getPreparationMethodCount(); iPreparationIt++)
    	            {
    	            	iptr = new _IndexCollection();
    	            	iptr.setOdd(bOdd);
    	            	iptr.setOrderedArticleIndex(iIt);
    	            	iptr.setOrderedPrepMethodIndex(iPreparationIt);
    	            	
    	            	IndexCollection.add(iptr);
    	            }
    	            
    	            if(bOdd == true)
    	            	bOdd = false;
    	            else
    	            	bOdd = true;
            	}
            }
            
        }
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
    		return -1;
        }
    	
    	return 0;
    }
    
    
    /**
     * A null marker is rejected with -1 and the current marker is kept.
     */
    public int SetPreviouslyOrderedMarker(String marker)
    {
    	if(marker == null)
    		return -1;
    	
    	this.strMarker = marker;
    	
    	return 0;
    }
    
    
    public int SetLayoutTopBar(ViewGroup.LayoutParams layout)
    {
    	try
    	{
    		this.LayoutTopBar = layout;
    	}catch(Exception ex)
    	{
            SettingsDatabase.INSTANCE.logStacktrace(ex);
    		return -1;
    	}
    	
    	return 0;
    }
    
    public int SetLayoutListviewItem(ViewGroup.LayoutParams layout)
    {
    	try
    	{
    		this.LayoutListviewItem = layout;
    	}catch(Exception ex)
    	{
            SettingsDatabase.INSTANCE.logStacktrace(ex);
    		return -1;
    	}
    	
    	return 0;
    }
    
    public Object getItem(int position)
    {
        return null;
    }

    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * Rebuilds on every call so the count tracks the current order buffer. Four collection entries
     * give five rows, counting the header.
     */
    public int getCount() 
    {
    	if(IndexCollection == null)
    		return 0;
    	
    	BuildIndexCollection();
    	
    	// Its count + 1, since we have 1 Header..
        return IndexCollection.size() + iListViewHeaderRowCount;
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater li;
        try
        {
            // Without an inflater no row can be built, so null is returned.
            li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            return null;
        }

        View v = convertView;

        try
        {
            // The header reuses convertView only when its tag is "HEADER". Any other recycled row
            // is replaced by a fresh header inflate.
            if(position == 0)
            {
		        if (convertView == null) 
		            v = li.inflate(R.layout.listviewitem_overview_header, null);
		        	
		        else
		        	if(convertView.getTag().toString().compareTo("HEADER") != 0)
		        		v = li.inflate(R.layout.listviewitem_overview_header, null);
		        	else
		        		v = convertView;
            }
            else
            {
            	// The header occupies the first row of the listview.
            	int iCollectionIndex = position - 1;
            	// Every row past the header maps to a collection entry, which gives the article
            	// whose data the row shows.
            	int thisOrderedArticleIndex = IndexCollection.get(iCollectionIndex).getOrderedArticleIndex();
            	
		    	// Showing a PreparationMethod..
		    	if(IndexCollection.get(iCollectionIndex).getOrderedPrepMethodIndex() != -1)
		    	{
			        // Layout choice: the selected layout when this position is selected, otherwise
			        // the odd or even variant from the article group's parity.
			        if (convertView == null) 
			        {
			            if(position == iSelectedItemIndex)
			            	v = li.inflate(R.layout.listviewitem_overview_prep_method_selected, null);
			            else
			            {
		            		if(IndexCollection.get(iCollectionIndex).isOdd() == true)
		        	            v = li.inflate(R.layout.listviewitem_overview_prep_method, null);
		            		else
		        	            v = li.inflate(R.layout.listviewitem_overview_prep_method_even, null);
			            }
			        }
			        else
			        {
			        	// A recycled row is kept only when its tag matches this row's parity and
			        	// the row is not selected. A selected row, or a row recycled from a
			        	// selected one, is always inflated fresh.
			        	if(( convertView.getTag().toString().compareTo("PREPMETHOD") == 0 && IndexCollection.get(iCollectionIndex).isOdd() == true && position != iSelectedItemIndex) ||
			        	   ( convertView.getTag().toString().compareTo("PREPMETHOD_EVEN") == 0 && IndexCollection.get(iCollectionIndex).isOdd() == false && position != iSelectedItemIndex) )
			        		v = convertView;
			        	else
			        	{
			        		// A failed inflate leaves no row to return.
			        		v = null;
				            if(position == iSelectedItemIndex)
				            	v = li.inflate(R.layout.listviewitem_overview_prep_method_selected, null);
				            else
				            {
			            		if(IndexCollection.get(iCollectionIndex).isOdd() == true)
			        	            v = li.inflate(R.layout.listviewitem_overview_prep_method, null);
			            		else
			        	            v = li.inflate(R.layout.listviewitem_overview_prep_method_even, null);
				            }
			        	}
			        }
				        
			        // Fills the description from the ordered article's preparation line at the
			        // stored index.
			        v = SetCaptionsInRow_PrepMethod(v, thisOrderedArticleIndex, IndexCollection.get(iCollectionIndex).getOrderedPrepMethodIndex());   
		    	}
		    	else
		    	{
			        if (convertView == null) 
			        {
			            if(position == iSelectedItemIndex)
			            	v = li.inflate(R.layout.listviewitem_overview_article_selected, null);
			            else
			            {
		            		if(IndexCollection.get(iCollectionIndex).isOdd() == true)
		        	            v = li.inflate(R.layout.listviewitem_overview_ordered_article, null);
		            		else
		        	            v = li.inflate(R.layout.listviewitem_overview_ordered_article_even, null);
			            }
			        }
			        else
			        {
			        	// Same reuse rule as preparation rows, using the ordered-article tags.
			        	if(( convertView.getTag().toString().compareTo("ORDEREDARTICLE") == 0 && IndexCollection.get(iCollectionIndex).isOdd() == true && position != iSelectedItemIndex) || 
			        			( convertView.getTag().toString().compareTo("ORDEREDARTICLE_EVEN") == 0 && IndexCollection.get(iCollectionIndex).isOdd() == false && position != iSelectedItemIndex))
			        		v = convertView;
			        	else
			        	{
			        		// A failed inflate leaves no row to return.
			        		v = null;
				            if(position == iSelectedItemIndex)
				            	v = li.inflate(R.layout.listviewitem_overview_article_selected, null);
				            else
				            {
			            		if(IndexCollection.get(iCollectionIndex).isOdd() == true)
			        	            v = li.inflate(R.layout.listviewitem_overview_ordered_article, null);
			            		else
			        	            v = li.inflate(R.layout.listviewitem_overview_ordered_article_even, null);
				            }
			        	}
			        }
				    v = SetCaptionsInRow_Article(v, thisOrderedArticleIndex);
		    	} //..Article..
	    	}
            
            return v;
        } 
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        
        // After an exception the row returned is whatever v held: the recycled view, a fresh
        // inflate, or null.
        return v;
    }

    // iOrderedArticleIndex refers to the index in the array of ArticleOrdereds.
    
    private View SetCaptionsInRow_Article(View ListViewRow,
            int iOrderedArticleIndex)
    {
        // Always two decimals, so 3.5 shows as "3.50". The separators follow the default locale.
        final DecimalFormat aFormatter = new DecimalFormat();
        aFormatter.setMaximumFractionDigits(2);
        aFormatter.setMinimumFractionDigits(2);
    	
        try
        {
            // Controleer input parameters..
        	OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            // Captions read the buffer from SettingsDatabase afresh rather than the cached field.
            ArticleOrdered ThisArticleOrdered = orderBuffer.getArticleOrderedByIndex(iOrderedArticleIndex);

            if(ThisArticleOrdered == null)
                throw new Exception("ThisArticleOrdered = null");

            if(ListViewRow == null)
                throw new Exception("ListViewRow = null");

            CustomTextView Articlecount = (CustomTextView) ListViewRow.findViewById(R.id.listviewitem_overview_orderedart_articlecount);
            CustomTextView ArticleName  = (CustomTextView) ListViewRow.findViewById(R.id.listviewitem_overview_orderedart_articlename);
            CustomTextView ArticlePrice = (CustomTextView) ListViewRow.findViewById(R.id.listviewitem_overview_orderedart_articleprice);
            CustomTextView TotalPrice   = (CustomTextView) ListViewRow.findViewById(R.id.listviewitem_overview_orderedart_totalprice);

            // A layout missing any of the four views throws. The row is returned unfilled after
            // the log.
            if(Articlecount == null || ArticleName == null || ArticlePrice == null || TotalPrice == null)
                throw new Exception("");

            BigDecimal newlyOrderedCount = ThisArticleOrdered.getNewlyOrderedCount();
            BigDecimal previouslyOrderedCount = ThisArticleOrdered.getPreviouslyOrderedCount();

            // Tekst invullen..
            Articlecount.setText("" + newlyOrderedCount.add(previouslyOrderedCount));
            // The count shown is new plus previous, e.g. 2 new and 1 previous shows "3". The tag
            // joins the article number, a prep index of -1 and the ordered-article index with
            // tabs.
            Articlecount.setTag("ARTNR\t" + ThisArticleOrdered.getArticleNumber() + "\tPREPMETHODINDEX\t-1\tLISTVIEWINDEX\t" + iOrderedArticleIndex);
            
            // Only previous orders: marker plus description. Both counts non-zero: the previous
            // count in brackets before the description, e.g. "(1)" then the name. Otherwise just
            // the description.
            if(BigDecimalUtil.isZero(newlyOrderedCount) && BigDecimalUtil.isNotZero(previouslyOrderedCount))
            	ArticleName.setText(strMarker + ThisArticleOrdered.getDescription());
            else
            if(BigDecimalUtil.isNotZero(previouslyOrderedCount) && BigDecimalUtil.isNotZero(newlyOrderedCount))
            	ArticleName.setText("(" + previouslyOrderedCount + ")" + ThisArticleOrdered.getDescription());
            else
            	ArticleName.setText("" + ThisArticleOrdered.getDescription());
            
            // Unit price including preparation methods, and line total, both under the buffer's
            // VAT method.
            ArticlePrice.setText("" + aFormatter.format(ThisArticleOrdered.getPriceWithPreparationMethods(orderBuffer.getVatMethod())));
            TotalPrice.setText("" + aFormatter.format(ThisArticleOrdered.getTotalPrice(orderBuffer.getVatMethod())));
        		
        } 
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        
        return ListViewRow;
    }	
    	
    private View SetCaptionsInRow_PrepMethod(View ListViewRow,
            int iOrderedArticleIndex,
            int iOrderedPreparationMethodIndex)
    {
        try
        {
            // Controleer input parameters..
            OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            ArticleOrdered ThisArticleOrdered = orderBuffer.getArticleOrderedByIndex(iOrderedArticleIndex);

            if(ThisArticleOrdered == null)
                throw new Exception("ThisArticleOrdered = null");

            if(ListViewRow == null)
                throw new Exception("ListViewRow = null");

            CustomTextView lblPrepMethod_Description = (CustomTextView) ListViewRow.findViewById(R.id.listviewitem_overview_prepmethod_articlename);

            if(lblPrepMethod_Description == null)
                throw new Exception("lblPrepMethod_Description = null ");
            // Cleared so a recycled row shows no old text if the lookup below fails.
            lblPrepMethod_Description.setText("");

            BigDecimal newlyOrderedCount = ThisArticleOrdered.getNewlyOrderedCount();
            BigDecimal previouslyOrderedCount = ThisArticleOrdered.getPreviouslyOrderedCount();

            // Bepalen naam gekende of vrije invoer..
	        int iPreparationGroupIndex = ThisArticleOrdered.getPreparationMethodByIndex(iOrderedPreparationMethodIndex).getPreparationGroupIndex();
            // Both indexes zero or above mean a known method from the article's groups. A negative
            // value in either marks a free-text note.
            int iPreparationMethodId = ThisArticleOrdered.getPreparationMethodByIndex(iOrderedPreparationMethodIndex).getPreparationMethodId();
            
            boolean bIsCustomPrepMethod = true;
            
            if(iPreparationGroupIndex >= 0 && iPreparationMethodId >= 0)
            	bIsCustomPrepMethod = false;

            // Tekst invullen..
            if(!bIsCustomPrepMethod)
            {
            	// The article is looked up in articleRepository by number, then the group by
            	// index. A missing group leaves the label empty. A missing method throws, which is
            	// logged and also leaves it empty.
            	PreparationGroup PrepGroup = SettingsDatabase.INSTANCE.articleRepository.get(ThisArticleOrdered.getArticleNumber()).getPreparationGroupByIndex(iPreparationGroupIndex);
           
            	if(PrepGroup != null)
            		lblPrepMethod_Description.setText("" + PrepGroup.getPreparationMethodById(iPreparationMethodId).getDescription());
            }
            else
            	lblPrepMethod_Description.setText("" + ThisArticleOrdered.getPreparationMethodByIndex(iOrderedPreparationMethodIndex).getPreparationNote().getPreparationNote());
        } 
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        
        return ListViewRow;
    }
}
