/*
 * Feeds a ListView with the shared order buffer from SettingsDatabase. It shows a header row, then
 * one article row and one row per preparation method for each ordered article whose index is held
 * in IndexTracker. Every tracker method rebuilds IndexCollection, the flat row map that getView
 * and GetOrderedArticleIndex read after subtracting the header row. getCount also rebuilds it on
 * each call, so changes in the order buffer appear on the next layout pass. Recycled row views are
 * kept when their tag matches the row kind and stripe, and the two SetCaptionsInRow methods fill
 * them in. Outside the constructor, errors are logged through SettingsDatabase rather than thrown.
 */
package com.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alriza.mpluskassa.CustomWidgets.CustomTextView;
import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.DataClasses.MplusArticle;
import com.alriza.mpluskassa.DataClasses.OrderBuffer;
import com.alriza.mpluskassa.DataClasses.PreparationGroup;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class SplitOrderScreenAdapter extends BaseAdapter
	{
	final int iListViewColumnTotal=4;
	/**
	 * Rows placed before the first data row. getCount, getView and GetOrderedArticleIndex offset
	 * list positions by this count, while getView itself treats only position 0 as the header.
	 */
	final int iListViewHeaderRowCount=1;
	
	/**
	 * Ordered-article indices chosen for display, in insertion order. The add methods keep each
	 * index at most once, and BuildIndexCollection only tests membership, so rows still follow
	 * order-buffer order.
	 */
	private ArrayList<cIndexTracker> IndexTracker;
	/**
	 * Adds the index only when it is absent, so repeated calls leave one entry. The row map is
	 * then rebuilt even when nothing was added.
	 */
	public void Add_Index_To_IndexTracker(int iIndex)
		{
		boolean bFound=false;
		try
			{
			for(int iCount=0;iCount<IndexTracker.size();iCount++)
				if(IndexTracker.get(iCount).iIndex==iIndex)
					bFound=true;
			if(!bFound)
				{
				cIndexTracker ThisTracker=new cIndexTracker();
				ThisTracker.iIndex=iIndex;
				IndexTracker.add(ThisTracker);
				}
			
			BuildIndexCollection();
			
			}
		catch(Exception E)
			{
			SettingsDatabase.INSTANCE.logStacktrace(E);	
			}
			
		}
	
	/**
	 * Maps a list position to its ordered-article index; an article row and its preparation rows
	 * give the same index. The header or a position past the end returns -1 and logs a stack
	 * trace. Example: tracker {0,2}, article 0 with one preparation method and article 2 with none
	 * gives rows [A0, A0 prep 0, A2]; position 3 becomes row 2 and returns 2.
	 */
	public int GetOrderedArticleIndex(int iIndex)
		{
		// subtract 1 to account for the header line
		// start from zero
		int iVal=-1;
		try
			{
			iIndex=iIndex-iListViewHeaderRowCount;
			if(IndexCollection==null)
				throw new Exception();
			if(iIndex<0)
				throw new Exception();
			if(iIndex>=IndexCollection.size())
				throw new Exception();
			
			iVal=IndexCollection.get(iIndex).getOrderedArticleIndex();
			}
		catch(Exception E)
			{
			SettingsDatabase.INSTANCE.logStacktrace(E);
			}
		return iVal;
		}
	
	/**
	 * Removes the entry holding iIndex if it is present. An absent index is ignored, but the row
	 * map is still rebuilt.
	 */
	public void RemoveIndexFromIndexTracker(int iIndex)
		{
		int iRemoveIndex=-1;
		try
			{
			for(int iCount=0;iCount<IndexTracker.size();iCount++)
				if(IndexTracker.get(iCount).iIndex==iIndex)
					iRemoveIndex=iCount;
			
			if(iRemoveIndex>=0)
				IndexTracker.remove(iRemoveIndex);
			
			BuildIndexCollection();
			
			}
		catch(Exception E)
			{
			SettingsDatabase.INSTANCE.logStacktrace(E);
			}
		
		}
	
	public void ClearIndexTracker()
		{
		try
			{
			IndexTracker.clear();
			BuildIndexCollection();
			}
		catch(Exception E)
			{
			SettingsDatabase.INSTANCE.logStacktrace(E);	
			}
		}
	
	/**
	 * Selects every ordered article by refilling the tracker with 0 up to the article count minus
	 * one. The tracker is cleared before the null check, so a null order buffer leaves it empty
	 * and skips the rebuild.
	 */
	public void AddAllToIndexTracker()
		{
		try
			{
			IndexTracker.clear();
			
			if(OrderBuffer==null)
				throw new Exception("OrderBuffer = null");
			
			for(int iCount=0;iCount<OrderBuffer.getArticleOrderedCount();iCount++)
				{
				cIndexTracker ThisTracker=new cIndexTracker();
				ThisTracker.iIndex=iCount;
				IndexTracker.add(ThisTracker);
				}
			
			BuildIndexCollection();
			}
		catch(Exception E)
			{
			SettingsDatabase.INSTANCE.logStacktrace(E);	
			}
		}
	
	public int getIndexTrackerSize()
		{
		int iSize=0;
		try
			{
			iSize=IndexTracker.size();
			}
		catch(Exception E)
			{
			SettingsDatabase.INSTANCE.logStacktrace(E);
			}
		
		return iSize;
		}
	
	/**
	 * Returns the ordered-article index stored at tracker position iIndex, or -1 without logging
	 * when the position is out of range.
	 */
	public int getIndexTrackerItem(int iIndex)
		{
		int iVal=-1;
		try
			{
			if(iIndex<0 || iIndex>=IndexTracker.size())
				{
				
				}
			else
				{
				iVal=IndexTracker.get(iIndex).iIndex;
				}
			}
		catch(Exception E)
			{
			SettingsDatabase.INSTANCE.logStacktrace(E);
			}
		return iVal;
		}
		
	/**
	 * Selected list position, counted including the header row; -1 means none. getView compares it
	 * with the raw position to choose the selected layouts.
	 */
	private int iSelectedItemIndex=-1;
	public int getSelectedItemIndex()
		{
		return iSelectedItemIndex;
		}

	public void setSelectedItemIndex(int iSelectedItemIndex)
		{
		this.iSelectedItemIndex = iSelectedItemIndex;
		}

	/**
	 * Throws only for a null context. The tracker starts empty, so until an index is added the
	 * list shows just the header.
	 */
	public SplitOrderScreenAdapter(Context c) throws Exception
		{
		IndexTracker=new ArrayList<cIndexTracker>();
		
		LayoutTopBar=null;
		LayoutListviewItem=null;
		iSelectedItemIndex=-1;
		mContext=c;
		if(mContext==null)
			throw new Exception("INVALID CONTEXT");
		
		OrderBuffer=SettingsDatabase.INSTANCE.getOrderBuffer();
		this.strMarker="";
		
		this.BuildIndexCollection();
		}

	/**
	 * Rebuilds IndexCollection from the current order buffer and tracker, returning 0 on success
	 * or -1 after a logged error. The odd flag flips once per included article, so an article and
	 * its preparation rows share a stripe, and excluded articles do not flip it. Each article
	 * costs one scan of the whole tracker.
	 */
	private int BuildIndexCollection()
		{
		int iVal=-1;
		try
			{
			boolean bOdd=true;
			
			// Created once on first use, then cleared and refilled in place on every rebuild.
			if(IndexCollection==null)
				IndexCollection=new ArrayList<_IndexCollection>();
			
			// Fetched again so the rows follow the buffer SettingsDatabase holds now, not the one
			// read at construction.
			OrderBuffer=SettingsDatabase.INSTANCE.getOrderBuffer();
			IndexCollection.clear();
			
			for(int iOrderedArtCount=0;iOrderedArtCount<OrderBuffer.getArticleOrderedCount();iOrderedArtCount++)
				{
				// Only add index to the index collection if present in the IndexTracker
				boolean bInList=false;
				for(cIndexTracker ThisTracker:IndexTracker)
					{
					if(ThisTracker.iIndex==iOrderedArtCount)
						bInList=true;
					}
				
				if(bInList)	// Only add to the IndexCollection if present in the IndexTracker
					{
					_IndexCollection ThisIndexCollection=new _IndexCollection();
					ThisIndexCollection.setOrderedArticleIndex(iOrderedArtCount);
					// -1 marks an article row; getView switches on this value.
					ThisIndexCollection.setOrderedPrepMethodIndex(-1);
					ThisIndexCollection.setOdd(bOdd);
					IndexCollection.add(ThisIndexCollection);
					
					for(int iOrderedPrepMethodCount=0;iOrderedPrepMethodCount<OrderBuffer.getArticleOrdered(iOrderedArtCount).getPreparationMethodCount();iOrderedPrepMethodCount++)
						{
						_IndexCollection ThisIndexCollection1=new _IndexCollection();
						ThisIndexCollection1.setOdd(bOdd);
						ThisIndexCollection1.setOrderedArticleIndex(iOrderedArtCount);
						ThisIndexCollection1.setOrderedPrepMethodIndex(iOrderedPrepMethodCount);
						
						IndexCollection.add(ThisIndexCollection1);
						}
					
					// Toggled after the article's preparation rows, so the next included article
					// gets the other stripe.
					if(bOdd)
						bOdd=false;
					else
						bOdd=true;
					}
				}
			iVal=0;	// at this point, we didnt run into any errors, so success!
			}
		catch(Exception E)
			{
			SettingsDatabase.INSTANCE.logStacktrace(E);
			}
		return iVal;
		}
	
	Context mContext;
	OrderBuffer OrderBuffer;
	/**
	 * Prefix for articles that have only previously ordered units. It is empty until
	 * SetPreviouslyOrderedMarker stores a value.
	 */
	String strMarker;
	ArrayList<_IndexCollection> IndexCollection;
	
	ViewGroup.LayoutParams LayoutTopBar;
	ViewGroup.LayoutParams LayoutListviewItem;
	
	/**
	 * For null input, returns -1 and keeps the current marker; otherwise stores the input and
	 * returns 0.
	 */
	public int SetPreviouslyOrderedMarker(String strInput)
		{
		int iVal=-1;
		if(strInput==null)
			iVal=-1;
		else
			{
			this.strMarker=strInput;
			iVal=0;
			}
		return iVal;
		}
	
	public int SetLayoutTopBar(ViewGroup.LayoutParams MyParams)
		{
		int iVal=0;
		try
			{
			this.LayoutTopBar=MyParams;
			}
		catch(Exception E)
			{
			SettingsDatabase.INSTANCE.logStacktrace(E);	
			iVal=-1;
			}
		return iVal;
		}
	
	public int SetLayoutListviewItem(ViewGroup.LayoutParams MyParams)
		{
		int iVal=0;
		try
			{
			this.LayoutListviewItem=MyParams;
			}
		catch(Exception E)
			{
			SettingsDatabase.INSTANCE.logStacktrace(E);	
			iVal=-1;
			}
		return iVal;
		}
	
	/**
	 * Rebuilds the row map before counting, so the count follows the current buffer and tracker.
	 * The header row is added, so an empty selection gives 1.
	 */
	@Override
	public int getCount()
		{
		int iVal=0;
		if(IndexCollection==null)
			iVal=0;
		else
			{
			BuildIndexCollection();
			iVal=iListViewHeaderRowCount+IndexCollection.size();
			}
		return iVal;
		}

	/**
	 * getItem returns null and getItemId returns 0 for every position; row data is reached through
	 * GetOrderedArticleIndex instead.
	 */
	@Override
	public Object getItem(int arg0)
		{
		return null;
		}

	@Override
	public long getItemId(int arg0)
		{
		return 0;
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
		{
		
		View ListViewRow=null;
		try
			{
			
			if(SettingsDatabase.INSTANCE==null)
				throw new Exception("SettingsDatabase.INSTANCE = NULL");
			
			LayoutInflater _Inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ListViewRow = convertView;
			
			
			// Position 0 is the header; a recycled view is kept only when its tag reads HEADER.
			if(position==0)
				{
				if(ListViewRow==null)
					ListViewRow = _Inflater.inflate(R.layout.listviewitem_overview_header, null);
				else if(ListViewRow.getTag().toString().compareTo("HEADER")!=0)
					ListViewRow = _Inflater.inflate(R.layout.listviewitem_overview_header, null);
				}
			else
				{
				// subtract the header row count
				int iIndexCollectionPos=position-iListViewHeaderRowCount;
				int iOrderedArticleIndex=IndexCollection.get(iIndexCollectionPos).getOrderedArticleIndex();
				switch(IndexCollection.get(iIndexCollectionPos).getOrderedPrepMethodIndex())
					{
					// The reuse branches require position to differ from iSelectedItemIndex, so
					// the selected row always gets a freshly inflated selected layout. A recycled
					// view is kept only for an unselected row of the same kind and stripe.
					case -1:
						// this row should hold an article, not a prep method
						
						if(ListViewRow==null)
							{
							if(position==iSelectedItemIndex)
								ListViewRow = _Inflater.inflate(R.layout.listviewitem_overview_article_selected, null);
							else if(IndexCollection.get(iIndexCollectionPos).isOdd())
								ListViewRow = _Inflater.inflate(R.layout.listviewitem_overview_ordered_article, null);
							else
								ListViewRow = _Inflater.inflate(R.layout.listviewitem_overview_ordered_article_even, null);
							}
						else if(ListViewRow.getTag().toString().compareTo("ORDEREDARTICLE")==0 && IndexCollection.get(iIndexCollectionPos).isOdd()==true && position!=iSelectedItemIndex  )
							{
							// exists, no need to inflate a new view
							}
						else if(ListViewRow.getTag().toString().compareTo("ORDEREDARTICLE_EVEN")==0 && IndexCollection.get(iIndexCollectionPos).isOdd()==false && position!=iSelectedItemIndex  )
							{
							// exists, no need to inflate a new view
							}
						else
							{
							// view exists, but does not match this row, need to inflate an article
							ListViewRow=null;
							
							if(position==iSelectedItemIndex)
								ListViewRow = _Inflater.inflate(R.layout.listviewitem_overview_article_selected, null);
							else if(IndexCollection.get(iIndexCollectionPos).isOdd())
								ListViewRow = _Inflater.inflate(R.layout.listviewitem_overview_ordered_article, null);
							else
								ListViewRow = _Inflater.inflate(R.layout.listviewitem_overview_ordered_article_even, null);
							}
						
						
						
						// populate the list view item with text
						ListViewRow=SetCaptionsInRow_Article(ListViewRow,iOrderedArticleIndex);
						break;
									
					// Any other value is a preparation-method index; the same reuse rules apply
					// with the PREPMETHOD tags.
					default:
						if(ListViewRow==null)
							{
							if(position==iSelectedItemIndex)
								ListViewRow = _Inflater.inflate(R.layout.listviewitem_overview_prep_method_selected, null);
							else if(IndexCollection.get(iIndexCollectionPos).isOdd())
								ListViewRow = _Inflater.inflate(R.layout.listviewitem_overview_prep_method, null);
							else
								ListViewRow = _Inflater.inflate(R.layout.listviewitem_overview_prep_method_even, null);
							}
						else if(ListViewRow.getTag().toString().compareTo("PREPMETHOD")==0 && IndexCollection.get(iIndexCollectionPos).isOdd()==true && position!=iSelectedItemIndex  )
							{
							// exists, no need to inflate a new view
							}
						else if(ListViewRow.getTag().toString().compareTo("PREPMETHOD_EVEN")==0 && IndexCollection.get(iIndexCollectionPos).isOdd()==false && position!=iSelectedItemIndex  )
							{
							// exists, no need to inflate a new view
							}
						else
							{
							// view exists, but does not match this row, need to inflate a prep method
							ListViewRow=null;
							if(position==iSelectedItemIndex)
								ListViewRow = _Inflater.inflate(R.layout.listviewitem_overview_prep_method_selected, null);
							else if(IndexCollection.get(iIndexCollectionPos).isOdd())
								ListViewRow = _Inflater.inflate(R.layout.listviewitem_overview_prep_method, null);
							else
								ListViewRow = _Inflater.inflate(R.layout.listviewitem_overview_prep_method_even, null);
							}
										
						// populate the list view item with text
						ListViewRow=SetCaptionsInRow_PrepMethod(ListViewRow,iOrderedArticleIndex,IndexCollection.get(iIndexCollectionPos).getOrderedPrepMethodIndex());
							
						break;
					}
				}
			}
		catch(Exception E)
			{
			SettingsDatabase.INSTANCE.logStacktrace(E);
			}
		return ListViewRow;
		}
	
	/**
	 * Wrapper for one selected ordered-article index in IndexTracker.
	 */
	class cIndexTracker
		{
		public int iIndex;
		public cIndexTracker()
			{
			
			}
		}
	
	/**
	 * One list row below the header. It holds the ordered article the row belongs to, the
	 * preparation-method index within that article (or -1 for the article row itself), and the
	 * stripe flag shared by the article's rows.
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
	 * Fills the four article labels from the ordered article at iOrderedArtIndex in the current
	 * buffer. The row passed in is returned even after a logged error, so a missing label leaves
	 * it partly or wholly unfilled.
	 */
	private View SetCaptionsInRow_Article(View ListViewRow,int iOrderedArtIndex)
		{

		// Define number format
		DecimalFormat df=new DecimalFormat();
		// Setting both limits to 2 gives exactly two decimals, e.g. 3.5 shows as 3.50.
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		
		try
			{
			OrderBuffer orderBuffer= SettingsDatabase.INSTANCE.getOrderBuffer();
			ArticleOrdered ThisArticleOrdered=orderBuffer.getArticleOrdered(iOrderedArtIndex);
			if(ThisArticleOrdered==null)
				throw new Exception("ThisArticleOrdered = null");
			
			if(ListViewRow==null)
				throw new Exception("ListViewRow = null");
			
			CustomTextView lblArticleCount=(CustomTextView) ListViewRow.findViewById(R.id.listviewitem_overview_orderedart_articlecount);
			CustomTextView lblArticleName=(CustomTextView) ListViewRow.findViewById(R.id.listviewitem_overview_orderedart_articlename);
			CustomTextView lblArticlePrice=(CustomTextView) ListViewRow.findViewById(R.id.listviewitem_overview_orderedart_articleprice);
			CustomTextView lblTotalPrice=(CustomTextView) ListViewRow.findViewById(R.id.listviewitem_overview_orderedart_totalprice);
			
			if(lblArticleCount==null || lblArticleName==null || lblArticlePrice==null || lblTotalPrice==null )
				throw new Exception("");
			
			BigDecimal bdOrderedCount=ThisArticleOrdered.getNewlyOrderedCount();
			BigDecimal bdPreviousOrderedCount=ThisArticleOrdered.getPreviouslyOrderedCount();
			// The count shown is newly plus previously ordered, e.g. 1 new and 2 previous shows 3.
			lblArticleCount.setText(""+ bdOrderedCount.add(bdPreviousOrderedCount));
			// Tab-separated key/value tag; the LISTVIEWINDEX value is the ordered-article index,
			// not the list position.
			lblArticleCount.setTag("ARTNR\t"+ThisArticleOrdered.getArticleNumber()+"\tPREPMETHODINDEX\t-1\tLISTVIEWINDEX\t"+iOrderedArtIndex);
			
			// With only previously ordered units, the marker is prefixed. With both kinds, the
			// previous count is prefixed in brackets, e.g. 2 previous and 1 new gives (2) before
			// the description. With only new units, or none at all, the plain description is
			// shown.
			if(bdOrderedCount.compareTo(BigDecimal.ZERO)==0 && bdPreviousOrderedCount.compareTo(BigDecimal.ZERO)!=0)
				lblArticleName.setText(""+strMarker+ThisArticleOrdered.getDescription());
			else if(bdPreviousOrderedCount.compareTo(BigDecimal.ZERO)!=0 && bdOrderedCount.compareTo(BigDecimal.ZERO)!=0)
				lblArticleName.setText("("+bdPreviousOrderedCount+")"+ThisArticleOrdered.getDescription());
			else
				lblArticleName.setText(""+ThisArticleOrdered.getDescription());
			// Unit and total prices both use the VAT method type of the order buffer.
			lblArticlePrice.setText(""+df.format(ThisArticleOrdered.getPricePlusPrepMethods(orderBuffer.getVatMethod().getVatMethodType())));
			lblTotalPrice.setText(""+df.format(ThisArticleOrdered.getTotalPrice(orderBuffer.getVatMethod().getVatMethodType())));
			}
		catch(Exception E)
			{
			SettingsDatabase.INSTANCE.logStacktrace(E);
			}
		
		return ListViewRow;
		}
	
	/**
	 * Sets the single description label of a preparation row from the article's preparation method
	 * at iPrepMethodIndex. Errors are logged, and the row is returned as it stands.
	 */
	private View SetCaptionsInRow_PrepMethod(View ListViewRow,int iOrderedArtIndex,int iPrepMethodIndex)
		{	
		try
			{
			ArticleOrdered ThisArticleOrdered=SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrdered(iOrderedArtIndex);
			
			if(ThisArticleOrdered==null)
				throw new Exception("ThisArticleOrdered = null");
			
			if(ListViewRow==null)
				throw new Exception("ListViewRow = null");
			
			CustomTextView lblPrepMethod_Description=(CustomTextView) ListViewRow.findViewById(R.id.listviewitem_overview_prepmethod_articlename);
			
			if(lblPrepMethod_Description==null)
				throw new Exception("lblPrepMethod_Description = null ");
			
			// Cleared first, so a recycled row shows nothing rather than stale text when no
			// description is found.
			lblPrepMethod_Description.setText("");
			
			ThisArticleOrdered.getNewlyOrderedCount();
			ThisArticleOrdered.getPreviouslyOrderedCount();
			
			// OK, build the text!
			
			// Try to get ID's, with which we can try to find a coupled prep method description in the mplusarticle file
			int iGroupID=ThisArticleOrdered.getPreparationMethodByIndex(iPrepMethodIndex).getPreparationGroupIndex();
			int iMethodID=ThisArticleOrdered.getPreparationMethodByIndex(iPrepMethodIndex).getPreparationMethodId();
			
			// Both IDs valid: the description is looked up from the article's preparation groups.
			// If the group is not found, the label stays empty.
			if(iGroupID>= 0 && iMethodID>=0) // if we CAN find both ID's
				{
				// The catalogue article is looked up by article number to reach its preparation
				// groups.
				MplusArticle ThisArticle=SettingsDatabase.INSTANCE.getArticle(ThisArticleOrdered.getArticleNumber());
				if (ThisArticle.getPreparationGroupsCount() == 0) { // article has no preparation groups of its own: use those of its turnover group
					PreparationGroup MchPreparationGroup=SettingsDatabase.INSTANCE.GetArticleGroupByGroupNr(ThisArticle.getTurnoverGroup()).GetPreparationGroupByIndex(iGroupID);
					if(MchPreparationGroup!=null)
						lblPrepMethod_Description.setText(""+MchPreparationGroup.getPreparationMethodById(iMethodID).getDescription());
				}else{
					PreparationGroup MchPreparationGroup=ThisArticle.getPreparationGroupByIndex(iGroupID);
					if(MchPreparationGroup!=null)
						lblPrepMethod_Description.setText(""+MchPreparationGroup.getPreparationMethodById(iMethodID).getDescription());
				}
			
				}
			else
				{
				// no coupled prep method: show the free text note
				String strText=""+ThisArticleOrdered.getPreparationMethodByIndex(iPrepMethodIndex).getPreparationNote().getPreparationNote();
				lblPrepMethod_Description.setText(strText);
				}
			}
		catch(Exception E)
			{
			SettingsDatabase.INSTANCE.logStacktrace(E);
			}
		
		return ListViewRow;
		}
	
	}
