/*
 * Caches the free stock amount per article number and reports it minus what the current order
 * buffer has newly ordered. updateStocks applies a batch, remembers the highest stock ID seen, and
 * notifies registered listeners once if any amount changed. The public methods are synchronized,
 * so listeners run while the repository's lock is held.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

public class StockRepository
{
	public interface OnStockUpdatedListener
	{
		public void onStockUpdated();
	}
	
	public HashSet<OnStockUpdatedListener>	onStockUpdatedListeners		= new HashSet<OnStockUpdatedListener>();
	
	/**
	 * Holds the highest stockId from any applied entry. A value of -1 means none has been applied
	 * yet, and clear() resets it to that.
	 */
	public long								lastStockId					= -1;
	
	private HashMap<Long, BigDecimal>			stockByArticle = new HashMap<Long, BigDecimal>();
	
	public synchronized void clear()
	{
		stockByArticle.clear();
		
		lastStockId = -1;
	}
	
	public synchronized BigDecimal getStock(long articleNumber)
	{
		BigDecimal bdFreeStockAmount = stockByArticle.get(articleNumber);
		
		if(bdFreeStockAmount == null)
		{
			return null;
		}
		
		// For example, a free amount of 10 with 3 newly ordered gives 7. Without an order buffer
		// nothing is subtracted, and articles never reported return null, not zero.
		return bdFreeStockAmount.subtract(getNewlyOrderedCount(articleNumber));
	}
	
	public synchronized void updateStocks(ArrayList<ArticleStock> articleStocks)
	{
		boolean bUpdated = false;
		
		for(ArticleStock articleStock : articleStocks)
		{
			if(updateStock(articleStock))
			{
				bUpdated = true;
			}
		}
		
		if(bUpdated)
		{
			triggerOnStockUpdated();
		}
	}
	
	private BigDecimal getNewlyOrderedCount(long articleNumber)
	{
		if(SettingsDatabase.INSTANCE.orderBuffer == null)
		{
			return BigDecimal.ZERO;
		}
		
		return SettingsDatabase.INSTANCE.orderBuffer.getNewlyOrderedCountOfArticleNumber(articleNumber);
	}
	
	private boolean updateStock(ArticleStock articleStock)
	{
		if(articleStock.stockId > lastStockId)
		{
			lastStockId = articleStock.stockId;
		}
		
		BigDecimal bdPreviousFreeAmount = stockByArticle.get(articleStock.articleNumber);
		
		// compareTo ignores scale, so 5.0 followed by 5.00 counts as unchanged and fires no
		// notification.
		if(bdPreviousFreeAmount != null && bdPreviousFreeAmount.compareTo(articleStock.amountFree) == 0)
		{
			return false;
		}
		
		stockByArticle.put(articleStock.articleNumber, articleStock.amountFree);
		
		return true;
	}
	
	private void triggerOnStockUpdated()
	{
		for(OnStockUpdatedListener listener : onStockUpdatedListeners)
		{
			listener.onStockUpdated();
		}
	}
}
