/*
 * Records an article number with a quantity and its unit prices including and excluding VAT. The
 * second constructor copies the number and both prices from an ordered article, so the caller
 * supplies only the quantity.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.math.BigDecimal;

import nl.alriza.mpluskassa.SoapObjects.VatMethod;

public class Mistake
{
	private BigDecimal bdPriceIncl    = null;
	private BigDecimal bdPriceExcl    = null;
	private BigDecimal bdQuantity     = null;
	private long	   lArticleNumber = 0;

	public Mistake( long lArticleNumber, BigDecimal bdQuantity, BigDecimal bdPriceIncl, BigDecimal bdPriceExcl )
	{
		this.lArticleNumber = lArticleNumber;
		this.bdQuantity     = bdQuantity;
		this.bdPriceIncl    = bdPriceIncl;
		this.bdPriceExcl    = bdPriceExcl;
	}

	public Mistake( ArticleOrdered aoOriginal, BigDecimal bdQuantity )
	{
		this.lArticleNumber = aoOriginal.getArticleNumber();
		this.bdQuantity     = bdQuantity;
		// Both prices are fetched once here, so later price changes on aoOriginal are not
		// reflected in this object.
		this.bdPriceIncl    = aoOriginal.getPrice( VatMethod.VAT_METHOD_INCLUSIVE );
		this.bdPriceExcl    = aoOriginal.getPrice( VatMethod.VAT_METHOD_EXCLUSIVE );
	}

	public long getArticleNumber()
	{
		return lArticleNumber;
	}

	public BigDecimal getQuantity()
	{
		return bdQuantity;
	}

	public BigDecimal getPriceIncl()
	{
		return bdPriceIncl;
	}

	public BigDecimal getPriceExcl()
	{
		return bdPriceExcl;
	}
}
